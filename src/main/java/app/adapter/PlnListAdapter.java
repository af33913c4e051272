package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.dji.koinpay.R;

import app.common.Navigator;
import app.common.MenuCache;

import payment.bill.model.PaymentOption;

import java.util.ArrayList;

/*
 * Custom adapter to populate the listview with radio button options in it.
 */
public class PlnListAdapter extends BaseAdapter {

    /**
     * Position -1 means no row is selected; list positions start at 0, so no row matches it.
     */
    private Activity activity;
    private final Context context;
    private final ArrayList<PaymentOption> items;
    private int selectedPosition = -1;
    private RadioButton selectedButton;

    /**
     * Constructor
     *
     * @param context  - Context
     * @param items    - List of items to be popuplated.
     * @param activity - Activity context
     */
    public PlnListAdapter(Context context, ArrayList<PaymentOption> items, Activity activity) {
        this.context = context;
        this.items = items;
        this.activity = activity;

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
    public View getView(final int position, View view, ViewGroup parent) {
        PaymentOption option = items.get(position);
        PlnHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.inquiry_pilih_pln, null);
            holder = new PlnHolder();
            holder.radio = (RadioButton) view.findViewById(R.id.rdoPlhRadio);

            view.setTag(holder);
        } else holder = (PlnHolder) view.getTag();
        holder.radio.setText(option.getLabel());
        holder.radio.setHint(option.getValue());

        // The listener is set again on every bind so that a recycled view's captured position is
        // the row it now shows.
        holder.radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rows are separate RadioButtons rather than one RadioGroup, so tapping a
                // different row unchecks the previous one by hand to keep a single choice.
                if (position != selectedPosition && selectedButton != null) selectedButton.setChecked(false);
                selectedPosition = position;
                selectedButton = (RadioButton) v;

                // The menu key is looked up by list position, so this relies on the items being in
                // the same order as MenuCache's menu items.
                MenuCache.selectMenuItem(MenuCache.getMenuItemKey(position));
                //jika jenis PLN prabayar
                if (MenuCache.getMenuItemKey(position).equals("100302")) {
                    Navigator.openPrepaidPln(activity, null);
                }
                //jika jenis PLN Pascabayar
                else if (MenuCache.getMenuItemKey(position).equals("100301")) {
                    Navigator.openPlnPostpaidInquiry(activity, null);
                    //jika jenis PLN NONTagihan
                } else if (MenuCache.getMenuItemKey(position).equals("100311")) {
                    Navigator.openPlnNonTaglisInquiry(activity, null);
                }
            }
        });


        // A recycled view keeps the checked state of the row it showed before, so the state is set
        // again on every bind.
        if (selectedPosition != position) {
            holder.radio.setChecked(false);
        } else {
            holder.radio.setChecked(true);
            // If the selected row is now drawn by another view, selectedButton follows it so a
            // later tap unchecks the visible button.
            if (selectedButton != null && holder.radio != selectedButton) selectedButton = holder.radio;
        }

        return view;
    }

    /*
     * Holder class of the radio button with text.
     */
    private class PlnHolder {
        RadioButton radio;
    }
}
