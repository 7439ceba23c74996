/*
 * Drives the Alipay purchase path, the payment web page activity and the store's resource and
 * directory helpers, checking what reaches the engine, the shadow intents and the WebView. A
 * purchase is accepted only when its JSON order carries signed data. The Alipay result status is
 * then turned into an engine result code. The web page is a single-instance activity that a static
 * call starts and can close again; a static flag tracks whether it is shown.
 */
package com.minelor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.minelor.brutalage.gplay.me.R;
import com.minelor.store.PFPay;
import com.minelor.store.billing.alipay.AlipayIabService;
import com.minelor.store.billing.bluepay.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Jobs 33 (Alipay), 34 (web payment page) and 35 (store helpers). */
public class StoreTest extends PayHarness {
    /**
     * A complete order: the subject is echoed back to the engine, and signed_data is what gets
     * handed to payV2.
     */
    private static final String ORDER = "{\"subject\":\"Gems\",\"signed_data\":\"order=1&sign=x\"}";

    @Test
    public void alipayPurchaseAnswersUnpaid() throws Exception {
        // Without signed_data the purchase is refused at once and nothing is sent to the engine.
        assertFalse(AlipayIabService.purchase("req-7", "{\"subject\":\"Gems\"}"));
        assertTrue(AlipayIabService.purchase("req-7", ORDER));
        // With no result set for the test, the engine is told -1 together with the request id and
        // subject.
        awaitEngine("AlipayIabService.handlePurchaseResult(-1, \"req-7\", \"Gems\")");
        assertLogged("Alipay", "payV2(order=1&sign=x, true)");
    }

    @Test
    public void alipayResultStatusCodes() throws Exception {
        PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", "6001"));
        assertTrue(AlipayIabService.purchase("req-8", ORDER));
        // Result status 6001 becomes engine code 10; only the start of the line is matched, so the
        // third argument is left unchecked.
        awaitEngine("AlipayIabService.handlePurchaseResult(10, \"req-8\", ");
        // 6004 (result unknown) counts as paid.
        PayTask.setNextResultForTest(Collections.singletonMap("resultStatus", "6004"));
        assertTrue(AlipayIabService.purchase("req-9", ORDER));
        awaitEngine("AlipayIabService.handlePurchaseResult(0, \"req-9\", ");
    }

    private static WebView webViewOf(ActivityController<WebViewActivity> page) {
        // The activity puts its WebView as the first child of the content frame, which is the only
        // way this test reaches it.
        return (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webPaymentPage() throws Exception {
        String url = "https://pay.invalid/order/1";
        // The "+zh-rTW" qualifier makes the device locale Taiwan, which WebViewCurrentCountryCode
        // reports as "TW".
        RuntimeEnvironment.setQualifiers("+zh-rTW");
        assertEquals("TW", WebViewActivity.WebViewCurrentCountryCode());
        assertFalse(WebViewActivity.WebViewShown());
        assertTrue(WebViewActivity.WebViewShowWithUrlString(url));
        Intent intent = started(WebViewActivity.class.getName());
        assertNotNull(intent);
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        try {
            WebView web = webViewOf(page);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertTrue(WebViewActivity.WebViewShown());
            // While the page is shown, a second request with the same URL is refused, and the null
            // from started below proves no second activity was launched.
            assertFalse("opened once", WebViewActivity.WebViewShowWithUrlString(url));
            assertNull(started(WebViewActivity.class.getName()));

            WebViewClient client = shadowOf(web).getWebViewClient();
            // A normal https link stays inside the WebView, so shouldOverrideUrlLoading answers
            // false; an sms: link is handed off as an ACTION_SENDTO intent, so it answers true.
            assertFalse(client.shouldOverrideUrlLoading(web, "https://pay.invalid/next"));
            assertTrue(client.shouldOverrideUrlLoading(web, "sms:10086?body=PAY1"));
            Intent sms = started(Intent.ACTION_SENDTO);
            assertEquals(Uri.parse("sms:10086?body=PAY1"), sms.getData());
            // Back from the SMS app, the page closes itself.
            page.pause().stop().restart();
            // Restarting after stop stands for coming back from the SMS app, and the activity must
            // already be finishing by then.
            assertTrue(page.get().isFinishing());
        } finally {
            page.pause().stop().destroy();
        }
        // Destroying the activity clears the shown flag, so a fresh WebViewShowWithUrlString call
        // is accepted again below.
        assertFalse(WebViewActivity.WebViewShown());

        assertTrue(WebViewActivity.WebViewShowWithUrlString(url));
        page = Robolectric.buildActivity(WebViewActivity.class, started(WebViewActivity.class.getName())).setup();
        try {
            // WebViewRemove answers true and finishes the open page; once the page is destroyed it
            // answers false, since nothing is left to close.
            assertTrue(WebViewActivity.WebViewRemove());
            assertTrue(page.get().isFinishing());
        } finally {
            page.pause().stop().destroy();
        }
        assertFalse(WebViewActivity.WebViewRemove());
        assertFalse(WebViewActivity.WebViewShown());
    }

    @Test
    public void storeHelpers() {
        assertEquals(game.getString(R.string.WXAppID), PFPay.getStringResourceOfApp("WXAppID"));
        // Names are looked up as app string resources, so an unknown name throws rather than
        // returning null.
        assertThrows(Resources.NotFoundException.class, () -> PFPay.getStringResourceOfApp("no_such_string"));
        assertEquals(game.getFilesDir().getAbsolutePath(), PFPay.getAppDir());
        // getExternalDocDir gives the cache directory, not an external one.
        assertEquals(game.getCacheDir().getAbsolutePath(), PFPay.getExternalDocDir());
    }
}
