/*
 * Lists PaymentRecord entries as address rows where only one radio button is checked at a time.
 * The selection lives in two fields, the chosen position and the radio last checked. A row click
 * updates them, and getView reapplies them every time a row view is bound or recycled. Callers
 * read the choice back through getSelectedPosition, which stays -1 until a row is clicked.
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

import payment.bill.model.PaymentRecord;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<PaymentRecord> addresses;
    /**
     * -1 means no row has been chosen yet. Any real list position is 0 or more.
     */
    public int selectedPosition = -1;
    /**
     * Radio button of the row last clicked, or last rebound at the selected position, so the next
     * click can uncheck it.
     */
    public RadioButton selectedRadio;

    public AddressAdapter(Context context, ArrayList<PaymentRecord> addresses, Activity activity) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final PaymentRecord detail = addresses.get(position);

        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.pilih_alamat, parent, false);
        }

        TextView lblProvinsi = (TextView) view.findViewById(R.id.textProvinsi);
        TextView lblKabupaten = (TextView) view.findViewById(R.id.textKabupaten);
        TextView lblKecamatan = (TextView) view.findViewById(R.id.textKecamatan);
        TextView lblDesa = (TextView) view.findViewById(R.id.textDesa);
        RelativeLayout relalAlamat = (RelativeLayout) view.findViewById(R.id.relativeBtn);

        final RadioButton rdoAlamat = (RadioButton) view.findViewById(R.id.rdoPilihAlamat);

        lblProvinsi.setText(detail.getStatus());
        // The reference is upper-cased before the comparison, so "kabupaten" also gets the "KAB "
        // prefix. Any other value gets "KOTA ".
        if (detail.getReference().toUpperCase().equals("KABUPATEN"))
            lblKabupaten.setText("KAB " + detail.getAdminFee());
        else
            lblKabupaten.setText("KOTA " + detail.getAdminFee());
        lblKecamatan.setText("KEC " + detail.getTotal());
        lblDesa.setText("DESA/KEL " + detail.getDate());

        relalAlamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the previously checked radio is unchecked by hand. Other visible rows keep
                // the unchecked state they were given when they were bound.
                if(position != selectedPosition && selectedRadio != null){
                    selectedRadio.setChecked(false);
                }
                selectedPosition = position;
                selectedRadio = rdoAlamat;

                selectedRadio.setChecked(true);
            }
        });

        // Row views are reused across positions, so every bind sets the radio explicitly. Without
        // this, a recycled view would keep the check from the row it showed before.
        if(selectedPosition != position) {
            rdoAlamat.setChecked(false);
        } else {
            rdoAlamat.setChecked(true);
            // A recycled view now showing the selected position takes over as selectedRadio, so a
            // later click unchecks the radio that is actually on screen.
            if(selectedRadio != null && rdoAlamat != selectedRadio){
                selectedRadio = rdoAlamat;
            }
        }

        return view;
    }
}
