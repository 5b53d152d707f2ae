/*
 * Shows a list of pending picks as rows, each with product name, UPC, pick quantity and bin
 * quantity text plus work and remove buttons. Each pick becomes a string map that SimpleAdapter
 * binds by key to the row's text views. The caller's pick list stays the source of truth: after
 * changing it, the caller calls notifyDataSetChanged, which rebuilds the maps in place. Button
 * taps go to a settable listener together with that row's pick.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.picks.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicks;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinItemArrayAdapter extends SimpleAdapter {

    /**
     * Receives the pick of the row whose button was tapped; it is set through
     * setBinItemArrayClickListener.
     */
    public interface BinItemArrayClickListener {
        public void onWorkPickClicked(PendingPicks pick);
        public void onRemovePickClicked(PendingPicks pick);
    }

    /**
     * Keys and view ids pair up by position, so the value under the first key goes into the first
     * id's view, and so on; both arrays must keep the same order and length.
     */
    private static final String[] arrayItemName = { "name", "number", "pick_quantity", "bin_quantity" };
    private static final int[] arrayIdName = { R.id.tv_product_name , R.id.tv_upc, R.id.tv_pick_qty, R.id.tv_bin_qty };

    private BinItemArrayClickListener mBinItemArrayClickListener;

    /**
     * The same list instance is handed to SimpleAdapter, so refilling it here changes what the
     * superclass renders without replacing its reference.
     */
    private final List<Map<String, String>> mBackingList;
    /**
     * The caller's list is kept as passed; row positions index into it and into mBackingList in
     * step.
     */
    private final List<PendingPicks> mList;

    // Application context, used for the login session lookup
    private final Context mAppContext;


    /**
     * Private so the map list is always built from the pick list passed alongside it.
     */
    private BinItemArrayAdapter(Activity context, List<Map<String, String>> mapList, List<PendingPicks> list) {
        super(context, mapList, R.layout.listitem_picks_bins_detail_row, arrayItemName, arrayIdName);
        this.mAppContext = context.getApplicationContext();
        this.mBackingList = mapList;
        this.mList = list;
    }

    public BinItemArrayAdapter(Activity context, List<PendingPicks> list) {
        this(context, buildItemMapList(list), list);
    }

    /**
     * Build a mapList (used to render list items)
     * from a list of pending picks
     * @param list
     * @return
     */
    private static List<Map<String, String>> buildItemMapList(List<PendingPicks> list) {
        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        for(final PendingPicks item : list) {
            mapList.add(createItemMap(item));
        }
        return mapList;
    }

    /**
     * This is the values for each row
     * @param item
     * @return
     */
    private static Map<String, String> createItemMap(PendingPicks item) {
        Map<String, String> itemMap = new HashMap<String, String>();
        itemMap.put("name", item.getItemName());
        // For example, a GTIN of 12345 and a pick quantity of 3 give the texts "UPC#: 12345" and
        // "Pick Qty: 3"; the bin text is filled from the suggested pick quantity.
        itemMap.put("number", "UPC#: " + item.getGTIN());
        itemMap.put("pick_quantity", "Pick Qty: " + item.getPickQty());
        itemMap.put("bin_quantity", "Bin Qty: " + item.getSuggestedPickQty());

        return itemMap;
    }

    public void setBinItemArrayClickListener(BinItemArrayClickListener binItemArrayClickListener) {
        mBinItemArrayClickListener = binItemArrayClickListener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds every map from mList before the superclass notifies observers, so added,
        // removed or changed picks show up; clearing and refilling keeps the reference
        // SimpleAdapter holds.
        this.mBackingList.clear();
        this.mBackingList.addAll(buildItemMapList(mList));
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Captured as final for the click handlers; positions match across both lists because the
        // maps were built in mList's order.
        final PendingPicks pick = mList.get(position);

        // Setup the work pick button
        View workPick = view.findViewById(R.id.btn_work_pick);
        // Listeners are set on every call, since a recycled row view would otherwise keep the
        // handler and pick of the row it last showed.
        workPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before a listener is set are ignored.
                if (mBinItemArrayClickListener != null) {
                    mBinItemArrayClickListener.onWorkPickClicked(pick);
                }
            }
        });

        // Setup the remove pick button
        View removePick = view.findViewById(R.id.btn_remove_pick);
        removePick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBinItemArrayClickListener != null) {
                    mBinItemArrayClickListener.onRemovePickClicked(pick);
                }
            }
        });

        // Disable button if READ_ONLY
        LoginSessionSingleton.getInstance(mAppContext).diableIfReadOnly(workPick, removePick);

        return view;
    }

}
