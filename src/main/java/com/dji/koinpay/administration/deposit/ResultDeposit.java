/*
 * Shows the result of a deposit request. The deposit, ticket and total amounts passed in the
 * Intent are formatted into labels, and the total is also written into the info sentence. A grid
 * lists the bank accounts held in MenuCache.depositAccounts, built by buildBankItems, so that
 * shared map must be filled before this screen opens. Variants 7 and 8 get a dark gray header and
 * back icon.
 */
package com.dji.koinpay.administration.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dji.koinpay.R;
import com.dji.koinpay.helper.component.CustomGridView;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.MenuCache;
import app.common.adapter.BankGridAdapter;
import app.base.NfcActivity;
import payment.bill.model.Item;

import java.util.TreeSet;

public class ResultDeposit extends NfcActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.fixFontScale(getResources().getConfiguration(), this);
		setContentView(R.layout.activity_result_deposit);

		final ImageView backIcon = (ImageView) findViewById(R.id.imgbacklyt);
		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				ResultDeposit.this.finish();
			}
		});

		TextView headerTitle = (TextView) findViewById(R.id.lblBacklyt);
		headerTitle.setText(R.string.HDR_INFO_DEPOSIT);

		final Intent spawnIntent = getIntent();
		final String depositVal = spawnIntent.getStringExtra(getString(R.string.DEPOSIT));
		spawnIntent.getStringExtra(getString(R.string.EXPIRE));
		final String ticketVal = spawnIntent.getStringExtra(getString(R.string.TIKET));
		final String totalVal = spawnIntent.getStringExtra(getString(R.string.TOTAL));

		((TextView) findViewById(R.id.lblRetDeposit))
				.setText(AppUtils.formatCurrency(depositVal));
		((TextView) findViewById(R.id.lblRetTicket)).setText(AppUtils
				.formatCurrency(ticketVal));
		((TextView) findViewById(R.id.lblRetTotal)).setText(AppUtils
				.formatCurrency(totalVal));

		final TextView infoTextView = (TextView) findViewById(R.id.lblRetTotalInfo);
		String baseInfo = infoTextView.getText().toString();
		// The layout's info text holds X as a placeholder; it is replaced by the formatted total,
		// and the result is trimmed.
		baseInfo = AppUtils.replaceAll(baseInfo, "X",
				AppUtils.formatCurrency(totalVal)).trim();
		infoTextView.setText(baseInfo);

		final CustomGridView gridView = (CustomGridView) findViewById(R.id.grid_bank_setor);
		// buildBankItems runs here, synchronously on the UI thread, each time the screen is
		// created.
		gridView.setAdapter(new BankGridAdapter(getBaseContext(),
				buildBankItems()));

		if (AppVersion.getVariant() == 7) {
			((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
			DrawableCompat.setTint(backIcon.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
		} else if (AppVersion.getVariant() == 8) {
			((TextView) findViewById(R.id.lblBacklyt)).setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
			DrawableCompat.setTint(backIcon.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.darkGray));
		}
	}

	/**
	 * Builds one Item per entry of MenuCache.depositAccounts, ordered by key because the keys are
	 * copied into a TreeSet. An empty cache yields an empty array.
	 */
	public Item[] buildBankItems() {
		final Item[] itemList = new Item[MenuCache.depositAccounts
				.size()];

		// The TreeSet compares keys as strings, so a key starting with 10 comes before one
		// starting with 2.
		final TreeSet<String> keySet = new TreeSet<String>(
				MenuCache.depositAccounts.keySet());

		int counter = 0;

		for (final String bankKey : keySet) {
			final Object[] row = MenuCache.depositAccounts.get(bankKey);

			final Item record = new Item();
			// itemList was sized from the map before the loop, so counter stays within its bounds
			// as long as the map is not changed during the loop.
			itemList[counter] = record;

			// Each row is [name, code]. The logo is the bank's, named by the key without its
			// leading index, e.g. "0BRI" gives logo_bri.
			itemList[counter].setLogoRes(getResources().getIdentifier("logo_" + bankKey.substring(1).toLowerCase(), "drawable", getPackageName()));
			// getIdentifier above yields 0 when no drawable named logo_ plus the key exists, and
			// an empty key throws in substring(1). Each row must have at least two elements, or
			// these reads throw.
			itemList[counter].setName(row[0].toString());
			itemList[counter].setCode(row[1].toString());

			counter++;
		}

		return itemList;
	}
}
