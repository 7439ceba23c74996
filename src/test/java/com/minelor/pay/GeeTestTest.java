/*
 * Runs the captcha flow against a local HTTP server that the test starts before the game. /captcha
 * always answers with one fixed challenge. /validate records each request's method and body in
 * forms and replies with the status and body the test set last. Each test loads the URLs into
 * GeeTestUtils as the engine would, triggers validation, waits for the posted form while pumping
 * the main thread, and then waits for the callback the engine receives.
 */
package com.minelor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minelor.engine.utils.geetest.GeeTestUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 36: the captcha against a captcha/validate server of the test's own, its outcome to the engine. */
public class GeeTestTest extends PayHarness {
    private HttpServer server;
    private String base;
    /**
     * These are volatile because the server's handler threads read values that the test thread
     * writes.
     */
    private volatile int validateStatus = 200;
    private volatile String validateAnswer;
    /**
     * The queue holds at most 8 forms; add throws if that many are waiting to be taken.
     */
    private final BlockingQueue<String> forms = new ArrayBlockingQueue<>(8);

    @Override
    protected void beforeStart() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/captcha", ex -> answer(ex, 200, "{\"success\":1,\"gt\":\"g1\",\"challenge\":\"c1\"}"));
        server.createContext("/validate", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            // The whole request body is read, one byte at a time, until end of stream.
            for (int b; (b = in.read()) >= 0; ) {
                form.write(b);
            }
            forms.add(ex.getRequestMethod() + " " + form.toString("UTF-8"));
            // validate always sets the answer before a request can arrive, because a null body
            // would throw inside answer.
            answer(ex, validateStatus, validateAnswer);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact byte count is sent first, so the response has a fixed length matching the
        // bytes written.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once and frees its port before the next test.
        server.stop(0);
    }

    private String validate(String answer) throws Exception {
        validateAnswer = answer;
        // The engine log is cleared so the awaits see only this validation's callbacks.
        clearEngineLog();
        asEngine(GeeTestUtils::GoValide);
        // The stand-in goes on to the validate call from the main thread: keep it running meanwhile.
        long end = System.currentTimeMillis() + 10000;
        String form;
        // The queue is polled every 20 ms for up to 10 s; form is null if nothing was posted in
        // time.
        while ((form = forms.poll(20, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            idle();
        }
        return form;
    }

    @Test
    public void successReachesTheEngineWithServerLimit() throws Exception {
        awaitEngine("GeeTestUtils.initJNI()");
        asEngine(() -> GeeTestUtils.LoadUrl(base + "/captcha", base + "/validate", "udid-1", "android", null));
        // server_limit 3 reaches the engine as the argument of the success callback.
        String form = validate("{\"msg\":\"Success\",\"server_limit\":3}");
        assertTrue(form, form.startsWith("POST "));
        // There is no cid parameter when LoadUrl got null; the next test passes "c-9" and sees
        // cid=c-9.
        assertTrue(form, form.contains("udid=udid-1") && form.contains("platform=android") && !form.contains("cid"));
        awaitEngine("GeeTestUtils.OnQalideSucces(3)");
    }

    @Test
    public void failureErrorAndClose() throws Exception {
        asEngine(() -> GeeTestUtils.LoadUrl(base + "/captcha", base + "/validate", "udid-1", "android", "c-9"));
        // Another msg fails, and the captcha then closed reaches the engine as a cancel with its code.
        assertTrue(validate("{\"msg\":\"Fail\",\"server_limit\":0}").contains("cid=c-9"));
        awaitEngine("GeeTestUtils.OnQalideFailed()");
        awaitEngine("GeeTestUtils.OnQalideCancle(1)");

        // A 500 status with a Success body still ends in an error and never in a success.
        validateStatus = 500;
        validate("{\"msg\":\"Success\",\"server_limit\":3}");
        awaitEngine("GeeTestUtils.OnQalideError()");
        assertFalse(engineLog().toString(), engineLog().toString().contains("OnQalideSucces"));
    }

    @Test
    public void unreadableAnswerEndsInAnErrorAndCloses() throws Exception {
        asEngine(() -> GeeTestUtils.LoadUrl(base + "/captcha", base + "/validate", "udid-1", "android", null));
        // A non-JSON body and JSON with no server_limit both count as unreadable, and each gives
        // an error followed by a cancel with code 1.
        for (String answer : new String[] {"<html>busy</html>", "{\"msg\":\"Success\"}"}) {
            validate(answer);
            awaitEngine("GeeTestUtils.OnQalideError()");
            awaitEngine("GeeTestUtils.OnQalideCancle(1)");
        }
        assertFalse(engineLog().toString(), engineLog().toString().contains("OnQalideSucces"));
    }

    @Test
    public void nothingBeforeInitAndLoadUrl() throws Exception {
        // A fresh process has no URLs until LoadUrl.
        setStatic(GeeTestUtils.class, "captchaUrl", null);
        setStatic(GeeTestUtils.class, "validateUrl", null);
        // With no URLs, GoValide only logs and stops.
        asEngine(GeeTestUtils::GoValide);
        assertLogged("GeeTestDebug", "have not dest url");
        asEngine(() -> GeeTestUtils.LoadUrl(base + "/captcha", base + "/validate", "udid-1", "android", null));
        // With URLs set but no instance, GoValide logs "have not init" instead.
        setStatic(GeeTestUtils.class, "geetestUtils", null);
        asEngine(GeeTestUtils::GoValide);
        assertLogged("GeeTestDebug", "have not init");
        // The GL thread is drained so any late work shows up before the checks that nothing
        // reached the SDK, the server or the engine.
        drainGlThread();
        assertTrue(logs("GeeTest").toString(), logs("GeeTest").stream().noneMatch(m -> m.startsWith("getGeetest")));
        assertTrue(forms.isEmpty());
        assertFalse(engineLog().toString().contains("OnQalide"));
    }
}
