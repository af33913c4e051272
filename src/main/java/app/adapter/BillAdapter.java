/*
 * Lists payment options as radio rows with a logo and keeps one tracked selection across the
 * list's recycled row views. The constructor reorders the caller's list in place. Options whose
 * value is in a fixed code list go ahead of the rest, the rest are sorted by label, and then
 * selected options are pulled to the top. getView builds or reuses a row and, when a row is first
 * inflated, seeds the selection from the option's selected flag. On a click it unchecks the
 * previously tracked radio and reports the position through MenuCache. selectedPosition and
 * selectedRadio are the shared state that both the click handler and getView read.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dji.koinpay.R;

import app.common.MenuCache;
import payment.bill.model.PaymentOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BillAdapter extends BaseAdapter {
    private final ArrayList<PaymentOption> bills;
    private final Context context;

    private int selectedPosition=-1;
    private RadioButton selectedRadio;

    public BillAdapter(Context context, ArrayList<PaymentOption> bills) {
        this.context = context;

        Collections.sort( bills, new Comparator<PaymentOption>() {
            public int compare(PaymentOption o1, PaymentOption o2) {
                int result = 0;
                String finance = ",206111,204111,212301,212111,212121,201111,212191,212201,212211,212221,212241,212251,212261," +
                        "212271,212341,208021,212311,212321,212331,212161,";
                // Wrapping the value in commas means only a whole entry matches. For example,
                // 20611 would not match inside ,206111, because the character after it is a digit,
                // not a comma.
                boolean first = finance.contains("," + o1.getValue() + ",");
                boolean second = finance.contains("," + o2.getValue() + ",");
                if( first || second ){
                    // These keep their own order, ahead of the others
                    result = Boolean.compare( second, first );
                } else {
                    // Neither option is listed, so they are ordered by String.compareTo on the
                    // label, which is case-sensitive: uppercase labels sort before lowercase ones.
                    result = o1.getLabel().compareTo( o2.getLabel() );
                }

                return result;
            }
        });

        // Mugari paling atas langsung yang sudah dipilih
        for( int a=0; a < bills.size(); ++a ){
            if( bills.get( a ).isSelected() ){
                // The option is inserted at the front, and then its shifted original at a + 1 is
                // removed, so the loop goes on with the next original element. With [A, B*, C, D*]
                // the result is [D, B, A, C], so a later selected option ends up above an earlier
                // one.
                bills.add( 0, bills.get( a ) );
                bills.remove( a + 1 );
            }
        }

        // The field holds the caller's own list, now reordered, so positions passed to getItem and
        // MenuCache refer to this new order.
        this.bills = bills;
    }

    public class BillViewHolder {
        private ImageView logo;
        private RadioButton radioButton;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // dapatkan frame
        PaymentOption option = bills.get(position);

        // persiapan ngeset dan ngehold object
        BillViewHolder viewHolder;

        // cek apakah viewnya baru pertama kali dibuat atau ngambil dari bak sampah
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.inquiry_pilih_tagihan, null);

            viewHolder = new BillViewHolder();
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.imgInqProductLogo);
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.rdoInqRadio);
            viewHolder.radioButton.setChecked(option.isSelected());
            if (option.isSelected()) {
                // Only a freshly inflated row seeds the selection from the model; reused rows rely
                // on selectedPosition alone.
                BillAdapter.this.selectedPosition = position;
                selectedRadio = viewHolder.radioButton;
            }

            convertView.setTag(viewHolder);
        } else {
            // Load nilai-nilai baris sebelumnya agar tidak perlu di load lagi
            viewHolder = (BillViewHolder) convertView.getTag();
        }
        viewHolder.logo.setImageResource(option.getIconRes());
        viewHolder.radioButton.setText(option.getLabel());
        viewHolder.radioButton.setHint(option.getValue());

        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The previous radio is unchecked only when a different row is clicked; clicking
                // the same row again just records it again.
                if( position != selectedPosition && selectedRadio != null ){
                    selectedRadio.setChecked( false );
                }

                selectedPosition = position;
                selectedRadio = (RadioButton)v;

                MenuCache.selectMenuItem( MenuCache.getMenuItemKey( position ) );
            }
        });

        // A recycled view may have shown another position, so every bind resets the check state
        // from selectedPosition instead of keeping what the view showed before.
        if( selectedPosition != position ){
            viewHolder.radioButton.setChecked( false );
        } else {
            viewHolder.radioButton.clearFocus();
            viewHolder.radioButton.setChecked( true );
            // This keeps selectedRadio on the widget now showing the selected row, so the next
            // click unchecks the visible radio. It stays null until a click or a freshly inflated
            // selected row sets it.
            if( selectedRadio!=null && viewHolder.radioButton != selectedRadio ){
                selectedRadio=viewHolder.radioButton;
            }
        }

        return convertView;
    }
}
