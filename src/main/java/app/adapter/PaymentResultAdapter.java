/*
 * Renders OrderItem label and value pairs as a fixed-width receipt in a monospace typeface. The
 * constructor measures the longest label once. getView pads every label to that length and gives
 * the value the rest of a 30-character line, so the values line up in one column. Rows with an
 * empty label become bold lines laid out on a 32-character width.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dji.koinpay.R;

import app.common.AppUtils;
import payment.bill.model.OrderItem;

import java.util.ArrayList;

public class PaymentResultAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<OrderItem> items; 
    private int maxLabelLength = 0;
    private int valueWidth = 0;
    
    public PaymentResultAdapter(Context context, ArrayList<OrderItem> objects) {
        this.context = context;
        for (int i = 0; i < objects.size(); i++) {
        	// Check the longest string
        	int labelLength = objects.get(i).getLabel().length();
        	if (labelLength > maxLabelLength) maxLabelLength = labelLength;        	
        }
        
        // Example: a longest label of 12 leaves a value width of 18; a label longer than 30 makes
        // it zero or negative.
        valueWidth = 30 - maxLabelLength;
        this.items = objects;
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

        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        if (v == null) {
        	LayoutInflater inflater = LayoutInflater.from(context);            
            v = inflater.inflate(R.layout.payment_row_result, null);        	    
        }

        OrderItem current = items.get(position);
        
        // Set on every bind so that recycled views are reset as well.
        v.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        TextView resultLabel = (TextView) v.findViewById(R.id.lblPayLabel);
        TextView resultValue = (TextView) v.findViewById(R.id.lblPayValue);

        resultLabel.setTypeface(AppUtils.getSaxMonoTypeface(context));
        // Bold comes from the item flag; the "*B*" marker itself is stripped from the text below.
        if (current.isBold())
            resultValue.setTypeface(AppUtils.getSaxMonoTypeface(context), Typeface.BOLD);
        else
            resultValue.setTypeface(AppUtils.getSaxMonoTypeface(context));

        resultLabel.setText(AppUtils.padRight(current.getLabel(), ' ', maxLabelLength));
        String resultString = current.getValue().trim();
        resultString = resultString.replace("*B*", "");
        int resultStringLength = resultString.length();

        resultLabel.setVisibility(View.VISIBLE);

        // Empty label: the label is hidden and the value is always bold. A value over 32
        // characters goes through insertSeparator with width 32, and a shorter one is centered to
        // 32 by padCenter.
        if (current.getLabel().isEmpty()) {
            resultLabel.setVisibility(View.GONE);
            resultValue.setTypeface(AppUtils.getSaxMonoTypeface(context), Typeface.BOLD);
            if (resultStringLength > 32) {
                resultValue.setText(AppUtils.insertSeparator(resultString, "\n", 32));
            } else {
                resultValue.setText(AppUtils.padCenter(resultString, ' ', 32));
            }
        } else {
            // Example: with valueWidth 18, a 25-character value goes through insertSeparator with
            // width 18, while a 15-character one is shown as is.
            if (resultStringLength > valueWidth) {
                resultValue.setText(AppUtils.insertSeparator(resultString, "\n", valueWidth));
            } else {
                resultValue.setText(resultString);
            }
        }

        return v;
    }
}
