/*
 * Shows a list of VehicleInfo denominations, each row with the denomination, an optional info line
 * and a price button, and keeps one row chosen like a radio group. The chosen position and its
 * RadioButton live in adapter fields that the click listener writes and getView reads back, so the
 * check survives row recycling. Clicking a row's button area starts an inquiry through
 * PaymentActions when the number field holds more than seven characters and the user is logged in,
 * and sends the user to Login otherwise.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dji.koinpay.R;
import com.dji.koinpay.auth.Login;
import com.dji.koinpay.transaction.InquiryTV;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.PaymentState;
import app.common.ProductCatalog;
import app.payment.actions.PaymentActions;
import payment.bill.model.BillProduct;
import payment.bill.model.VehicleInfo;

import java.util.ArrayList;

public class DenominationAdapter2 extends BaseAdapter {
	private final Context context;
    private final ArrayList<VehicleInfo> items; 
    /**
     * The radio of the chosen row as last bound; getView swaps in the current view when rows are
     * recycled.
     */
    private RadioButton selectedButton;
    /**
     * -1 means nothing is chosen; it is also reset to -1 when the number check fails.
     */
    private int selectedPosition = -1;
    private  Activity activity;
    private boolean enabled = false;
    private BillProduct billProduct;
    private TextView numberField;
    
    public DenominationAdapter2(Context context, ArrayList<VehicleInfo> objects, Activity activity, String productName, BillProduct billProduct, TextView numberField, boolean enabled) {
        this.context = context;
        this.items = objects;
        this.activity = activity;
        this.billProduct = billProduct;
        this.numberField = numberField;
        this.enabled = enabled;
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
		VehicleInfo current = items.get(position);
		
		View v = convertView;

        if (v == null) {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against parent without attaching, so the row takes the list's layout
            // params; recycled rows skip this and are only rebound.
            v = inflater.inflate(R.layout.inquiry_pilih_denom_tv, parent, false);        	    
        }
        
        Button btnDnmBeli = (Button) v.findViewById(R.id.btnDnmBeli);
        final RadioButton rdoDnmRadio = (RadioButton) v.findViewById(R.id.rdoDnmRadio);
        TextView product = (TextView) v.findViewById(R.id.textProduct);
        TextView expDate = (TextView) v.findViewById(R.id.textInfo);
        RelativeLayout relativeBtn = (RelativeLayout) v.findViewById(R.id.relativeBtn);
        
        product.setText(current.getDenom());
        product.setHint(current.getDenom());
        
        // getInfo must not return null. A blank value hides the info line.
        if (current.getInfo().trim().isEmpty()) {
        	expDate.setVisibility(View.GONE);
        } else {
        	expDate.setVisibility(View.VISIBLE);
        	expDate.setText(current.getInfo());
        }
        
        // Both branches set the visibility because a recycled row may carry the other state from a
        // previous item.
        if (ProductCatalog.hiddenButtonCodes.contains(current.getCode())) {
            btnDnmBeli.setVisibility(View.GONE);
        	 
        }
        else {
            btnDnmBeli.setVisibility(View.VISIBLE);
            btnDnmBeli.setText(AppUtils.formatCurrency(current.getPrice()));
        }

        // The click target is the whole button area, not the radio. The listener is set again on
        // each bind so it captures the position.
        relativeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unchecks the previous radio only when a different row is clicked; clicking the
				// same row again just rechecks it.
				if (position != selectedPosition && selectedButton != null) {
                    selectedButton.setChecked(false);
				}
				selectedPosition = position;
				selectedButton = rdoDnmRadio;
                selectedButton.setChecked(true);
                
                // For product code 560_561_562 the click only moves the selection; no inquiry and
                // no login redirect follow.
                if (!"560_561_562".equals(billProduct.getProductCode())) {
                    // A number of 7 characters or fewer is rejected: the check and selection are
                    // cleared again and an error dialog is shown.
                    if (numberField.getText().length() > 7) {
                        if (PaymentState.getInstance().isLoggedIn()) {
                            // The item's price is stored as the note on the shared BillProduct
                            // before the inquiry; the cast in the call needs the activity to be an
                            // InquiryTV.
                            billProduct.setNote(items.get(position).getPrice());
                            PaymentActions.inquiryOther(activity, items.get(position).getCode(), numberField.getText().toString(), billProduct, numberField, ((InquiryTV) activity).switchOn, "");
                        } else {
                            activity.startActivity(new Intent(activity, Login.class));
                            activity.finish();
                        }
                    } else {
                        selectedButton.setChecked(false);
                        selectedPosition = -1;
                        new DialogHelper().showExpiryDialog(activity, "NOMOR YANG ANDA MASUKAN SALAH");
                    }
				}
			}
		});

        // Reapplies the stored selection on every bind. A recycled view that showed the chosen row
        // elsewhere is unchecked, and the view now at the chosen position becomes selectedButton,
        // so a later click unchecks the radio that is actually visible.
        if (selectedPosition != position) {
            rdoDnmRadio.setChecked(false);
        } else {
            rdoDnmRadio.setChecked(true);
            if (selectedButton != null && rdoDnmRadio != selectedButton) {
                selectedButton = rdoDnmRadio;
            }
        }
		return v;
	}
	
	/**
	 * Returns -1 when nothing is chosen or after a rejected number.
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}

}
