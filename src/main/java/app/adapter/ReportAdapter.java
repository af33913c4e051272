/*
 * Lists ReceiptData entries as report rows with a logo, time, name, amounts and title, and
 * reprints a receipt when a row is tapped. The constructor sorts the given list in place, so the
 * caller's list changes order too.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.koinpay.R;

import app.payment.actions.PaymentActions;
import payment.bill.model.ReceiptData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReportAdapter extends BaseAdapter {
    private final ArrayList<ReceiptData> items;
    private final Activity activity;
    
    public ReportAdapter(Activity activity, ArrayList<ReceiptData> objects) {
        this.activity = activity;
    	this.items = objects;
    	
        // Sort items by count
        Collections.sort(items, new Comparator<ReceiptData>(){
            // Sorts ascending by getCount by subtracting the counts; equal counts keep their order
            // because Collections.sort is stable.
            public int compare(ReceiptData l1, ReceiptData l2) {
                return l1.getCount()- l2.getCount();
            }});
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
        final ReceiptData item = items.get(position);
        View view = convertView;
        
        if (view == null) {
        	// Inflated with no parent, so the root layout params from the XML are not applied;
        	// recycled views are only rebound.
        	view = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.reporting_detail, null);               
        }
        
        ImageView image = (ImageView) view.findViewById(R.id.imgRptProductLogo);
        TextView timeReport = (TextView) view.findViewById(R.id.lblRptTime);
        TextView productName = (TextView) view.findViewById(R.id.lblRptProductName);
        TextView amount = (TextView) view.findViewById(R.id.lblRptAmount);
        TextView nama = (TextView) view.findViewById(R.id.lblRptNama);
        TextView idPel = (TextView) view.findViewById(R.id.lblRptIdpel);

        // getCode is used as a drawable resource id.
        image.setImageResource(item.getCode());
        timeReport.setText(item.getDate());
        
        // Names over 24 characters are cut to 24 with no ellipsis. Titles over 20 are cut to 20
        // and get "...", so a 26-character title shows as its first 20 characters plus "...".
        if (item.getName().length() > 24) {
        	 productName.setText(item.getName().substring(0, 24));
        } else {
        	 productName.setText(item.getName());
        }
        amount.setText(item.getMessage());
        nama.setText(item.getAmount());
        
        if (item.getTitle().length() > 20) {
        	idPel.setText(item.getTitle().substring(0, 20) + "...");
        } else {
        	idPel.setText(item.getTitle());
        }
       
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The full title is passed, not the shortened text shown in the row.
                PaymentActions.reprintReceipt(activity, item.getTitle(), item.getMessage(), item.getDate(), item.getDescription(), item.getName());
			}
		});

        return view;
    }
}
