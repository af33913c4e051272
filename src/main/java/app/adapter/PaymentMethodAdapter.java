/*
 * Lists PaymentOption entries as radio rows on the MetodePembayaran screen and lets the user pick
 * one method. The selection state (position, radio and trimmed name) lives in adapter fields that
 * each row's click listener writes. A click also drives two panels owned by the activity: an open
 * bank or paylater panel is collapsed and its option description reset, and choosing "Virtual
 * Account" or "Pinjaman Online" expands the matching panel and moves the payment button below it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.deposit.MetodePembayaran;

import app.common.ViewAnimations;
import payment.bill.model.PaymentOption;

import java.util.ArrayList;

public class PaymentMethodAdapter extends BaseAdapter {	
	private ArrayList<PaymentOption> items;
	private Context context;
	private Activity activity;
	/**
	 * -1 until a row is clicked; this class never resets it.
	 */
	private int selectedPosition = -1;

	private RadioButton selectedButton;
	/**
	 * Taken from the row's displayed name, trimmed; it decides which panel opens.
	 */
	private String selectedMethodName = "";
	/**
	 * Activity views found on the first inflate only; all rows share them, and they must exist in
	 * the activity's layout for clicks to work.
	 */
	private RelativeLayout bankLayout;
	private RelativeLayout paylaterLayout;
	private boolean selectable;

	public PaymentMethodAdapter(Context context,
			ArrayList<PaymentOption> objects, Activity activity, boolean selectable) {
		this.context = context;
		this.items = objects;
		this.activity = activity;
		this.selectable = selectable;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PaymentOption current = items.get(position);
		PaymentMethodViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.adapter_metode_pembayaran, null);

			holder = new PaymentMethodViewHolder();
			holder.radioButton = (RadioButton) row
					.findViewById(R.id.radioMetodePembayaran);
			holder.nameView = (TextView) row.findViewById(R.id.namaMetode);
			holder.descriptionView = (TextView) row
					.findViewById(R.id.keteranganMetode);
			holder.layout = (RelativeLayout) row
					.findViewById(R.id.layoutRadioMetodePembayaran);


			bankLayout = (RelativeLayout) activity
					.findViewById(R.id.layoutPilihBank);
			paylaterLayout = (RelativeLayout) activity
					.findViewById(R.id.layoutPilihPaylater);

			row.setTag(holder);
		} else {
			holder = (PaymentMethodViewHolder) row.getTag();
		}
		holder.nameView.setText(current.getValue());

		holder.descriptionView.setText(current.getLabel());

		// With selection disabled every row's radio is shown checked; the click listener is still
		// attached.
		if (!selectable)
			holder.radioButton.setChecked(true);

		final PaymentMethodViewHolder rowHolder = holder;
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position != selectedPosition && selectedButton != null) {
					selectedButton.setChecked(false);
				}

				rowHolder.radioButton.setChecked(true);

				selectedPosition = position;
				// The name is read from the view rather than the item, so it matches the getValue
				// text set on bind.
				selectedMethodName = rowHolder.nameView.getText().toString().trim();
				selectedButton = rowHolder.radioButton;

				selectedButton.setChecked(true);

				// Closing the bank panel resets the description of the Virtual Account item and
				// refreshes the bank buttons. The activity must be a MetodePembayaran or the cast
				// throws.
				if (bankLayout.getVisibility() == View.VISIBLE) {
					ViewAnimations.collapse(bankLayout);
					
					for (PaymentOption item : items)
						if (item.getValue().equalsIgnoreCase("Virtual Account"))
							item.setLabel(context.getString(R.string.KETERANGAN_VA));
					// notifyDataSetChanged redraws the rows so the reset descriptions appear.
					notifyDataSetChanged();
					
					((MetodePembayaran) activity).refreshBankButtons();
				}

				if (paylaterLayout.getVisibility() == View.VISIBLE) {
					ViewAnimations.collapse(paylaterLayout);
					
					// The paylater option is expected at index 2; a list of fewer than three items
					// throws here.
					items.get(2).setLabel(context.getString(R.string.KETERANGAN_PAYLATER));
					notifyDataSetChanged();
					
					((MetodePembayaran) activity).resetPaylaterButton();
				}

				// The click already runs on the UI thread, so runOnUiThread executes each block at
				// once rather than posting it.
				if (selectedMethodName.equalsIgnoreCase("Virtual Account")) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (bankLayout.getVisibility() == View.GONE) {
								ViewAnimations.expandWithOvershoot(bankLayout);

								RelativeLayout relativeButton = (RelativeLayout) activity
										.findViewById(R.id.layoutBtnPembayaran);
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeButton
										.getLayoutParams();
								// Places the payment button below the opened panel; the rule is
								// added only when the panel was GONE.
								params.addRule(RelativeLayout.BELOW,
										R.id.layoutPilihBank);
							}
						}

					});
				} else if (selectedMethodName.equalsIgnoreCase("Pinjaman Online")) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (paylaterLayout.getVisibility() == View.GONE) {
								ViewAnimations.expandWithOvershoot(paylaterLayout);

								View relativeButton = activity
										.findViewById(R.id.layoutBtnPembayaran);
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeButton
										.getLayoutParams();
								params.addRule(RelativeLayout.BELOW,
										R.id.layoutPilihPaylater);
							}
						}

					});
				}
			}
		});

		return row;
	}

	/**
	 * Caches the row's views in the row tag, so recycled rows skip findViewById.
	 */
	private class PaymentMethodViewHolder {
		RelativeLayout layout;
		RadioButton radioButton;
		TextView nameView;
		TextView descriptionView;
	}
}
