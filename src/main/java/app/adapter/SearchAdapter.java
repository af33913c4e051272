/*
 * Shows a list of payment options in a RecyclerView inside a dialog and narrows it by a search
 * text. filter and resetFilter rebuild the visible list from the snapshot taken in the
 * constructor. Tapping a row passes the option's value to MenuCache.selectMenuItem and then closes
 * the dialog.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dji.koinpay.R;

import app.common.MenuCache;

import payment.bill.model.PaymentOption;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> implements View.OnClickListener {

    public Dialog dialog;
    public List<PaymentOption> items;
    public ArrayList<PaymentOption> allItems;

    public SearchAdapter(Dialog alert, List<PaymentOption> data, Context context) {
        dialog = alert;
        items = data;
        // items keeps the caller's list reference, so filter and resetFilter also change that
        // list. allItems is the snapshot they rebuild from.
        allItems = new ArrayList<PaymentOption>();
        allItems.addAll(data);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //filter
    public void filter(String q) {
        items.clear();
        if (q.isEmpty()) {
            items.addAll(allItems);
        } else {
            q = q.toLowerCase();
            for (PaymentOption item : allItems) {
                if ((item.getLabel().toLowerCase().contains(q)) || (item.getLabel().toLowerCase().contains(q))) {
                    items.add(item);
                }
            }
        }
        // The whole list may have changed, so every row is redrawn rather than single positions.
        notifyDataSetChanged();
    }

    //end filter

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PaymentOption data = items.get(position);

        holder.nameView.setText(data.getLabel());
        // Captures this row's option, so the click uses the item bound here even after the list is
        // filtered again.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuCache.selectMenuItem(data.getValue());
                dialog.dismiss();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View view) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RelativeLayout container;


        public ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.namaPDAM);
            container = (RelativeLayout) view.findViewById(R.id.layoutPDAM);
        }
    }

    /**
     * Has the same effect as filter("").
     */
    public void resetFilter() {
        items.clear();
        items.addAll(allItems);
        notifyDataSetChanged();
    }
}
