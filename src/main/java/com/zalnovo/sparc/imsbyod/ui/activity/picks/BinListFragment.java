/*
 * Lists every bin that has pending picks and opens a BinDetailFragment for the bin the user taps
 * or scans. Each onResume asks PicksService for the pick list. BinListReceiver turns the reply
 * into rows of bin name and pick count, and enables the scan button only when there is at least
 * one bin. The bin scanner returns the matched bin through onActivityResult, and that bin opens as
 * already scanned, so the detail screen skips its own bin scan.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.picks;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicksByBin;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.picks.PicksService;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.PickBinScannerActivity;
import com.zalnovo.sparc.imsbyod.ui.fragment.BaseListFragment;

import java.util.ArrayList;
import java.util.Hashtable;

public class BinListFragment extends BaseListFragment implements View.OnClickListener {

	private static final int BIN_SCAN_RESULT = 9;

    /**
     * Bins from the last reply, in row order. List clicks index into it, and the scan button hands
     * the whole list to the scanner.
     */
    ArrayList<PendingPicksByBin> mResponse;
    private Button mBinScan;
    /**
     * Row keys and the view ids they fill, paired by position for the SimpleAdapter.
     */
    private String[] arrayItemName = new String[] {"item_name", "item_count"};
	private int[] arrayIdName =  new int[] {R.id.txt_pick_item_name, R.id.txt_pick_item_count};
	private TextView mEmptyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBroadcastReciever(new BaseBroadcastReceiver(new BinListReceiver()), PicksService.ACTION.GET_PICK_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bin_list, container, false);
        
	    mEmptyList = (TextView) v.findViewById(R.id.empty_list_view);
	    mBinScan = (Button) v.findViewById(R.id.btn_scan_bin);
	    // Stays disabled until a non-empty bin list arrives.
	    mBinScan.setEnabled(false);
	    
	    mBinScan.setOnClickListener(this);
        
        mAnalytics.sendView("Bin Pick List");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the counts reflect picks worked or removed in a bin's
        // details.
        getBinList();
    }

    @Override
    public void onDestroyView() {
        // Drops the adapter together with the view.
        setListAdapter(null);
        super.onDestroyView();
    }


    //--------------------------------------------------------------------//
    //  				Service Calls
    //--------------------------------------------------------------------//
	
	private void getBinList() {
        dismissProgressDialog();
		showProgressDialog(getResources().getString(R.string.dialog_generic_message));

        // Create Intent
        final Intent getBinList = new Intent(getActivity(), PicksService.class);
        getBinList.setAction(PicksService.ACTION.GET_PICK_LIST);
        getActivity().startService(getBinList);
	}

    private class BinListReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse{

        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent extra) {
            dismissProgressDialog();

            Activity activity = getActivity();
            // A reply can arrive after the fragment is detached or before its view exists; it is
            // then ignored.
            if(activity == null || mBinScan == null){
                return;
            }
            mResponse = extra.getBundleExtra("DATA").getParcelableArrayList("DATA");

            ArrayList<Hashtable<String, String>> items = new ArrayList<Hashtable<String, String>>();

            if (mResponse.size() < 1) {
                // The rows of an earlier, longer list go with their adapter.
                setListAdapter(null);
                getListView().setEmptyView(mEmptyList);
                mBinScan.setEnabled(false);
            } else {
                for (PendingPicksByBin bin : mResponse) {
                    // Each row shows "Bin " plus the formatted bin number, with the pick count as
                    // text.
                    items.add(createListItem("Bin " + bin.getFormattedBinNumber(), String.valueOf(bin.getPickCount())));
                }
                SimpleAdapter adapter = new SimpleAdapter(mAppContext, items, R.layout.listitem_picks_bins_row, arrayItemName, arrayIdName);
                setListAdapter(adapter);
                mBinScan.setEnabled(true);
            }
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
	
	public void onListItemClick(ListView l, View v, int position, long id) {  
	
				// Rows were built in mResponse order, so the position selects the matching bin.
				// false means the detail screen asks for a bin scan before working a pick.
				navigateToBinDetails(mResponse.get(position), false);
        
    }

	/**
	 * Starts the BinDetailFragment and passes along the selected bin and whether it was scanned
	 * */
    private void navigateToBinDetails(PendingPicksByBin pick, boolean fromScan){

        Fragment detailFragment = new BinDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(BinDetailFragment.DATA_EXTRA_BIN, pick);
        args.putBoolean(BinDetailFragment.DATA_EXTRA_BIN_SCANNED, fromScan);
        detailFragment.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces the container holding this fragment and records the change on the back stack.
        // Back, or an emptied detail list, returns here, and onResume then fetches fresh counts.
        transaction.replace(getId(), detailFragment, "BIN_DETAILS");
        transaction.addToBackStack("BIN_DETAILS");
        transaction.commit();
    }
	

    
    //--------------------------------------------------------------------//
    //  				Utility Methods
    //--------------------------------------------------------------------//  
	
	private Hashtable<String, String> createListItem(String itemName, String pickCount){
		// Keys must match arrayItemName so SimpleAdapter finds each value.
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put("item_name", itemName); 
	 	hash.put("item_count", pickCount);
	 	return hash;
	}



	public void onClick(final View view) {
    	int id = view.getId();
    	switch (id) {
		case R.id.btn_scan_bin:
			
			final Intent binScan = new Intent(getActivity(), PickBinScannerActivity.class);
            // Every bin with pending picks goes to the scanner as a candidate.
            binScan.putExtra(PickBinScannerActivity.KEY_BIN_LIST, mResponse);
            binScan.putExtra(PickBinScannerActivity.KEY_BIN_NOT_MATCHING_ALERT, getResources().getString(R.string.alert_picks_bad_bin_scan_message));
            binScan.putExtra(PickBinScannerActivity.KEY_SCAN_BIN_HINT_TEXT, getResources().getString(R.string.hint_picks_bin_scan));
            startActivityForResult(binScan, BIN_SCAN_RESULT);
			break;
		}
	}
    
    
    
    //------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------		

    /**
     * Handles the result returned from the bin scanner
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case BIN_SCAN_RESULT:
                if(resultCode == Activity.RESULT_OK) {
                    PendingPicksByBin binFound = data.getParcelableExtra(PickBinScannerActivity.KEY_RESULT_SCAN_BIN);
                    final boolean manualScan = data.getBooleanExtra(PickBinScannerActivity.KEY_RESULT_SCAN_TYPE, false);

                    // A null bin extra shows the not-found alert instead of opening details.
                    if (binFound == null) {
                        showAlertDialog(getResources().getString(R.string.alert_picks_bin_not_found_title), getResources().getString(R.string.alert_picks_bin_not_found_message));
                    } else {
                        // The analytics event records how the bin was entered, with a value of 1
                        // for one scan.
                        String scanType = manualScan ? "Manual" : "Scan";
                        mAnalytics.sendEvent(getString(R.string.analytics_bin_scan_category),
                                scanType,
                                binFound.getFormattedBinNumber(),
                                1L);

                        // true tells the detail screen the bin is already confirmed, so it opens
                        // the product scanner directly.
                        navigateToBinDetails(binFound, true);
                    }
                }
                break;
        }
    }

}
