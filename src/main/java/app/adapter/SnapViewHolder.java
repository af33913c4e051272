/*
 * Holds the inner RecyclerView that SnapAdapter configures and fills on each bind.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dji.koinpay.R;

public class SnapViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView recyclerView;

    public SnapViewHolder(View v) {
        super(v);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
    }
}
