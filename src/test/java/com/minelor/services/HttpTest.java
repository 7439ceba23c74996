package com.minelor.services;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.minelor.GameHarness;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.platformsdk.AnalyticsUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.*;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/** Jobs 17 and 19: requests the engine makes, answered by a server on 127.0.0.1. */
public class HttpTest extends GameHarness {
    private static final String LUA = "ExtHttpConnection.jniCallLua";
    /**
     * A cached pool gives each exchange its own thread, so a handler sleeping in the slow test
     * cannot hold up a second request.
     */
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private HttpServer server;

    /**
     * Creates and starts the server on first use only. Port 0 asks for any free port, which url
     * reads back later. Tests that call server.createContext directly rely on an earlier serve or
     * server() call having created it.
     */
    private HttpServer server() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(threads);
            server.start();
        }
        return server;
    }

    /** What the server gives for a path: a content type, the body, extra headers in pairs. */
    private void serve(String path, String type, byte[] body, String... headers) throws IOException {
        // HttpServer rejects a second context with the same path, so each path is served at most
        // once per test.
        server().createContext(path, exchange -> reply(exchange, type, body, headers));
    }

    private static void reply(HttpExchange exchange, String type, byte[] body, String... headers) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        // Extra headers come as name, value pairs: ("Zip", "zip") adds one header. An odd count
        // would fail on headers[i + 1].
        for (int i = 0; i < headers.length; i += 2) {
            exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
        }
        // The fixed length equals the body size. The 204 case below passes -1 instead because no
        // body follows.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String url(String path) {
        // Requires the server to exist already; before that, server is null and this throws.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private ExtHttpConnection request(String path, int mode) {
        ExtHttpConnection connection = new ExtHttpConnection(url(path), path);
        // Modes as these tests use them: 0 delivers text, JSON or bytes, 1 writes a download to
        // setLocalPath, and 2 is used for the POST echo and the cancel case.
        connection.setRequestMode(mode);
        connection.setHasCommonCallBack(true);
        return connection;
    }

    /** What the game server sends: base64 of AES-CBC (zero IV) with the engine's key. */
    private static byte[] encrypt(byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // new byte[16] is an all-zero IV, so the same plain text always gives the same bytes. The
        // cipher text is then base64 encoded, which is the form the engine expects to decode.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("StandInEngineKey".getBytes(UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encode(cipher.doFinal(plain));
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the GZIP stream writes its trailer. Reading out before the close would give a
        // truncated stream.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(UTF_8));
        }
        return out.toByteArray();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
        // shutdownNow interrupts handler threads that are still sleeping; the slow handler catches
        // that and closes its exchange.
        threads.shutdownNow();
    }

    @Test
    public void answersReachTheEngineAsTextJsonOrBytes() throws Exception {
        // Each body shape maps to one callback. text/plain goes to TextCallback, and encrypted
        // JSON goes to JsonCallback after decryption. A Zip header marks a gzip body inside the
        // cipher text. octet-stream goes to BinaryCallback, which reports only the byte count.
        serve("/text", "text/plain", "hello".getBytes(UTF_8));
        serve("/json", "application/json", encrypt("{\"gold\":5}".getBytes(UTF_8)));
        serve("/zip", "application/json", encrypt(gzip("{\"zipped\":1}")), "Zip", "zip");
        serve("/bin", "application/octet-stream", new byte[3000]);
        // The echo returns the request body as-is, unencrypted, so the POST case shows that mode 2
        // passes plain JSON straight to JsonCallback.
        server.createContext("/echo", exchange -> reply(exchange, "text/json", exchange.getRequestBody().readAllBytes()));

        request("/text", 0).start();
        awaitEngine(LUA + "TextCallback(200, \"hello\")");
        request("/json", 0).start();
        awaitEngine(LUA + "JsonCallback(200, \"{\"gold\":5}\")");
        request("/zip", 0).start();
        awaitEngine(LUA + "JsonCallback(200, \"{\"zipped\":1}\")");
        ExtHttpConnection post = request("/echo", 2);
        post.setRequestMethod("post");
        post.setRequestBody("{\"plain\":1}");
        post.start();
        awaitEngine(LUA + "JsonCallback(200, \"{\"plain\":1}\")");
        ExtHttpConnection binary = request("/bin", 0);
        binary.setHasProgressCallBack(true);
        binary.start();
        // 3000 is the body length. The progress line that follows carries 100 and the same size.
        awaitEngine(LUA + "BinaryCallback(200, [3000])");
        awaitEngine(LUA + "ProgressCallback(100, [3000])");
    }

    @Test
    public void otherSuccessCodesAndEmptyAnswersReachTheEngine() throws Exception {
        // Only 201 carries a body. 204 and the empty 200 must still give TextCallback with an
        // empty string rather than an error.
        for (int status : new int[] {201, 204, 200}) {
            String body = status == 201 ? "made" : "";
            server().createContext("/" + status, exchange -> {
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                // -1 tells HttpServer that no body follows, so the write of an empty array after
                // it adds nothing.
                exchange.sendResponseHeaders(status, body.isEmpty() ? -1 : body.length());
                exchange.getResponseBody().write(body.getBytes(UTF_8));
                exchange.close();
            });
            request("/" + status, 0).start();
            awaitEngine(LUA + "TextCallback(" + status + ", \"" + body + "\")");
        }
        // The assertion message is the whole log, so a failure shows which request produced the
        // error.
        assertFalse(engineLog().toString(), engineLog().toString().contains("ErrorCallback"));
    }

    @Test
    public void downloadsAreWrittenToTheEnginesFileWithProgress() throws Exception {
        byte[] pack = "patch data".getBytes(UTF_8);
        serve("/pack", "application/octet-stream", pack);
        File target = new File(game.getFilesDir(), "patch/pack.bin");
        ExtHttpConnection download = request("/pack", 1);
        download.setLocalPath(target.getPath());
        download.setHasProgressCallBack(true);
        download.start();
        // DownloadCallback hands back the local path exactly as it was given to setLocalPath.
        awaitEngine(LUA + "DownloadCallback(200, \"" + target.getPath() + "\")");
        // For downloads the progress line carries [0] where the in-memory binary case carried the
        // size.
        awaitEngine(LUA + "ProgressCallback(100, [0])");
        assertArrayEquals(pack, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void slowAnswersEndInACancelOrTimeoutError() throws Exception {
        // Released when the request reaches the handler, so the cancel happens only once the
        // connection is really waiting on an answer.
        Semaphore arrivals = new Semaphore(0);
        server().createContext("/slow", exchange -> {
            arrivals.release();
            try {
                // Five seconds is longer than both the cancel wait and the 0.5 second timeout, so
                // neither request ever receives the late body.
                Thread.sleep(5000);
                reply(exchange, "text/plain", "late".getBytes(UTF_8));
            } catch (InterruptedException e) {
                exchange.close();
            }
        });
        ExtHttpConnection canceled = request("/slow", 2);
        canceled.start();
        assertTrue(arrivals.tryAcquire(5, TimeUnit.SECONDS));
        // A cancel is expected to end in ErrorCallback with status 0; the message after it is not
        // checked.
        canceled.cancle();
        assertTrue(canceled.isCanceled());
        awaitEngine(LUA + "ErrorCallback(0, ");

        // Clearing the log means the timeout check below can only be met by the second request's
        // line.
        clearEngineLog();
        ExtHttpConnection timed = request("/slow", 0);
        // The timeout is in seconds here: 0.5 against the handler's five-second sleep.
        timed.setTimeOut(0.5);
        timed.start();
        awaitEngine(LUA + "ErrorCallback(0, \"Connection Timout\")");
    }

    @Test
    public void cookiesAreSentBackOnLaterRequests() throws Exception {
        // Path=/ makes the cookie apply to /whoami too. The echo then shows that separate
        // connections send back a cookie set on an earlier one.
        serve("/login", "text/plain", "ok".getBytes(UTF_8), "Set-Cookie", "sid=abc123; Path=/");
        server.createContext("/whoami", exchange -> reply(exchange, "text/plain",
                String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes(UTF_8)));
        request("/login", 0).start();
        awaitEngine(LUA + "TextCallback(200, \"ok\")");
        request("/whoami", 0).start();
        awaitEngine(LUA + "TextCallback(200, \"sid=abc123\")");
    }

    @Test
    public void downloadedImageIsSavedAsPngAndTheEngineTold() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4x3 ARGB image is enough, since only the PNG signature of the saved file is
        // checked.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
        serve("/avatar.png", "image/png", png.toByteArray());
        // downBitMap returns true when it accepts the request. The outcome comes later through
        // onDownBitMapEnd: true here, and false for /missing.png, which has no context, so
        // HttpServer answers 404.
        assertTrue(CommonUtils.downBitMap(url("/avatar.png"), "avatar_7"));
        awaitEngine("CommonUtils.onDownBitMapEnd(\"avatar_7\", true)");
        File saved = new File(game.getFilesDir() + AnalyticsUtils.AUTOUP_SUB_PATH + "/data2/avatar_7.png");
        // Bytes 1 to 3 of every PNG file are the ASCII letters PNG, after one leading non-ASCII
        // byte.
        assertEquals("PNG", new String(Files.readAllBytes(saved.toPath()), 1, 3, UTF_8));

        assertTrue(CommonUtils.downBitMap(url("/missing.png"), "avatar_8"));
        awaitEngine("CommonUtils.onDownBitMapEnd(\"avatar_8\", false)");
    }
}
