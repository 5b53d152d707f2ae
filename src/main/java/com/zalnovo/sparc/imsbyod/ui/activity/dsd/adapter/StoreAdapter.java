/*
 * Shows the store locations read from the database as swipeable rows, binding each one through
 * StoreViewHolder, with a swipe revealing a delete action. The list is loaded once in the
 * constructor. A delete removes the store from both the database and the in-memory list, while any
 * other click in a row is forwarded to the AdapterView listener.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.dsd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.database.DSDStoreDBHelper;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;

import java.util.ArrayList;
import java.util.List;

/**
 * The Adapter for the store locator list to update the view for each StoreLocation in the DB.
 */
public class StoreAdapter extends RecyclerSwipeAdapter<StoreViewHolder> implements StoreViewHolder.RecyclerItemClickListener {

    private final Context             mAppContext;
    private final LayoutInflater      mLayoutInflater;
    private       AdapterView.OnItemClickListener mItemClickListener;
    /**
     * Mirror of the database rows, filled only by populate; positions in it are the adapter
     * positions.
     */
    private final List<StoreLocation> stores = new ArrayList<>();
    private final DSDCheckInUtility mDSDCheckInUtility;


    public StoreAdapter(Context context, AdapterView.OnItemClickListener listener) {
        this.mAppContext = context.getApplicationContext();
        this.mItemClickListener = listener;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mDSDCheckInUtility = IMSBYODAppliction.getInstance().getDSDCheckInUtility();
        populate();
    }

    /**
     * Grab any StoreLocations that are stored in the DB.
     */
    private void populate() {
        stores.clear();
        stores.addAll(DSDStoreDBHelper.fromContext(mAppContext).getStoreLocations());
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.listitem_dsd_storelocator_row, parent, false);
        return new StoreViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        StoreLocation store = stores.get(position);
        holder.populate(store, mDSDCheckInUtility);

        // Lets the swipe library's item manager track this row's open or closed state by position.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    @Override
    public void onItemClick(StoreViewHolder holder, View v, int position) {
        // A row already removed, or not yet laid out, has no position and is ignored.
        if (position == RecyclerView.NO_POSITION) return;
        switch (v.getId()) {
            case R.id.delete:
                // The store is read before it is removed so its number can delete the database
                // row. The list entry is then removed at the same position, and notifyItemRemoved
                // takes it out of the view after all swiped rows are closed.
                mItemManger.removeShownLayouts(holder.swipeLayout);
                StoreLocation loc = stores.get(position);
                DSDStoreDBHelper.fromContext(mAppContext).deleteStoreLocation(loc.getStoreNumber());
                stores.remove(position);
                mItemManger.closeAllItems();
                notifyItemRemoved(position);
                break;
            default:
                if (mItemClickListener != null) {
                    // There is no AdapterView here, so the parent is null and the position doubles
                    // as the id; a click on row 3 arrives as position 3, id 3.
                    mItemClickListener.onItemClick(null, v, position, position);
                }
                break;
        }

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public StoreLocation getItem(int position) {
        // Returns null instead of throwing for an index outside 0..size-1, such as NO_POSITION
        // (-1).
        return (position < 0 || position >= stores.size()) ? null : stores.get(position);
    }

    // Swipe Layout ID
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, the one StoreViewHolder looks up.
        return R.id.swipe;
    }
}
