/*
 * Shows a payment web page in a WebView activity that static methods elsewhere in the app open,
 * query and close. One live instance is tracked in sWebViewActivity, set in onCreate and cleared
 * in onDestroy, and WebViewShowWithUrlString refuses to start a second while it is set. Pages run
 * with JavaScript enabled, and links starting with "sms" go to the system messaging app instead of
 * loading. When the user comes back from there, onRestart finishes the activity.
 */
package com.minelor.store.billing.bluepay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minelor.store.PFPay;

public class WebViewActivity extends Activity {
    /**
     * Non-null only between onCreate and onDestroy; WebViewShown and WebViewRemove read it to
     * decide whether a page is open.
     */
    private static WebViewActivity sWebViewActivity = null;

    private WebView mWebView = null;
    /**
     * Set by handleSmsUrl so onRestart can tell the activity is returning from the SMS screen.
     */
    private boolean mSmsActivityOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sWebViewActivity = this;
        mWebView = new WebView(this);
        setContentView(mWebView);
        bridgeWebPage(mWebView);
        // Extra written by WebViewShowWithUrlString; when absent the WebView stays blank.
        String urlString = getIntent().getStringExtra("urlString");
        if (urlString != null) {
            //打开一个指定的网页
            mWebView.loadUrl(urlString);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //切换到了Sms Activity，再从该页回来时，需要关闭自己
        if (mSmsActivityOpened) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sWebViewActivity = null;
    }

    private void bridgeWebPage(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            private boolean handleSmsUrl(String url) {
                boolean ret = false;
                // Prefix check only, so "sms:" and "smsto:" both match; returning true stops the
                // WebView loading the URL itself, false lets it load normally.
                if (url != null && url.startsWith("sms")) {
                    //直接跳转到短信发送界面
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(smsIntent);
                    mSmsActivityOpened = true;
                    ret = true;
                }
                return ret;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleSmsUrl(url);
            }

            // The String overload serves older API levels and this one serves N and later; both
            // share handleSmsUrl.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleSmsUrl(request.getUrl().toString());
            }

        });
    }

    public static boolean WebViewInitialize() {
        return true;
    }

    /**
     * Empty string when no main activity is registered, otherwise the country of the current
     * configuration's locale, which may itself be empty.
     */
    public static String WebViewCurrentCountryCode() {
        Activity mainActivity = PFPay.getMainActivity();
        if (mainActivity == null) {
            return "";
        }

        Configuration cfg = mainActivity.getResources().getConfiguration();
        return cfg.locale.getCountry();
    }

    public static boolean WebViewShowWithUrlString(String urlString) {
        boolean ret = false;
        Activity mainActivity = PFPay.getMainActivity();
        // False while an instance exists, so repeated calls don't stack pages; true means the
        // start was requested, not that the page loaded.
        if (mainActivity != null && sWebViewActivity == null) {
            Intent intent = new Intent(mainActivity, WebViewActivity.class);
            intent.putExtra("urlString", urlString);
            mainActivity.startActivity(intent);
            ret = true;
        }
        return ret;
    }

    public static boolean WebViewRemove() {
        boolean ret = false;
        // finish is asynchronous, so sWebViewActivity stays set until onDestroy and WebViewShown
        // may still return true right after this.
        if (sWebViewActivity != null) {
            sWebViewActivity.finish();
            ret = true;
        }
        return ret;
    }

    public static boolean WebViewShown() {
        return sWebViewActivity != null;
    }

    /**
     * Only closes the current page through WebViewRemove; nothing else is released.
     */
    public static void WebViewFinilize() {
        WebViewRemove();
    }
}
