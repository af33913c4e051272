/*
 * Background task that requests the virtual-account instructions for a bank, phone number and
 * amount. A successful response goes to InstructionPageLoader on the UI thread. Any other RC, or
 * any exception, ends in an expiry dialog through the shared DialogHelper.
 */
package com.dji.koinpay.administration.deposit;

import android.app.Activity;

import com.dji.koinpay.R;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.JsonBuilder;
import app.network.ApiClient;
import app.network.ApiUrls;

import org.json.JSONObject;

public class InstructionFetcher implements Runnable {
	public final CaraBayarVA page;
	public final String bank;
	public final String phone;
	public final String amount;
	/**
	 * The Activity used for runOnUiThread and dialogs; CaraBayarVA passes itself both here and as
	 * page.
	 */
	public final Activity activity;
	public final DialogHelper dialogHelper;

	public InstructionFetcher(CaraBayarVA caraBayarVA, String bank, String phone, String amount, Activity activity, DialogHelper dialogHelper) {
		this.page = caraBayarVA;
		this.bank = bank;
		this.phone = phone;
		this.amount = amount;
		this.activity = activity;
		this.dialogHelper = dialogHelper;
	}

	@Override
	public void run() {
		try {
			final JsonBuilder jsonBuilder = new JsonBuilder();
			jsonBuilder.append2(page.getString(R.string.KODEBANK), bank);
			jsonBuilder.append2(page.getString(R.string.NO_HP_PARAM), phone);
			jsonBuilder.append2(page.getString(R.string.NOMINAL), amount);
			final String jsonResponse = ApiClient.sendRequest(ApiUrls.getUrl(29), jsonBuilder.toString(), page.getString(R.string.DEFAULT));
			final JSONObject jsonObject = new JSONObject(jsonResponse);
			// A missing RC key throws JSONException, which the catch block turns into the fixed
			// failure message.
			final Object rc = jsonObject.get(page.getString(R.string.RC));
			if (rc.toString().equals(page.getString(R.string.SUCCESS))) {
				// Posted to the UI thread because the loader touches WebViews.
				activity.runOnUiThread(new InstructionPageLoader(this, jsonObject));
			} else {
				dialogHelper.showExpiryDialog(activity, jsonObject.get(page.getString(R.string.DESCRIPTION)).toString());
			}
		} catch (Exception e) {
			AppUtils.logDebug("ambil-toke gagal ambil2 token" + e.toString());
			ApiClient.reportError(e);
			dialogHelper.showExpiryDialog(activity, "Gagal memuat halaman");
		}
	}
}
