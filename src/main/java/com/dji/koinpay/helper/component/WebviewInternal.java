package com.dji.koinpay.helper.component;

import com.dji.koinpay.R;

/**
 * Full-screen page of a payment partner (pay-later): opened with the method, address and body
 * the server gave, without the app header. PaymentWebClient closes it when the partner's page
 * says so.
 */
public class WebviewInternal extends Webview {

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_webview_internal);
    }
}
