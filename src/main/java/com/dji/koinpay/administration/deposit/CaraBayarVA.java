/*
 * Shows per-bank payment instructions for a virtual-account deposit in three collapsible sections.
 * onCreate reads the bank extra and uses it to set the header and the three section titles, then
 * wires each section header to toggle its panel. When PaymentState reports a login, onCreate also
 * calls fetchVaInstructions. That starts an InstructionFetcher thread, which fills the three
 * public WebView fields through InstructionPageLoader on the UI thread, so those fields must be
 * assigned before the fetch starts. The loading dialog opened here is closed by
 * InstructionPageClient when the first WebView finishes, and the section container is shown when
 * the third one finishes.
 */
package com.dji.koinpay.administration.deposit;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import app.base.NfcActivity;
import app.common.AppUtils;
import app.common.AppVersion;
import app.common.DialogHelper;
import app.common.PaymentState;

public class CaraBayarVA extends NfcActivity {
	/**
	 * Public so that InstructionPageLoader can load the fetched HTML into them; they stay null
	 * until onCreate assigns them.
	 */
	public WebView instructionWebView1;
	public WebView instructionWebView2;
	public WebView instructionWebView3;

	/**
	 * Shows a loading dialog and runs the request on a new thread so the UI thread is not blocked.
	 * The same DialogHelper goes to the fetcher so the dialog can later be dismissed by the
	 * WebView client or replaced by an error dialog. The activity is passed twice: once as the
	 * page that owns the WebViews and once as the Activity used for UI-thread posts and dialogs.
	 */
	public void fetchVaInstructions(String bank, String phone, String amount) {
		final DialogHelper dialogHelper = new DialogHelper();
		dialogHelper.showLoadingDialog(this);
		final InstructionFetcher runnable = new InstructionFetcher(this, bank, phone, amount, this, dialogHelper);
		new Thread(runnable).start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.fixFontScale(getResources().getConfiguration(), this);
		setContentView(R.layout.activity_cara_bayar_va);
		// All three extras are keyed by string resources. The bank value must be present, because
		// equalsIgnoreCase is called on it below without a null check.
		final String depositAmount = getIntent().getStringExtra(getString(R.string.DEPOSIT));
		final String namaBank = getIntent().getStringExtra(getString(R.string.BANK));
		final String nomorHP = getIntent().getStringExtra(getString(R.string.PHONECONTACT));

		final ExpandableRelativeLayout expandLayout1, expandLayout2, expandLayout3;
		expandLayout1 = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout1);
		expandLayout2 = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout2);
		expandLayout3 = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout3);
		// Every section starts collapsed, so the first tap on a header takes the else branch of
		// its handler and applies the highlighted style.
		expandLayout1.setExpanded(false);
		expandLayout2.setExpanded(false);
		expandLayout3.setExpanded(false);
		final RelativeLayout lytheaderExpand1, lytheaderExpand2, lytheaderExpand3;
		lytheaderExpand1 = (RelativeLayout) findViewById(R.id.headerExpand1);
		lytheaderExpand2 = (RelativeLayout) findViewById(R.id.headerExpand2);
		lytheaderExpand3 = (RelativeLayout) findViewById(R.id.headerExpand3);
		final TextView textHeaderNamaBank, textHeader1, textHeader2, textHeader3;
		final ImageView imgBank;
		textHeaderNamaBank = (TextView) findViewById(R.id.textNamaBank);
		imgBank = (ImageView) findViewById(R.id.imgBank);
		textHeader1 = (TextView) findViewById(R.id.textHeader1);
		textHeader2 = (TextView) findViewById(R.id.textHeader2);
		textHeader3 = (TextView) findViewById(R.id.textHeader3);
		LinearLayout LinearExpand1, LinearExpand2, LinearExpand3;
		LinearExpand1 = (LinearLayout) findViewById(R.id.LinearExpand1);
		LinearExpand2 = (LinearLayout) findViewById(R.id.LinearExpand2);
		LinearExpand3 = (LinearLayout) findViewById(R.id.LinearExpand3);
		instructionWebView1 = (WebView) findViewById(R.id.webView1);
		instructionWebView2 = (WebView) findViewById(R.id.webView2);
		instructionWebView3 = (WebView) findViewById(R.id.webView3);
		// Matching ignores case, so "bri" and "BRI" pick the same branch. A bank name outside
		// these six leaves the header, logo and section titles as the layout defines them, and the
		// fetch below still sends the name as given.
		if (namaBank.equalsIgnoreCase("BRI")) {
			textHeaderNamaBank.setText(getString(R.string.BRI));
			imgBank.setImageResource(R.drawable.logo_bri);
			textHeader1.setText(getString(R.string.ATM_BRI));
			textHeader2.setText(getString(R.string.BRI_MOBILE));
			textHeader3.setText(getString(R.string.INTERNET_BANKING_BRI));
		} else if (namaBank.equalsIgnoreCase("BCA")) {
			textHeaderNamaBank.setText(getString(R.string.BCA));
			imgBank.setImageResource(R.drawable.logo_bca);
			textHeader1.setText(getString(R.string.ATM_BCA));
			textHeader2.setText(getString(R.string.M_BCA));
			textHeader3.setText(getString(R.string.KLIK_BCA));
		} else if (namaBank.equalsIgnoreCase("MANDIRI")) {
			textHeaderNamaBank.setText(getString(R.string.MANDIRI));
			imgBank.setImageResource(R.drawable.logo_mandiri);
			textHeader1.setText(getString(R.string.MANDIRI_ATM));
			textHeader2.setText(getString(R.string.MANDIRI_ONLINE));
			textHeader3.setText(getString(R.string.MANDIRI_ONLINE));
		} else if (namaBank.equalsIgnoreCase("BNI")) {
			textHeaderNamaBank.setText(getString(R.string.BNI));
			imgBank.setImageResource(R.drawable.logo_bni);
			textHeader1.setText(getString(R.string.BNI_ATM));
			textHeader2.setText(getString(R.string.BNI_MOBILE));
			textHeader3.setText(getString(R.string.BNI_IBANKING));
		} else if (namaBank.equalsIgnoreCase("CIMB")) {
			textHeaderNamaBank.setText(getString(R.string.CIMB));
			imgBank.setImageResource(R.drawable.logo_cimb);
			textHeader1.setText(getString(R.string.CIMB_ATM));
			textHeader2.setText(getString(R.string.CIMB_MOBILE));
			textHeader3.setText(getString(R.string.CIMB_CLICKS));
		} else if (namaBank.equalsIgnoreCase("PERMATA")) {
			textHeaderNamaBank.setText(getString(R.string.PERMATA));
			imgBank.setImageResource(R.drawable.logo_permata);
			textHeader1.setText(getString(R.string.PERMATA_ATM));
			textHeader2.setText(getString(R.string.PERMATA_MOBILE));
			textHeader3.setText(getString(R.string.PERMATA_NET));
		}

		// Without a login no fetch is made, so the WebViews stay empty and no loading dialog is
		// opened.
		if (PaymentState.getInstance().isLoggedIn()) {
			fetchVaInstructions(namaBank, nomorHP, depositAmount);
		}
		LinearExpand1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The header style is picked from isExpanded() before toggle() is called. A background resource
				// of 0 removes the header background.
				if (expandLayout1.isExpanded()) {
					lytheaderExpand1.setBackgroundResource(0);
					textHeader1.setTextColor(getResources().getColor(R.color.black));
				} else {
					lytheaderExpand1.setBackgroundResource(R.color.colorPrimary);
					textHeader1.setTextColor(getResources().getColor(R.color.white));
				}
				expandLayout1.toggle();
			}
		});

		LinearExpand2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (expandLayout2.isExpanded()) {
					lytheaderExpand2.setBackgroundResource(0);
					textHeader2.setTextColor(getResources().getColor(R.color.black));
				} else {
					lytheaderExpand2.setBackgroundResource(R.color.colorPrimary);
					textHeader2.setTextColor(getResources().getColor(R.color.white));
				}
				expandLayout2.toggle();
			}
		});

		LinearExpand3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (expandLayout3.isExpanded()) {
					lytheaderExpand3.setBackgroundResource(0);
					textHeader3.setTextColor(getResources().getColor(R.color.black));
				} else {
					lytheaderExpand3.setBackgroundResource(R.color.colorPrimary);
					textHeader3.setTextColor(getResources().getColor(R.color.white));
				}
				expandLayout3.toggle();
			}
		});

		final ImageView backButton;
		backButton = (ImageView) findViewById(R.id.imgbacklyt);
		// Finishing here sets no result, so a caller that used startActivityForResult receives
		// RESULT_CANCELED.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.lblBacklyt)).setText(R.string.CARA_BAYAR_VA);
		// The parent of the three sections is made visible only from this callback, once the third
		// page has loaded. This client is installed after fetchVaInstructions is called. That is
		// still in time: the loader reaches the WebViews through runOnUiThread from the worker
		// thread, which queues it behind onCreate, so this client is in place before the HTML is
		// loaded.
		instructionWebView3.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				findViewById(R.id.expandableLayoutParent).setVisibility(View.VISIBLE);
			}
		});
		// The back label and icon are tinted dark gray only when AppVersion reports minor version
		// 7 or 8; any other version keeps the layout colors. Both branches do the same thing.
		if (AppVersion.getMinorVersion() == 7) {
			((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
			DrawableCompat.setTint(backButton.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
		} else {
			if (AppVersion.getMinorVersion() == 8) {
				((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
				DrawableCompat.setTint(backButton.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
			}
		}
	}
}
