/*
 * Lists insurance products as tappable rows. On a tap it checks that row's radio, records the
 * choice through MenuCache and opens the insurance payment screen for it through Navigator. The
 * whole row layout is the click target. getView inflates a row or reuses one, keeps a holder in
 * the row's tag and binds the label and value. selectedPosition and selectedRadio let a tap
 * uncheck the radio of the previous choice.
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

import com.dji.koinpay.R;

import app.common.Navigator;
import app.common.MenuCache;
import payment.bill.model.PaymentOption;

import java.util.ArrayList;

public class InsuranceAdapter extends BaseAdapter {
    private final ArrayList<PaymentOption> insurances;
    private final Context context;
    /**
     * Passed to Navigator when a row is tapped, so that the payment screen opens from this
     * activity.
     */
    private Activity activity;

    private int selectedPosition=-1;
    private RadioButton selectedRadio;

    public InsuranceAdapter(Context context, ArrayList<PaymentOption> insurances, Activity activity) {
        this.context = context;
        this.insurances = insurances;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return insurances.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return insurances.get(position);
    }

    public class InsuranceViewHolder {
        private RelativeLayout layout;
        private RadioButton radioButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View rowView;
        InsuranceViewHolder viewHolder;
        PaymentOption option = insurances.get(position);

        if (convertView == null) {
            // cek apakah viewnya baru pertama kali dibuat atau ngambil dari bak sampah
            rowView = LayoutInflater.from(context).inflate(R.layout.inquiry_pilih_asuransi, null);

            viewHolder = new InsuranceViewHolder();
            viewHolder.radioButton = (RadioButton) rowView.findViewById(R.id.rdoPlhRadio);
            viewHolder.layout = (RelativeLayout) rowView.findViewById(R.id.relLayoutPilih);
            rowView.setTag(viewHolder);
        } else {
            // Load nilai-nilai baris sebelumnya agar tidak perlu di load lagi
            rowView = convertView;
            viewHolder = (InsuranceViewHolder) rowView.getTag();
        }
        // The radio shows the option's label, and its hint carries the option's value.
        viewHolder.radioButton.setText(option.getLabel());
        viewHolder.radioButton.setHint(option.getValue());

        // A final copy of the holder lets the listener reach this row's radio, because viewHolder
        // itself is not final.
        final InsuranceViewHolder rowHolder = viewHolder;
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            //Set onlickListener for the layout
            public void onClick(View v) {
                // The previously chosen radio is unchecked only when a different position is
                // tapped.
                if( position != selectedPosition && selectedRadio != null ){
                    selectedRadio.setChecked( false );
                }

                selectedPosition = position;
                selectedRadio = rowHolder.radioButton;
                selectedRadio.setChecked( true );

                MenuCache.selectMenuItem( MenuCache.getMenuItemKey( position ) );

                // The same MenuCache key for the position is used both to select the item and to
                // open the payment screen.
                Navigator.openInsurancePayment(activity, MenuCache.getMenuItemKey( position ));
            }
        });

        return rowView;
    }
}
