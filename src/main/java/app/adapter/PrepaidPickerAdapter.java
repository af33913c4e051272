/*
 * Shows CustomerProfile entries as radio rows with the product name, a price prefixed "Rp." and
 * the denomination, and allows one choice at a time. The chosen position and radio are kept in
 * adapter fields. Each click also hands the position to MenuCache, which selects the biller item
 * under the key for that position, so list positions are used directly as MenuCache positions.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dji.koinpay.R;

import app.common.AppUtils;
import app.common.MenuCache;
import payment.bill.model.CustomerProfile;

import java.util.ArrayList;

public class PrepaidPickerAdapter extends BaseAdapter {
	private final Context context;
    private final ArrayList<CustomerProfile> items; 
    private RadioButton selectedButton;
    /**
     * -1 until the first click.
     */
    private int selectedPosition = -1;
    
    public PrepaidPickerAdapter(Context context, ArrayList<CustomerProfile> items) {
        this.context = context;
        this.items = items;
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
		CustomerProfile current = items.get(position);
		PrepaidViewHolder holder;

        if(convertView==null) {        	
        	LayoutInflater inflater = LayoutInflater.from(context);            
            row = inflater.inflate(R.layout.inquiry_pilih_prabayar, null);
            holder = new PrepaidViewHolder();
            holder.radioButton = (RadioButton) row.findViewById(R.id.rdoInqRadio);
            holder.priceView = (TextView) row.findViewById(R.id.lblInqHarga);
            holder.infoView = (TextView) row.findViewById(R.id.lblInqInfo);
            
            row.setTag(holder);
        } else {        	
            holder = (PrepaidViewHolder) row.getTag();
        }
        holder.radioButton.setText(current.getProductName());
        holder.priceView.setText("Rp."+ AppUtils.formatCurrency(current.getPrice()));
        holder.infoView.setText(current.getDenom());
        
        // The listener sits on the radio itself, which checks itself on click; the handler only
        // unchecks the previous radio, records the new one and updates MenuCache.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (position != selectedPosition && selectedButton != null) {
                    selectedButton.setChecked(false);
				}
				selectedPosition = position;
				selectedButton = (RadioButton)v;
				
				MenuCache.selectBillerItem(MenuCache.getBillerItemKey(selectedPosition));
			}
		});
        
        // Selection is reapplied on every bind because rows are recycled. The view bound to the
        // chosen position replaces selectedButton, so a later click unchecks the visible radio.
        if (selectedPosition != position) {
            holder.radioButton.setChecked(false);
        } else {
        	holder.radioButton.setChecked(true);
            if (selectedButton != null && holder.radioButton != selectedButton) {
            	selectedButton = holder.radioButton;
            }
        }
		return row;
	}
	
	/**
     * A ViewHolder record for each list item
     */
    private class PrepaidViewHolder {
        RadioButton radioButton;
        TextView priceView;
        TextView infoView;        
    }

}
