package com.minelor.brutalage.gplay.me.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minelor.store.PFPay;

/**
 * WeChat answers a payment here; the answer is handed to PFPay.
 */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PFPay.handleNewIntent(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PFPay.handleNewIntent(this, intent);
    }
}
