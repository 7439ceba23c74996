package com.minelor;

import static org.junit.Assert.fail;

import android.provider.Settings;

import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.minelor.engine.PermissionHelper;
import com.minelor.project.CustomGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the game as the launcher does before each test, and plays the engine's part: calls from
 * a thread of its own, the engine log, the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected ActivityController<CustomGameActivity> controller;
    protected CustomGameActivity game;
    private File engineLog;
    private SSLSocketFactory appSockets;

    @Before
    public void startGame() throws Exception {
        engineLog = File.createTempFile("engine", ".log");
        System.setProperty("engine.log", engineLog.getPath());
        // A device always has an Android id; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        // Each test is a fresh process: the permission flow starts the game once per process.
        setStatic(PermissionHelper.class, "g_permissionsGranted", false);
        setStatic(PermissionHelper.class, "g_GameIsCreateState", true);
        setStatic(PermissionHelper.class, "g_bNeedOnStartCallback", true);
        setStatic(LocalBroadcastManager.class, "instance", null);
        setStatic(FirebaseRemoteConfig.class, "instance", null);
        controller = Robolectric.buildActivity(CustomGameActivity.class);
        beforeStart();
        controller.setup();
        game = controller.get();
        idle();
    }

    /** Runs before the activity is created: a test may set up the device here. */
    protected void beforeStart() throws Exception {
    }

    @After
    public void endGame() {
        if (!game.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (appSockets != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(appSockets);
        }
    }

    /**
     * A server's TLS, with a key that keytool makes for host (san: its subject alternative name,
     * as "dns:..." or "ip:..."); the app's HTTPS connections trust it until the test ends.
     */
    protected SSLContext trustedServerTls(String host, String san) throws Exception {
        char[] secret = "secret".toCharArray();
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), host + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-dname", "CN=" + host, "-ext", "san=" + san, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(secret))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0) {
            fail("keytool");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, secret);
        }
        KeyManagerFactory serverKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        serverKeys.init(keys, secret);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(serverKeys.getKeyManagers(), null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        appSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return server;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what the main thread has queued, and what is due in the next 100 ms. */
    protected void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Waits until everything queued on the GL thread so far has run, then idles the main thread. */
    protected void drainGlThread() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        game.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            fail("GL thread did not run its queue");
        }
        idle();
    }

    /** Calls into the Java side from a thread of the engine's, idling the main thread meanwhile. */
    protected void asEngine(final Runnable call) throws Exception {
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread engine = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (Throwable t) {
                    failure.set(t);
                }
            }
        });
        engine.start();
        long end = System.currentTimeMillis() + 10000;
        while (engine.isAlive() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            engine.join(10);
        }
        if (engine.isAlive()) {
            fail("engine call did not return");
        }
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        } else if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        idle();
    }

    /** Every line the engine was told so far. */
    protected List<String> engineLog() throws Exception {
        return Files.readAllLines(engineLog.toPath(), StandardCharsets.UTF_8);
    }

    /** Waits up to 10 s for an engine line starting with prefix, running both threads' queues. */
    protected String awaitEngine(String prefix) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            for (String line : engineLog()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            drainGlThread();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        fail("the engine was not told " + prefix + "; it was told " + engineLog());
        return null;
    }

    /** Forgets the engine lines so far. */
    protected void clearEngineLog() throws Exception {
        Files.write(engineLog.toPath(), new byte[0]);
    }

    /** The messages logged under a tag, oldest first. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The first message under tag that holds every part; fails when there is none. */
    protected static String assertLogged(String tag, String... parts) {
        for (String message : logs(tag)) {
            if (holdsAll(message, parts)) {
                return message;
            }
        }
        fail(tag + " was not told " + String.join(" + ", parts) + ": " + logs(tag));
        return null;
    }

    /** How many starts were handed on (handleStart) so far: each one checks the Google login. */
    protected static long handedOnStarts() {
        return logs("TFF-GoogleClient").stream().filter(message -> message.contains("onStart checkLogin")).count();
    }

    protected static boolean holdsAll(String message, String... parts) {
        for (String part : parts) {
            if (!message.contains(part)) {
                return false;
            }
        }
        return true;
    }

}
