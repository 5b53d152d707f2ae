/*
 * Hosts the item details screen. On a fresh start it adds ItemManagmentFragment with the launch
 * intent's extras. A later intent carrying product info clears the back stack and adds a new one.
 * Back closes the fragment's keyboard first, and finishes the activity when the details fragment
 * is the only back-stack entry.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;

public class ItemManagmentActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		setSelectedTab(0);
		// On recreation the fragment manager restores the fragments already added, so adding here
		// again would stack a second copy.
		if(savedInstanceState == null)
			addItemDetailsFragment(getIntent().getExtras());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if(intent.hasExtra(ItemManagmentFragment.KEY_ARGS_PRODUCT_INFO)) {
	    	// Pops every entry, so the new item becomes the only back-stack entry and the count
	    	// check in onBackPressed applies to it.
	    	getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    	addItemDetailsFragment(intent.getExtras());
    	}

	}
	
	 /**
     * Adds the ItemManagmentFragment to the fragment container.
     *
     * @param args The arguments to be passed into the ItemManagmentFragment.
     */
    public void addItemDetailsFragment(Bundle args) {
        FragmentTransaction initialTransaction = getFragmentManager().beginTransaction();

        Fragment itemManagment = new ItemManagmentFragment();
        itemManagment.setArguments(args);

        // Even the first fragment goes on the back stack, so a count of 1 means only the details
        // fragment remains.
        initialTransaction.addToBackStack(null);
        initialTransaction.add(getFragmentContainerId(), itemManagment, "ITEM_DETAILS");
        initialTransaction.commit();
    }

    @Override
    public void onBackPressed() {
    	ItemManagmentFragment itemDetails = (ItemManagmentFragment)getFragmentManager().findFragmentByTag("ITEM_DETAILS");
    	// isVisible is false while a modular or summary fragment has replaced the details one, so
    	// Back then pops back to details.
    	if(itemDetails != null && itemDetails.isVisible()) {
    		if(itemDetails.isKeyboardVisible) {
    			itemDetails.dismissKeyboard();
    		} else {
    			if(getFragmentManager().getBackStackEntryCount() == 1) {
	    			finish();
    			} else {
    				super.onBackPressed();
    			}
    		}
    	} else {
    		super.onBackPressed();
    	}
    	
    }

}
