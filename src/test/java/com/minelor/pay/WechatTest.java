/*
 * Exercises WeChat login and pay from the engine's call out to the shadow intent sent to WeChat.
 * WeChat's answer is simulated by intents delivered to the two entry activities, and the test
 * checks what the engine finally hears. Token and user-info requests are routed through JVM HTTPS
 * proxy properties to a local socket. That socket either refuses the request or plays WeChat's
 * server over TLS. The proxy properties and the server socket are shared between setup and the
 * @After method, which clears and closes them so later tests run unproxied.
 */
package com.minelor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.minelor.brutalage.gplay.me.R;
import com.minelor.brutalage.gplay.me.wxapi.WXEntryActivity;
import com.minelor.brutalage.gplay.me.wxapi.WXPayEntryActivity;
import com.minelor.store.billing.wechat.WechatIabService;
import com.minelor.wechat.WechatInterface;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/** Jobs 31 (WeChat login) and 32 (WeChat pay), with WeChat's answers sent to the entry activities. */
public class WechatTest extends PayHarness {
    private static final String SEND_REQ = "com.tencent.mm.opensdk.SEND_REQ";
    private ServerSocket weixin;

    @Override
    protected void beforeStart() {
        // Registers the WeChat package in the shadow package manager so the app sees WeChat as
        // installed; the first test deletes it again.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @After
    public void noProxy() throws Exception {
        // The proxy properties are JVM-wide, so leaving them set would send later tests' HTTPS
        // traffic to a closed port.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (weixin != null) {
            weixin.close();
        }
    }

    /**
     * WeChat's server, the test's own, behind a proxy of the test's own: each path answers its
     * JSON over HTTPS, with a key for api.weixin.qq.com that the app trusts here.
     */
    private void serveWeixin(Map<String, String> replies) throws Exception {
        SSLContext server = trustedServerTls("api.weixin.qq.com", "dns:api.weixin.qq.com");
        // Port 0 lets the OS choose a free port, and binding to loopback keeps the fake server
        // local; the chosen port is published as the proxy port below.
        weixin = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // Serves one connection at a time until the socket is closed; closing makes accept
            // throw, the exception is swallowed, and the loop condition then ends the thread.
            while (!weixin.isClosed()) {
                try (Socket proxied = weixin.accept()) {
                    // The client first sends a CONNECT to the proxy; after the 200 reply, the rest
                    // of the same socket carries the tunnelled TLS session.
                    head(proxied.getInputStream()); // CONNECT api.weixin.qq.com:443
                    proxied.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    // The TLS socket is layered over the already-accepted connection, and
                    // autoClose is true so closing it also closes the underlying socket.
                    SSLSocket tls = (SSLSocket) server.getSocketFactory().createSocket(proxied, null, 443, true);
                    tls.setUseClientMode(false);
                    // The path is the second token of the request line when it is split on space
                    // or '?'. For example, "GET /sns/userinfo?openid=o1 HTTP/1.1" gives
                    // "/sns/userinfo". A path with no reply makes get return null, and the
                    // resulting exception drops that connection unanswered.
                    byte[] body = replies.get(head(tls.getInputStream()).split("[ ?]")[1]).getBytes(StandardCharsets.UTF_8);
                    tls.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    tls.getOutputStream().write(body);
                    tls.close();
                } catch (Exception ignored) {
                }
            }
        }).start();
        // Setting the HTTPS proxy properties sends the app's HttpsURLConnection requests to this
        // socket instead of the real network.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(weixin.getLocalPort()));
    }

    /** An HTTP request's line and headers, read up to the empty line. */
    private static String head(InputStream in) throws Exception {
        StringBuilder head = new StringBuilder();
        // The check runs before each read, so reading stops exactly after the blank line that ends
        // the headers, or at end of stream; no request body is consumed.
        for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
            head.append((char) c);
        }
        return head.toString();
    }

    private static Intent authCode(String code) {
        // A successful auth answer whose state matches the one the login request sent.
        return answer(WXEntryActivity.class, BaseResp.TYPE_SEND_AUTH, BaseResp.ErrCode.ERR_OK)
                .putExtra(BaseResp.EXTRA_AUTH_CODE, code).putExtra(BaseResp.EXTRA_AUTH_STATE, "ACTION_LOGIN");
    }

    private static Intent answer(Class<? extends Activity> entry, int type, int errCode) {
        return new Intent(RuntimeEnvironment.getApplication(), entry)
                .putExtra(BaseResp.EXTRA_TYPE, type).putExtra(BaseResp.EXTRA_ERR_CODE, errCode);
    }

    @Test
    public void loginWithoutWechatIsServiceNotAvailable() throws Exception {
        shadowOf(game.getPackageManager()).deletePackage("com.tencent.mm");
        asEngine(WechatInterface::login);
        // With WeChat missing, the engine gets code 1 straight away and no request is sent.
        awaitEngine("WechatInterface.handleWechatResult(\"ACTION_LOGIN\", 1, null)");
        assertNull(started(SEND_REQ));
    }

    @Test
    public void loginSendsAuthRequestAndAnErrorAnswerReachesTheEngine() throws Exception {
        asEngine(WechatInterface::login);
        Intent req = started(SEND_REQ);
        assertNotNull(req);
        // The auth request is addressed to the WeChat package and carries the app id from the
        // WXAppID string resource, the scope and the state checked below.
        assertEquals("com.tencent.mm", req.getPackage());
        assertEquals(BaseResp.TYPE_SEND_AUTH, req.getIntExtra(BaseResp.EXTRA_TYPE, 0));
        assertEquals(game.getString(R.string.WXAppID), req.getStringExtra(BaseResp.EXTRA_APP_ID));
        assertEquals("snsapi_userinfo", req.getStringExtra("wx_req_scope"));
        assertEquals("ACTION_LOGIN", req.getStringExtra("wx_req_state"));

        // The entry activity is already open (single top): WeChat's answer comes as a new intent.
        ActivityController<WXEntryActivity> entry =
                Robolectric.buildActivity(WXEntryActivity.class, new Intent(game, WXEntryActivity.class)).setup();
        // Opened with no answer in its intent, the entry activity stays open, so the answer below
        // arrives through onNewIntent.
        assertFalse(entry.get().isFinishing());
        // A user cancel finishes the activity and reaches the engine as -2 for login.
        entry.newIntent(answer(WXEntryActivity.class, BaseResp.TYPE_SEND_AUTH, BaseResp.ErrCode.ERR_USER_CANCEL)
                .putExtra(BaseResp.EXTRA_AUTH_STATE, "ACTION_LOGIN"));
        assertTrue(entry.get().isFinishing());
        awaitEngine("WechatInterface.handleWechatResult(\"ACTION_LOGIN\", -2, null)");
    }

    @Test
    public void aGoodAuthCodeGoesOnToTheTokenRequest() throws Exception {
        // The token request goes through a proxy of the test's own, which refuses it: no network here.
        final BlockingQueue<String> asked = new ArrayBlockingQueue<>(4);
        final ServerSocket proxy = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        // A 15 s accept timeout makes the thread give up if the app never connects, so join below
        // cannot hang.
        proxy.setSoTimeout(15000);
        Thread t = new Thread(() -> {
            try (Socket s = proxy.accept()) {
                // Only the first line is read: that is the CONNECT line checked below, and the 502
                // reply then makes the token request fail.
                asked.add(new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
                s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        });
        t.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        try {
            ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class,
                    answer(WXEntryActivity.class, BaseResp.TYPE_SEND_AUTH, BaseResp.ErrCode.ERR_OK)
                            .putExtra(BaseResp.EXTRA_AUTH_CODE, "c0de").putExtra(BaseResp.EXTRA_AUTH_STATE, "ACTION_LOGIN"))
                    .setup();
            assertTrue(entry.get().isFinishing());
            // A failed token request reaches the engine as code 2 with no payload.
            awaitEngine("WechatInterface.handleWechatResult(\"ACTION_LOGIN\", 2, null)");
            assertEquals("CONNECT api.weixin.qq.com:443 HTTP/1.1", asked.poll(5, TimeUnit.SECONDS));
        } finally {
            proxy.close();
            // Closing the socket first makes a still-blocked accept throw, so the thread ends
            // within the join's wait.
            t.join(5000);
        }
    }

    @Test
    public void aGoodLoginReachesTheEngineAndItsTokenIsRefreshed() throws Exception {
        // Each reply is keyed by request path: the code is exchanged for a token, then user info
        // is fetched, then the 31-second token is refreshed.
        serveWeixin(Map.of(
                "/sns/oauth2/access_token", "{\"access_token\":\"at1\",\"expires_in\":31,\"refresh_token\":\"rt1\",\"openid\":\"o1\"}",
                "/sns/userinfo", "{\"nickname\":\"Ann\",\"headimgurl\":\"http://127.0.0.1/a.png\"}",
                "/sns/oauth2/refresh_token", "{\"access_token\":\"at2\",\"expires_in\":7200,\"refresh_token\":\"rt2\"}"));
        Robolectric.buildActivity(WXEntryActivity.class, authCode("c0de")).setup();
        // Code 0 marks a successful login; the expected line is matched only as given here.
        awaitEngine("WechatInterface.handleWechatResult(\"ACTION_LOGIN\", 0, [4])");
        // The refresh is due 30 s before the token expires, a second later here.
        assertEquals("WechatInterface.handleTokenRefresh(\"\", 0, \"at2\")", awaitEngine("WechatInterface.handleTokenRefresh("));
    }

    @Test
    public void aTokenErrorReachesTheEngineOnTheGlThread() throws Exception {
        serveWeixin(Map.of("/sns/oauth2/access_token", "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"));
        // A task queued on the GL view blocks its thread until the latch opens, so any result
        // handed to the GL thread must wait behind it.
        CountDownLatch glFree = new CountDownLatch(1);
        game.glView.queueEvent(() -> {
            try {
                // The 10 s cap keeps the GL thread from hanging forever if the test stops before
                // releasing it.
                glFree.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        try {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the token request runs to its end in setup
            Robolectric.buildActivity(WXEntryActivity.class, authCode("bad")).setup();
            idle();
            // The token request has finished and the main looper is idle, yet the engine has heard
            // nothing, which shows the result is queued on the busy GL thread rather than
            // delivered directly.
            assertFalse(engineLog().toString(), engineLog().toString().contains("handleWechatResult"));
        } finally {
            // Released in finally so the GL thread is freed even when an assertion fails.
            glFree.countDown();
        }
        // A WeChat errcode reply ends the same way as a refused connection: code 2.
        awaitEngine("WechatInterface.handleWechatResult(\"ACTION_LOGIN\", 2, null)");
    }

    @Test
    public void payRequestAndItsUnpaidAnswerReachTheEngine() throws Exception {
        WechatIabService.initialize();
        // An order lacking prepay_id and the other signing fields is refused and sends no request.
        assertFalse(WechatIabService.purchase("req-1", "{\"mch_id\":\"m1\"}"));
        assertNull(started(SEND_REQ));

        assertTrue(WechatIabService.purchase("req-1", "{\"mch_id\":\"m1\",\"prepay_id\":\"p1\",\"nonce_str\":\"n1\","
                + "\"timestamp\":\"1700000000\",\"sign\":\"s1\"}"));
        Intent req = started(SEND_REQ);
        assertNotNull(req);
        assertEquals(BaseResp.TYPE_PAY, req.getIntExtra(BaseResp.EXTRA_TYPE, 0));
        assertEquals(game.getString(R.string.WXAppID), req.getStringExtra("wx_req_appId"));
        assertEquals("m1", req.getStringExtra("wx_req_partnerId"));
        assertEquals("p1", req.getStringExtra("wx_req_prepayId"));
        assertEquals("Sign=WXPay", req.getStringExtra("wx_req_packageValue"));
        assertEquals("s1", req.getStringExtra("wx_req_sign"));
        // The extData JSON carries the engine's request id and the merchant id, and WeChat echoes
        // it back in its answer.
        String ext = req.getStringExtra("wx_req_extData");
        assertEquals("req-1", new JSONObject(ext).getString("request_id"));
        assertEquals("m1", new JSONObject(ext).getString("mch_id"));

        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                answer(WXPayEntryActivity.class, BaseResp.TYPE_PAY, BaseResp.ErrCode.ERR_COMM)
                        .putExtra(BaseResp.EXTRA_PAY_EXT_DATA, ext)).setup();
        assertTrue(entry.get().isFinishing());
        // ERR_COMM becomes -1, and the echoed extData is passed back to the engine unchanged as
        // the third argument.
        assertEquals("WechatIabService.handlePurchaseResult(-1, \"req-1\", \"" + ext + "\")",
                awaitEngine("WechatIabService.handlePurchaseResult("));
    }

    @Test
    public void payAnswerCodesAndExtData() throws Exception {
        WechatIabService.initialize();
        String ext = "{\"request_id\":\"req-2\"}";
        Robolectric.buildActivity(WXPayEntryActivity.class, answer(WXPayEntryActivity.class, BaseResp.TYPE_PAY,
                BaseResp.ErrCode.ERR_USER_CANCEL).putExtra(BaseResp.EXTRA_PAY_EXT_DATA, ext)).setup();
        // A user cancel on pay maps to 10, unlike login, where it maps to -2.
        awaitEngine("WechatIabService.handlePurchaseResult(10, \"req-2\", ");
        Robolectric.buildActivity(WXPayEntryActivity.class, answer(WXPayEntryActivity.class, BaseResp.TYPE_PAY,
                BaseResp.ErrCode.ERR_OK).putExtra(BaseResp.EXTRA_PAY_EXT_DATA, "not json")).setup();
        // When extData is not JSON, the request id is empty and the raw text is still passed
        // through.
        awaitEngine("WechatIabService.handlePurchaseResult(0, \"\", \"not json\")");
        // A login answer sent to the pay entry is not a payment.
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                answer(WXPayEntryActivity.class, BaseResp.TYPE_SEND_AUTH, BaseResp.ErrCode.ERR_OK)).setup();
        // An answer of the login type is ignored by the pay entry, which stays open instead of
        // finishing.
        assertFalse(entry.get().isFinishing());
        // Draining the GL thread first ensures any result the login answer might have queued is
        // counted, so the count of 2 proves it produced none.
        drainGlThread();
        assertEquals(2, engineLog().stream().filter(l -> l.startsWith("WechatIabService.handlePurchaseResult(")).count());
    }
}
