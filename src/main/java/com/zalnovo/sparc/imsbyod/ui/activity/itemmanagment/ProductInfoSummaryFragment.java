/*
 * Shows a sectioned history for one item: on-hand, shelf capacity, sales and deliveries. When the
 * arguments carry an item number, onCreateView registers this fragment as the receiver for the
 * general-history action and starts ItemsService. onServiceSuccess stores the returned
 * GeneralHistory, and buildAdapter flattens its four lists into one row list, recording where each
 * section header sits for PISummaryAdapter. With no arguments, a failed request or a null payload,
 * the empty view is used instead.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.GeneralHistory;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.LastDataInfo;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.items.ItemsService;
import com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.adapter.PISummaryAdapter;
import com.zalnovo.sparc.imsbyod.ui.fragment.BaseListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductInfoSummaryFragment extends BaseListFragment implements
        BaseBroadcastReceiver.BaseBroadcastReceiverResponse {

    /**
     * Positions in the section order built by buildAdapter (0 on-hand, 1 shelf, 2 sale, 3
     * delivery); position 0 has no constant and takes the final else branch for its column
     * headings.
     */
    private static final int LASTSHELF = 1;
    private static final int LASTSALE = 2;
    private static final int LASTDELIVERY = 3;

    /**
     * Prefixed with the class name so the argument key is tied to this fragment.
     */
    public static final String KEY_ARGS_ITEM_NUMBER = ProductInfoSummaryFragment.class.getName() + "_Item_Number";

    private BaseBroadcastReceiver mGeneralHistoryReceiver;

    private TextView mEmptyList;

    private String mItemNumber;

    private GeneralHistory mGeneralHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_item_details_summary, container, false);
        mEmptyList = (TextView) v.findViewById(R.id.empty_list_view);

        mGeneralHistoryReceiver = new BaseBroadcastReceiver(this);
        addBroadcastReciever(mGeneralHistoryReceiver, ItemsService.ACTION.GET_GENERAL_HISTORY);

        // The history request is made only when arguments exist; otherwise the list just falls
        // back to the empty view.
        Bundle args = getArguments();
        if (args != null){
            mItemNumber = getArguments().getString(KEY_ARGS_ITEM_NUMBER);
            getGeneralHistory();
        } else {
            // The list view is looked up in v, since getListView() needs the view this returns.
            ((ListView) v.findViewById(android.R.id.list)).setEmptyView(mEmptyList);
        }
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The adapter is dropped with the view; buildAdapter makes a fresh one on the next
        // successful reply.
        setListAdapter(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mItemNumber != null)
            mAnalytics.sendView("PI Summary - " + mItemNumber);
        else
            mAnalytics.sendView("PI Summary");
    }

    private void getGeneralHistory() {
        showProgressDialog(getResources().getString(R.string.dialog_generic_message));

        Intent sales = new Intent(mAppContext, ItemsService.class);
        sales.setAction(ItemsService.ACTION.GET_GENERAL_HISTORY);
        // The item number may be null if the arguments lacked the key; it is sent as given.
        sales.putExtra(ItemsService.DATA_EXTRA.ITEMID, mItemNumber);
        getActivity().startService(sales);
    }

    /**
     * Needs mGeneralHistory and its four lists to be non-null, and at least four header labels in
     * the string array, since labels[i] is read for each section.
     */
    public void buildAdapter(){

        List<List<LastDataInfo>> listOfLists = new ArrayList<>();
        String[] from = null;
        int[] to = null;
        String[] labels = getResources().getStringArray(R.array.array_productinfo_summary_headers);

        ArrayList<Integer> sectionHeaders = new ArrayList<>();
        List<HashMap<String, String>> fillMaps = new ArrayList<>();

        listOfLists.clear();
        listOfLists.add(mGeneralHistory.getLastOnHandInfo());
        listOfLists.add(mGeneralHistory.getLastShelfCapacity());
        listOfLists.add(mGeneralHistory.getLastSaleInfo());
        listOfLists.add(mGeneralHistory.getLastDelivery());

        // Maps each row's keys to its text views; header and no-data rows leave some keys out, and
        // header rows never set user.
        from = new String[] { "col1", "col2", "col3", "user" };
        to = new int[] { R.id.tv_time, R.id.tv_adj, R.id.tv_end, R.id.tv_user };

        // sectionHeaders stores the row index of each header: with 2 on-hand, 0 shelf, 1 sale and
        // 3 delivery entries, headers land at 0, 3, 5 and 7, and fillMaps ends with 11 rows.
        for(int i = 0; i < listOfLists.size(); i++){
            sectionHeaders.add(fillMaps.size());
            HashMap<String,String> mapHeader = new HashMap<>();

            mapHeader.put("col1", labels[i]);
            // Column headings differ by section: deliveries show only a quantity, shelf capacity
            // shows amount and end, sales show none, and on-hand shows adjustment and end.
            if(i == LASTDELIVERY){
                mapHeader.put("col2", getResources().getString(R.string.pi_summary_qty));
                mapHeader.put("col3", "");
            }else if(i == LASTSHELF){
                mapHeader.put("col2", getResources().getString(R.string.pi_summary_amt));
                mapHeader.put("col3", getResources().getString(R.string.pi_summary_end));
            }else if(i == LASTSALE){
                mapHeader.put("col2", "");
                mapHeader.put("col3", "");
            } else {
                mapHeader.put("col2", getResources().getString(R.string.pi_summary_adj));
                mapHeader.put("col3", getResources().getString(R.string.pi_summary_end));
            }

            fillMaps.add(mapHeader);

            int size = listOfLists.get(i).size();
            // An empty section still gets one row carrying only the no-data text, so every header
            // is followed by at least one row.
            if ( size == 0 ) {
                HashMap<String, String> mapData = new HashMap<>();
                mapData.put("col1", getResources().getString(R.string.pi_summary_no_data));
                fillMaps.add(mapData);
            } else {
                for (int j = 0; j < size; j++) {
                    HashMap<String, String> mapData = new HashMap<>();
                    mapData.put("col1", listOfLists.get(i).get(j).getDate());
                    mapData.put("col2", listOfLists.get(i).get(j).getAdjustment());
                    mapData.put("col3", listOfLists.get(i).get(j).getEndQty());
                    // The user column reads "by" plus the name only when a name is present;
                    // getModifiedBy must not return null.
                    if (listOfLists.get(i).get(j).getModifiedBy().length() > 0) {
                        mapData.put("user", getResources().getString(R.string.pi_summary_by) + " " + listOfLists.get(i).get(j).getModifiedBy());
                    } else {
                        mapData.put("user", "");
                    }
                    fillMaps.add(mapData);
                }
            }
        }

        PISummaryAdapter adapter = new PISummaryAdapter(getActivity(), fillMaps, R.layout.listitem_item_details_sales_history, from, to, sectionHeaders);
        getListView().setAdapter(adapter);

    }

    @Override
    public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {
        // Only general-history replies are handled; any other action reaching this receiver is
        // ignored, with the progress dialog left as is.
        if (ItemsService.ACTION.GET_GENERAL_HISTORY.equals(intent.getAction())) {
            dismissProgressDialog();
            Bundle b = intent.getBundleExtra("DATA"); //HARDCODE STRING
            mGeneralHistory = b.getParcelable("DATA");
            // A null payload shows the empty view and leaves any earlier adapter in place.
            if (mGeneralHistory == null) {
                getListView().setEmptyView(mEmptyList);
            } else {
                buildAdapter();
            }
        }
    }

    @Override
    public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
        if (ItemsService.ACTION.GET_GENERAL_HISTORY.equals(intent.getAction())) {
            // The empty view is set before the error alert, so the list shows its empty state
            // behind the message.
            getListView().setEmptyView(mEmptyList);
            dismissProgressDialog();
            Bundle b = intent.getBundleExtra("DATA"); //HARDCODE STRING
            ErrorResponse error = b.getParcelable("DATA");
            String errMessage = error.toString();
            showAlertDialog("Error", errMessage);
        }

    }
}
