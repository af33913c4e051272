/*
 * Shows the virtual-account payment confirmation for a deposit. It reads the deposit amount, bank
 * name, account code, fee and logo id from the launching Intent and shows the deposit plus fee as
 * the total to pay. The how-to-pay button forwards the bank name, code and deposit to CaraBayarVA,
 * the copy button puts the code on the clipboard, and the detail button toggles an expandable
 * section. AppVersion.getVariant() decides the branding text, the header colours, whether the
 * how-to-pay button is shown and whether the help-desk button does anything.
 */
package com.dji.koinpay.administration.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.Navigator;
import app.base.NfcActivity;

public class KonfirmasiPembayaranVA extends
		NfcActivity {
	public TextView totalPaymentText;
	public TextView vaNumberText;
	public ImageView bankLogoView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.fixFontScale(getResources().getConfiguration(), this);
		setContentView(R.layout.activity_konfirmasi_pembayaran_va);

		// Every extra is looked up under a key taken from string resources, so the sender must put
		// its extras under those same resource strings.
		String depositVal = getIntent().getStringExtra(getString(R.string.DEPOSIT));
		getIntent().getStringExtra(getString(R.string.EXPIRE));
		getIntent().getStringExtra(getString(R.string.TOTAL));
		final String bankName = getIntent().getStringExtra(getString(R.string.BANK_TRANSFER));
		final String bankCode = getIntent().getStringExtra(getString(R.string.KODEBANK));
		final String bankFee = getIntent().getStringExtra(getString(R.string.BIAYA));
		final int drawableId = getIntent().getIntExtra(getString(R.string.DRAWABLE), 0);

		// For variant 7, the placeholder word MAINBRAND in the layout's info text is replaced with
		// PARTNER SHOP.
		if (AppVersion.getVariant() == 7) {
			((TextView) findViewById(R.id.textInfoSaldoDeposit)).setText(((TextView) findViewById(R.id.textInfoSaldoDeposit)).getText().toString().replaceAll("MAINBRAND", "PARTNER SHOP"));
		}

		totalPaymentText = (TextView) findViewById(R.id.textTotalPembayaran);
		vaNumberText = (TextView) findViewById(R.id.iddeplblno);
		bankLogoView = (ImageView) findViewById(R.id.imgDeplogo);

		// Both amounts must be plain digits once dots are removed; a missing or non-numeric
		// deposit or fee extra makes Long.parseLong throw, and onCreate fails. For example, a
		// deposit of 100000 and a fee of 4000 give a total of 104000.
		final long hargaTransfer = Long.parseLong(AppUtils
				.removeDots(depositVal));
		final long adminFee = Long.parseLong(AppUtils.removeDots(bankFee));
		final long grossTotal = hargaTransfer + adminFee;

		totalPaymentText.setText(AppUtils.formatAmount(grossTotal));

		((TextView) findViewById(R.id.textValueSaldoDeposit)).setText("Rp "
				+ AppUtils.formatCurrency(depositVal));
		((TextView) findViewById(R.id.textValueVA)).setText("Rp " + bankFee);

		vaNumberText.setText(bankCode);
		// drawableId falls back to 0 when the DRAWABLE extra is absent, and 0 is not a valid
		// resource id, so the sender must pass that extra.
		bankLogoView.setImageDrawable(ContextCompat
				.getDrawable(this, drawableId));

		final Button instructionButton = (Button) findViewById(R.id.btnCaraBayarVA);
		instructionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent spawnIntent = new Intent(KonfirmasiPembayaranVA.this,
						CaraBayarVA.class);
				// The account code travels under the PHONECONTACT key, so CaraBayarVA must read it
				// back under that key.
				spawnIntent.putExtra(getString(R.string.BANK), bankName);
				spawnIntent.putExtra(getString(R.string.PHONECONTACT),
						bankCode);
				spawnIntent.putExtra(getString(R.string.DEPOSIT), depositVal);
				startActivity(spawnIntent);
			}
		});

		final ImageView backIcon = (ImageView) findViewById(R.id.imgbacklyt);
		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				KonfirmasiPembayaranVA.this.finish();
			}
		});

		TextView headerTitle = (TextView) findViewById(R.id.lblBacklyt);
		headerTitle.setText(R.string.KONFIRMASI_PEMBAYARAN);

		final Button copyButton = (Button) findViewById(R.id.btnCopy);
		copyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				AppUtils.copyToClipboard(KonfirmasiPembayaranVA.this, bankCode);
			}
		});

		final Button helpDeskButton = (Button) findViewById(R.id.btnKontakHeldesk);
		helpDeskButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				// Only variants 1 and 9 open the contacts screen; in any other variant a tap has
				// no effect.
				if (AppVersion.getVariant() == 1 || AppVersion.getVariant() == 9) {
					Navigator.openContacts(KonfirmasiPembayaranVA.this);
				}
			}
		});

		final ExpandableRelativeLayout expandLayout = (ExpandableRelativeLayout) findViewById(R.id.expandDetailBayar);
		final Button expandButton = (Button) findViewById(R.id.btnDetailBayar);
		expandButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The label is compared with the literal Lihat Detail. If the layout starts with
				// any other text, the first tap sets Lihat Detail while still toggling the
				// section.
				if (expandButton.getText().equals("Lihat Detail")) {
					expandButton.setText("Tutup Detail");
				} else {
					expandButton.setText("Lihat Detail");
				}

				// toggle - collapse/expand
				expandLayout.toggle();
			}
		});

		// Variants 7 and 8 get the same treatment: dark gray header text and back icon, with the
		// how-to-pay button hidden.
		if (AppVersion.getVariant() == 7) {
			((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
			DrawableCompat.setTint(backIcon.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
			findViewById(R.id.btnCaraBayarVA).setVisibility(View.GONE);
		} else if (AppVersion.getVariant() == 8) {
			((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
			DrawableCompat.setTint(backIcon.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
			findViewById(R.id.btnCaraBayarVA).setVisibility(View.GONE);
		}
	}
}
