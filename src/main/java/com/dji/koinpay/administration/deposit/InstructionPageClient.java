/*
 * WebViewClient that closes the fetcher's loading dialog once a page finishes;
 * InstructionPageLoader attaches it to the first WebView only.
 */
package com.dji.koinpay.administration.deposit;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InstructionPageClient extends WebViewClient {
	public final InstructionPageLoader loader;

	public InstructionPageClient(InstructionPageLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		loader.fetcher.dialogHelper.dismissDialogOnUiThread();
	}
}
