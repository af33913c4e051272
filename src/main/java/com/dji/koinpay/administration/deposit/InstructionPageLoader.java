/*
 * Runs on the UI thread and loads the response's three HTML fields, html_0 to html_2, into the
 * page's WebViews in order. It then attaches InstructionPageClient to the first WebView so that
 * one dismisses the loading dialog.
 */
package com.dji.koinpay.administration.deposit;

import org.json.JSONException;
import org.json.JSONObject;

public class InstructionPageLoader implements Runnable {
	public final InstructionFetcher fetcher;
	public final JSONObject response;

	public InstructionPageLoader(InstructionFetcher fetcher, JSONObject response) {
		this.fetcher = fetcher;
		this.response = response;
	}

	@Override
	public void run() {
		try {
			fetcher.page.instructionWebView1.loadData(response.getString("html_0"), "text/html", "UTF-8");
			fetcher.page.instructionWebView2.loadData(response.getString("html_1"), "text/html", "UTF-8");
			fetcher.page.instructionWebView3.loadData(response.getString("html_2"), "text/html", "UTF-8");			
			fetcher.page.instructionWebView1.setWebViewClient(new InstructionPageClient(this));
		} catch (JSONException e) {
			e.printStackTrace();
			fetcher.dialogHelper.showExpiryDialog(fetcher.activity, "Gagal memuat halaman");
		}
	}
}
