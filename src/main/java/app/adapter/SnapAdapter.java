/*
 * Feeds an outer RecyclerView with SnapItem sections, each holding its own inner RecyclerView of
 * CodeCount entries shown by HomeItemAdapter. The section's Gravity value picks the row layout
 * through getItemViewType, and the inner orientation and snap behavior in onBindViewHolder. The
 * adapter also listens for GravitySnapHelper snaps and only logs them.
 */
package app.adapter;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dji.koinpay.R;
import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import app.common.SnapItem;

import java.util.ArrayList;

public class SnapAdapter extends RecyclerView.Adapter<SnapViewHolder> implements GravitySnapHelper.SnapListener {

    /**
     * Filled only through addItem.
     */
    private ArrayList<SnapItem> items = new ArrayList<>();

    /**
     * Asks the parent not to intercept touches, so a nested vertical list can scroll inside the
     * outer one; returning false lets the event reach the list's normal handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types 1 and 2 both get the adapter_snap layout below; only type 0 differs.
        switch (items.get(position).getType()) {
            // vertical snap type
            case Gravity.CENTER_VERTICAL:
            case Gravity.TOP:
            case Gravity.BOTTOM:

                return 0;

            case Gravity.NO_GRAVITY:

                return 2;

            default:

                return 1;
        }
    }

    /**
     * Appends without a notify call, so the list shows new items only after a later notify or a
     * fresh binding.
     */
    public void addItem(SnapItem item) {
        items.add(item);
    }

    @Override
    public void onSnap(int position) {
        Log.d("Snapped: ", position + "");
    }

    @Override
    public SnapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == 0)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_snap_vertical, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_snap, parent, false);

        if (viewType == 0)
            view.findViewById(R.id.recyclerView).setOnTouchListener(touchListener);

        return new SnapViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SnapViewHolder holder, int position) {
        SnapItem item = items.get(position);

        if (item.getType() == Gravity.START || item.getType() == Gravity.END) {
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The fling listener must be cleared first: a recycled holder may still carry a snap
            // helper, and attaching another while one is set throws IllegalStateException.
            holder.recyclerView.setOnFlingListener(null);
            new GravitySnapHelper(item.getType(), false, this).attachToRecyclerView(holder.recyclerView);
        } else if (item.getType() == Gravity.CENTER_HORIZONTAL || item.getType() == Gravity.CENTER_VERTICAL) {
            // CENTER_HORIZONTAL scrolls horizontally and CENTER_VERTICAL vertically, both centered
            // by a plain LinearSnapHelper.
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext(), item.getType() == Gravity.CENTER_HORIZONTAL ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
            holder.recyclerView.setOnFlingListener(null);
            new LinearSnapHelper().attachToRecyclerView(holder.recyclerView);
        } else if (item.getType() == Gravity.CENTER) {
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerView.setOnFlingListener(null);
            new GravityPagerSnapHelper(Gravity.START).attachToRecyclerView(holder.recyclerView);
        } else {
            // TOP, BOTTOM and any other value use a vertical list with GravitySnapHelper on that
            // gravity.
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext()));
            holder.recyclerView.setOnFlingListener(null);
            new GravitySnapHelper(item.getType()).attachToRecyclerView(holder.recyclerView);
        }

        boolean isHorizontal = item.getType() == Gravity.START || item.getType() == Gravity.END || item.getType() == Gravity.CENTER_HORIZONTAL;
        boolean isSearch = item.getType() == Gravity.CENTER;

        // A new inner adapter is made on every bind, so a recycled holder never shows the previous
        // section's entries.
        holder.recyclerView.setAdapter(new HomeItemAdapter(isHorizontal, isSearch, item.getItems()));
    }
}
