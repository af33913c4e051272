/*
 * Shows a PaymentBill's items as label and value rows, one row per entry of getItems().
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dji.koinpay.R;

import payment.bill.model.PaymentBill;

public class InquiryDetailAdapter extends BaseAdapter {

    public final Context context;
    public final PaymentBill inquiry;

    public InquiryDetailAdapter(Context context, PaymentBill inquiry) {
        this.context = context;
        this.inquiry = inquiry;
    }

    @Override
    public int getCount() {
        return inquiry.getItems().length;
    }

    @Override
    public Object getItem(int position) {
        return inquiry.getItems()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DetailHolder detailHolder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call, so a passed-in view is never reused. Each row's
        // text therefore comes only from the item at this position.
        view = inflater.inflate(R.layout.inquiry_konfirm_detil, null);

        detailHolder = new DetailHolder();
        detailHolder.nameView = (TextView) view.findViewById(R.id.lblInqDtlName);
        detailHolder.nameView.setText(inquiry.getItems()[position].getLabel());

        detailHolder.valueView = (TextView) view.findViewById(R.id.lblInqDtlValue);
        // Formatted items get an "Rp. " prefix, so a display value of 150.000 shows as "Rp.
        // 150.000". Other items show the value as it is.
        if (inquiry.getItems()[position].isFormatted())
            detailHolder.valueView.setText("Rp. " + inquiry.getItems()[position].getDisplayValue());
        else
            detailHolder.valueView.setText(inquiry.getItems()[position].getDisplayValue());

        view.setTag(detailHolder);

        return view;
    }

    public class DetailHolder {
        public TextView nameView;
        public TextView valueView;
    }
}
