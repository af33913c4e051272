/*
 * Shows voucher products with name, price and description, and tracks one selected row. No holder
 * is stored: every getView looks up the child views again with findViewById and inflates only when
 * no view is recycled. Tapping a row's clickable area checks its radio, unchecks the previous one
 * and selects that position's biller item in MenuCache. getView re-derives the check state from
 * selectedPosition.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dji.koinpay.R;

import app.common.AppUtils;
import app.common.MenuCache;
import payment.bill.model.CustomerProfile;

import java.util.ArrayList;

public class VoucherAdapter extends BaseAdapter {
    private final ArrayList<CustomerProfile> vouchers;
    private final Context context;

    private int selectedPosition=-1;
    private RadioButton selectedRadio;

    public VoucherAdapter(Context context, ArrayList<CustomerProfile> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
    }

    @Override
    public int getCount() {
        return vouchers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return vouchers.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // dapatkan frame
        CustomerProfile voucher = vouchers.get(position);

        // cek apakah viewnya baru pertama kali dibuat atau ngambil dari bak sampah
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row, which the list attaches itself.
            convertView = inflater.inflate(R.layout.inquiry_pilih_denom_tv, parent, false);
        }

        // Set data into the view.
        TextView txtProduct = (TextView) convertView.findViewById(R.id.textProduct);
        txtProduct.setText(voucher.getProductName());

        Button priceButton = (Button) convertView.findViewById(R.id.btnDnmBeli);
        // Here the formatted price gets the Rp. prefix and a space.
        priceButton.setText("Rp. " + AppUtils.formatCurrency(voucher.getPrice()));

        TextView txtInfo = (TextView) convertView.findViewById(R.id.textInfo);
        txtInfo.setText(voucher.getDenom());

        // Final so that the click listener captures this row's radio.
        final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.rdoDnmRadio);

        RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeBtn);

        // The relativeBtn area takes the tap; the radio is checked from here.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if( position != selectedPosition && selectedRadio != null ){
                    selectedRadio.setChecked( false );
                }

                selectedPosition = position;
                selectedRadio = radioButton;
                selectedRadio.setChecked( true );

                // Uses the biller key and selection calls of MenuCache, not the menu-item ones.
                MenuCache.selectBillerItem( MenuCache.getBillerItemKey( position ) );
            }
        });

        // The check state is re-applied on every bind because a recycled row may have been checked
        // for another position.
        if( selectedPosition != position ){
            radioButton.setChecked( false );
        } else {
            radioButton.setChecked( true );
            // This keeps selectedRadio on the widget showing the selected row, so the next tap
            // unchecks the visible radio.
            if( selectedRadio!=null && radioButton != selectedRadio ) {
                selectedRadio = radioButton;
            }
        }

        return convertView;
    }
}
