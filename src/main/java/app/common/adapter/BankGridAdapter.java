package app.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dji.koinpay.R;

import app.common.AppUtils;
import payment.bill.model.Item;

import java.util.ArrayList;

/**
 * Grid of the bank accounts a deposit is transferred to: logo (the item's logoRes drawable
 * id), account holder, account number and, when the item has one, the transfer fee.
 */
public class BankGridAdapter extends BaseAdapter {
    private final ArrayList<Item> banks = new ArrayList<>();
    private final Context context;

    public BankGridAdapter(Context context, Item[] items) {
        this.context = context;
        // the caller's array can hold empty slots, only filled ones become cells
        for (Item item : items) {
            if (item != null) {
                banks.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return banks.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item bank = banks.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bank_grid, parent, false);
        }

        ((ImageView) convertView.findViewById(R.id.imgBankSetor)).setImageResource(bank.getLogoRes());
        ((TextView) convertView.findViewById(R.id.textNamaRekening)).setText(bank.getName());
        ((TextView) convertView.findViewById(R.id.textNomorRekening)).setText(bank.getCode());

        TextView txtBiaya = (TextView) convertView.findViewById(R.id.textBiayaTransfer);
        if (bank.getFee() == null || bank.getFee().isEmpty()) {
            txtBiaya.setVisibility(View.GONE);
        } else {
            txtBiaya.setText("Biaya transfer Rp " + AppUtils.formatCurrency(bank.getFee()));
            txtBiaya.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
