/*
 * Shows the pending picks for one bin and lets the user work or remove each one. The bin arrives
 * in the fragment arguments. onStart calls getBinItems, which asks PicksService for the bin's
 * picks the first time and afterwards only redraws the list kept in mPendingPicksResponse. Replies
 * come back through two broadcast receivers registered in onCreate, one for the list and one for
 * removals. Working a pick opens a bin scanner first unless the bin was already scanned, then a
 * product scanner; a confirmed remove calls the service. Once a loaded list has become empty, the
 * fragment pops itself off the back stack.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.picks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicks;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicksByBin;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.picks.PicksService;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseFragment;
import com.zalnovo.sparc.imsbyod.ui.activity.picks.adapter.BinItemArrayAdapter;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.PickBinScannerActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.PickProductScannerActivity;
import com.zalnovo.sparc.imsbyod.ui.view.Utilities;

import java.util.ArrayList;
import java.util.Iterator;

public class BinDetailFragment extends BaseFragment implements BinItemArrayAdapter.BinItemArrayClickListener {

    private static final String TAG = BinDetailFragment.class.getName();

    /**
     * Argument keys filled in before the fragment is attached: the bin to show and whether it was
     * already scanned. BinListFragment sets both in navigateToBinDetails.
     */
    public static String DATA_EXTRA_BIN_SCANNED = "BIN_SCANNED";
    public static String DATA_EXTRA_BIN = "BIN";

    /**
     * Request codes for startActivityForResult; onActivityResult tells the two scanner results
     * apart by them.
     */
    private static final int PRODUCT_SCAN_RESULT = 8;
    private static final int BIN_SCAN_RESULT = 9;

    /**
     * Prefixed with the class name so these saved-state keys do not clash with other keys in the
     * same Bundle.
     */
    private static final String SAVED_INSTANCE_SELECTED_PICK = TAG + ".SAVED_INSTANCE_SELECTED_PICK";
    private static final String SAVED_INSTANCE_PICKS_LIST_CREATED = TAG + ".SAVED_INSTANCE_PICKS_LIST_CREATED";
    private static final String SAVED_INSTANCE_PENDING_PICKS_RESP = TAG + ".SAVED_INSTANCE_PENDING_PICKS_RESP";

    /**
     * Bin whose picks are shown, read from the arguments. onCreateView, the service request and
     * both scanners all need it.
     */
    private PendingPicksByBin mSelectedBin;
    /**
     * Pick the user last chose to work or remove. It is saved across recreation because the
     * scanner results and the removal broadcast arrive later and act on it.
     */
    private PendingPicks mSelectedPick;
    private TextView mEmptyList;
    private TextView mHeader2;
    private FrameLayout mContainer;
    private ListView mItemsList;
    private BinItemArrayAdapter adapter;
    /**
     * When true, working a pick goes straight to the product scanner. It is set from the arguments
     * and after a successful bin scan.
     */
    private boolean isBinScanned = false;

    /**
     * Picks currently listed. The adapter is built over this same list, so in-place removals show
     * up after notifyDataSetChanged.
     */
    private ArrayList<PendingPicks> mPendingPicksResponse = new ArrayList<PendingPicks>();
    /**
     * Set once a non-empty list has been received or restored. It switches getBinItems from
     * fetching to refreshing and lets popFragmentIfEmpty act.
     */
    public boolean mPicksListCreated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read on every create, including after recreation, so the bin is available
        // before onCreateView.
        Bundle arguments = this.getArguments();
        if(arguments != null){
            mSelectedBin = arguments.getParcelable(DATA_EXTRA_BIN);
            isBinScanned = arguments.getBoolean(DATA_EXTRA_BIN_SCANNED);
        }

        if(savedInstanceState != null){
            mSelectedPick = savedInstanceState.getParcelable(SAVED_INSTANCE_SELECTED_PICK);
            mPicksListCreated = savedInstanceState.getBoolean(SAVED_INSTANCE_PICKS_LIST_CREATED);

            //Recreate list.
            if (mPicksListCreated) {
                // The list was loaded before recreation, so it is rebuilt from the Bundle instead
                // of fetched again. The adapter is made here and attached in onCreateView.
                mPendingPicksResponse.clear();
                ArrayList<PendingPicks> picks = savedInstanceState.getParcelableArrayList(SAVED_INSTANCE_PENDING_PICKS_RESP);
                mPendingPicksResponse.addAll(picks);

                adapter = new BinItemArrayAdapter(this.getActivity(), mPendingPicksResponse);
                adapter.setBinItemArrayClickListener(this);
            }
        }

        // Registered in onCreate so service replies for the list and for removals reach the
        // receivers defined below.
        addBroadcastReciever(new BaseBroadcastReceiver(new PendingPicksReceiver()), PicksService.ACTION.GET_PICKS_FOR_LOCATION);
        addBroadcastReciever(new BaseBroadcastReceiver(new RemovePickReceiver()), PicksService.ACTION.REMOVE_PICK);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        // Saves the selected pick, the loaded flag and the list itself; onCreate restores the list
        // only when the flag is true.
        savedInstance.putParcelable(SAVED_INSTANCE_SELECTED_PICK, mSelectedPick);
        savedInstance.putBoolean(SAVED_INSTANCE_PICKS_LIST_CREATED, mPicksListCreated);
        savedInstance.putParcelableArrayList(SAVED_INSTANCE_PENDING_PICKS_RESP, mPendingPicksResponse);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_picks_bin_details, container, false);

        TextView header1 = (TextView) v.findViewById(R.id.tv_binName);
        mHeader2 = (TextView) v.findViewById(R.id.tv_binCount);

        // The header is filled only when the bin has a bin value. The count comes from the bin
        // summary: a count of 1 reads "1 Item" and 3 reads "3 Items".
        if (mSelectedBin.getBin() != null) {
            header1.setText("Bin " + mSelectedBin.getZone() + "-" + mSelectedBin.getAisle() + "-" + mSelectedBin.getBin());

            String suffix = mSelectedBin.getPickCount() > 1 ? " Items" : " Item";
            mHeader2.setText(mSelectedBin.getPickCount() + suffix);
        }

        mEmptyList = (TextView) v.findViewById(R.id.empty_list_view);
        mContainer = (FrameLayout) v.findViewById(R.id.fl_container);
        mItemsList = (ListView) mContainer.findViewById(R.id.list);
        mItemsList.setDividerHeight(1);
        // At this point only a restored adapter can exist; a freshly fetched one is attached by
        // PendingPicksReceiver instead.
        if(adapter != null && mItemsList.getAdapter() == null){
            mItemsList.setAdapter(adapter);
        }

        if(mSelectedBin.getFormattedBinNumber() != null){
            mAnalytics.sendView("Picks For Bin " + mSelectedBin.getFormattedBinNumber());
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, including on return from a scanner, so the
        // header and list are redrawn after a pick is worked.
        getBinItems();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Dialogs are closed before pausing so none stays attached to a window that may go away.
        dismissProgressDialog();
        dismissAlertDialog();
        super.onPause();
    }


    //--------------------------------------------------------------------//
    //  				Service Calls
    //--------------------------------------------------------------------//

    /**
     * Gets line items from server for the selected bin, or refreshes the list if it was already loaded.
     */
    public void getBinItems() {

        // The first call fetches from the service; the reply arrives in PendingPicksReceiver,
        // which closes the progress dialog.
        if(!mPicksListCreated) {
            // Any open progress dialog is closed first so only one is shown.
            dismissProgressDialog();
            showProgressDialog(getResources().getString(R.string.dialog_generic_message));

            // Create Intent
            final Intent getBinList = new Intent(getActivity(), PicksService.class);
            getBinList.setAction(PicksService.ACTION.GET_PICKS_FOR_LOCATION);
            getBinList.putExtra(PicksService.DATA_EXTRA.BIN_INFO, mSelectedBin);

            // Send request
            getActivity().startService(getBinList);
        }
        else {
            // Redraws after local removals. The header count is recomputed from the list: 0 reads
            // "0 Items", 1 reads "1 Item" and 2 reads "2 Items".
            adapter.notifyDataSetChanged();

            String suffix = (mPendingPicksResponse.size() == 0) || (mPendingPicksResponse.size() > 1) ? " Items" : " Item";
            mHeader2.setText(mPendingPicksResponse.size() + suffix);
            // After the last pick is worked or removed, the fragment leaves the back stack and the
            // bin list shows again.
            popFragmentIfEmpty();
        }
    }

    /**
     * Removes a pick from list of pending picks
     * Service Call
     */
    public void removePickServiceCall(PendingPicks pick) {
        dismissProgressDialog();
        showProgressDialog();

        final Intent removePick = new Intent(getActivity(), PicksService.class);
        removePick.setAction(PicksService.ACTION.REMOVE_PICK);
        // The service takes the pick id as a long. The item number must therefore be numeric text,
        // or Long.parseLong throws NumberFormatException.
        removePick.putExtra(PicksService.DATA_EXTRA.PICKID, Long.parseLong(pick.getItemNumber()));
        getActivity().startService(removePick);

        mAnalytics.sendEvent("Department Picks", "Remove Pick", pick.getGTIN(), 0L);
    }


    //--------------------------------------------------------------------//
    //  				Utility Methods
    //--------------------------------------------------------------------//

    /**
     * Removes the pick from the list, pops up a toast message and updates the list.
     */
    private void removePickFromList(PendingPicks pick) {
        // Matches by item number rather than object identity and removes every entry with that
        // number. It then refreshes through getBinItems, which may pop the fragment.
        Iterator<PendingPicks> iter = mPendingPicksResponse.iterator();

        while (iter.hasNext()) {
            PendingPicks pendingPick = iter.next();
            if (pendingPick.getItemNumber().equals(pick.getItemNumber())) {
                iter.remove();
            }
        }
        Utilities.getCustomToast(getActivity(), getResources().getString(R.string.toast_picks_pick_removed)).show();

        getBinItems();
    }

    /**
     * Pop fragment and return true if the PendingPicks list is empty.
     * */
    private boolean popFragmentIfEmpty(){
        boolean popped;
        // Only a list that was loaded and then emptied pops. An empty first reply leaves
        // mPicksListCreated false, so the empty view shows instead.
        if(mPicksListCreated && mPendingPicksResponse.size() == 0){
            getFragmentManager().popBackStack();
            popped = true;
        }
        else
            popped = false;

        return popped;
    }

    private class PendingPicksReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {

        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent extra) {
            dismissProgressDialog();

            // Create list
            mPendingPicksResponse = extra.getBundleExtra("DATA").getParcelableArrayList("DATA");
            if (mPendingPicksResponse.size() == 0) {
                mItemsList.setEmptyView(mEmptyList);
            }
            else {
                adapter = new BinItemArrayAdapter(getActivity(), mPendingPicksResponse);
                adapter.setBinItemArrayClickListener(BinDetailFragment.this);
                mItemsList.setAdapter(adapter);
                mPicksListCreated = true;
            }

            popFragmentIfEmpty();
        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            dismissProgressDialog();
            // Failure replies carry an ErrorResponse under the same DATA keys, and its toString is
            // shown in an alert.
            ErrorResponse error = intent.getBundleExtra("DATA").getParcelable("DATA");
            showAlertDialog("Error", error.toString());
        }
    }

    private class RemovePickReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {

        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent extra) {
            dismissProgressDialog();

            //Only update the local list while it still holds picks
            if(mPendingPicksResponse.size() > 0)
                removePickFromList(mSelectedPick);
        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            dismissProgressDialog();
            ErrorResponse error = intent.getBundleExtra("DATA").getParcelable("DATA");
            showAlertDialog("Error", error.toString());

        }
    }


    //--------------------------------------------------------------------//
    //  				Interface Handling
    //--------------------------------------------------------------------//

    @Override
    public void onWorkPickClicked(PendingPicks pick) {

        mAnalytics.sendEvent(R.string.analytics_cat_geo_critical_functionality,
                                              R.string.analytics_act_geo_success,
                                              R.string.analytics_lbl_geo_work_pick);

        mAnalytics.sendEvent(getString(R.string.analytics_bin_pick_category),
                getString(R.string.analytics_bin_pick_action),
                getString(R.string.analytics_bin_pick_work_label),
                null);

        // Kept so onActivityResult can open the product scanner for this pick after the bin scan
        // returns.
        mSelectedPick = pick;

        // The bin scanner gets only this bin in its list, plus a mismatch alert text and a hint
        // that both name this bin.
        if(!isBinScanned) {
            final Intent binScan = new Intent(getActivity(), PickBinScannerActivity.class);
            ArrayList<PendingPicksByBin> binList = new ArrayList<PendingPicksByBin>();
            binList.add(mSelectedBin);
            binScan.putParcelableArrayListExtra(PickBinScannerActivity.KEY_BIN_LIST, binList);
            binScan.putExtra(PickBinScannerActivity.KEY_BIN_NOT_MATCHING_ALERT, getResources().getString(R.string.alert_picks_wrong_bin_message, mSelectedBin.getFormattedBinNumber()));
            binScan.putExtra(PickBinScannerActivity.KEY_SCAN_BIN_HINT_TEXT, String.format(getResources().getString(R.string.hint_picks_bin_scan), mSelectedBin.getFormattedBinNumber()));
            startActivityForResult(binScan, BIN_SCAN_RESULT);
        }
        else
            openItemScanner(pick);
    }

    @Override
    public void onRemovePickClicked(final PendingPicks pick) {

        mAnalytics.sendEvent(R.string.analytics_cat_geo_critical_functionality,
                                               R.string.analytics_act_geo_success,
                                               R.string.analytics_lbl_geo_delete_pick);

        mAnalytics.sendEvent(getString(R.string.analytics_bin_pick_category),
                                   getString(R.string.analytics_bin_pick_action),
                                   getString(R.string.analytics_bin_pick_remove_label),
                                   null);

        // Set before the dialog so RemovePickReceiver knows which pick to drop from the local list
        // when the service confirms.
        mSelectedPick = pick;

        // build a confirmation box
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.alert_picks_remove_title));
        builder.setMessage(getResources().getString(R.string.alert_picks_remove_message));

        // Manages the button selection
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mAnalytics.sendEvent(getString(R.string.analytics_bin_pick_category),
                                                           getString(R.string.analytics_bin_pick_action),
                                                           getString(R.string.analytics_bin_pick_continue_label),
                                                           null);
                        dialog.dismiss();
                        // Removal starts only after the user confirms; cancel just logs and closes
                        // the dialog.
                        removePickServiceCall(pick);
                    }
                }
        );
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mAnalytics.sendEvent(getString(R.string.analytics_bin_pick_category),
                                                           getString(R.string.analytics_bin_pick_action),
                                                           getString(R.string.analytics_bin_pick_cancel_label),
                                                           null);
                        dialog.dismiss();
                    }
                }
        );
        showAlertDialog(builder.create());
    }

    public void openItemScanner(PendingPicks pick) {
		final Intent productScan = new Intent(getActivity(), PickProductScannerActivity.class);
        productScan.putExtra(PickProductScannerActivity.DATA_EXTRA_PICK_SELECTED, pick);
        // The product scanner gets the pick itself and the bin's getSgln value.
        productScan.putExtra(PickProductScannerActivity.DATA_EXTRA_SGLN, mSelectedBin.getSgln());
        startActivityForResult(productScan, PRODUCT_SCAN_RESULT);
    }


    //------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
	/**
	 * Handles the result returned from the product and bin scanners
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {  
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	 switch (requestCode) {
 		case (PRODUCT_SCAN_RESULT) : {
 			
 		  	if (resultCode == Activity.RESULT_OK) {

				Toast toast = Utilities.getCustomToast(getActivity(), getResources().getString(R.string.toast_picks_pick_worked));
				toast.show();
				// Removes the worked pick by equals on mSelectedPick. getBinItems then refreshes
				// the header and pops the fragment when the list is empty.
				mPendingPicksResponse.remove(mSelectedPick);
				getBinItems();
            }
	        break;		  	 	
 		}
 		
 		case (BIN_SCAN_RESULT) : {
		  	if (resultCode == Activity.RESULT_OK) {

                // Remembered so later picks in this bin skip the bin scanner; the pick chosen
                // before the scan then goes straight to the product scanner.
                isBinScanned = true;
			  	openItemScanner(mSelectedPick);
            }
	        break;		  	 	
 	}
    	}


}
 	
}
