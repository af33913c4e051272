/*
 * Binds a list of CodeCount entries as rows inside a nested RecyclerView, where getCount supplies
 * an image resource id and getCode the title. The code of the first entry sets the mode for the
 * whole list: "IMAGE_SCROLL" selects the image-only scroll layout with no title, and any other
 * code selects the vertical layout with a titled row.
 */
package app.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dji.koinpay.R;

import payment.bill.model.CodeCount;

import java.util.List;

public class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.ItemViewHolder> {

    private List<CodeCount> items;

    public HomeItemAdapter(boolean isHorizontal, boolean isSearch, List<CodeCount> items) {
        this.items = items;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView titleView;

        ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.imageView = itemView.findViewById(R.id.imageView);

            // Only the text rows show a title
            if (!items.get(0).getCode().equals("IMAGE_SCROLL"))
                this.titleView = itemView.findViewById(R.id.nameTextView);
        }

        @Override
        public void onClick(View view) {
            // Clicks only log the code of the bound entry; getAdapterPosition gives the holder's
            // current position.
            Log.d("RecyclerModel", items.get(getAdapterPosition()).getCode());
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // onCreateViewHolder, the holder constructor and onBindViewHolder all test the same first
        // entry, so titleView is looked up exactly when it is later written.
        if (items.get(0).getCode().equals("IMAGE_SCROLL") ) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.beranda_scroll_image, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vertical, parent, false);
        }

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        CodeCount item = items.get(position);
        // getCount is used here as a drawable resource id, not as a number of items.
        holder.imageView.setImageResource(item.getCount());

        if (!items.get(0).getCode().equals("IMAGE_SCROLL"))
            holder.titleView.setText(item.getCode());
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
