package com.dji.koinpay.helper.component;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.dji.koinpay.beranda.Home;

import app.base.NfcActivity;
import app.base.PaymentWebClient;
import app.common.AppUtils;

/**
 * In-app browser page: terms, FAQ and links. The page (PRODUK_PARAM) is shown under the header
 * title (HEADER_INFO). With METHOD "POST" the BODY_PARAM text is posted to the page. Links are
 * followed by PaymentWebClient, which hands intent:// links to other apps.
 */
public class Webview extends NfcActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setupContentView();

        webView = findViewById(R.id.webView);
        openPage();
    }

    public void setupContentView() {
        setContentView(R.layout.activity_webview);

        findViewById(R.id.imgbacklyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.lblBacklyt)).setText(getIntent().getStringExtra(getString(R.string.HEADER_INFO)));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void openPage() {
        String url = getIntent().getStringExtra(getString(R.string.PRODUK_PARAM));
        String method = getIntent().getStringExtra(getString(R.string.METHOD));
        String body = getIntent().getStringExtra(getString(R.string.BODY_PARAM));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new PaymentWebClient(this));

        if (method != null && method.equalsIgnoreCase("POST")) {
            webView.postUrl(url, body == null ? new byte[0] : body.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // a page opened with the "home" action has closed the screen that opened it
        if ("home".equals(getIntent().getStringExtra(getString(R.string.EXTRA_PARAM)))) {
            startActivity(new Intent(this, Home.class));
        }
        finish();
    }
}
