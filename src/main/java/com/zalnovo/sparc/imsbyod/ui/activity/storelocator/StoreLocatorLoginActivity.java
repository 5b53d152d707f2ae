/*
 * Store picker used before a store is known: choosing a store returns it to the caller in the
 * result intent under "STORE_CHANGED_KEY" and finishes, without any server call. Session timeout
 * and the options menu are turned off, and the action bar shows a plain title.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.storelocator;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;

public class StoreLocatorLoginActivity extends StoreLocatorBaseActivity {
    @Override
    public boolean canTriggerSessionTimeout() {
        // Returns false so this screen never triggers a session timeout.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
        }

    }

    @Override
    protected void setTitleText(String titleText) {
        getActionBar().setTitle(titleText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Don't do anything
        return false;
    }

    @Override
    public void onStoreClicked(StoreLocation clickedStore) {
        onStoreSelected(clickedStore);
    }

    @Override
    protected void onStoreLocatorSelected(StoreLocation selectedStore) {
        if (selectedStore.getStoreNumber() != null) {
            Resources r = getResources();
            // The select-store event is sent only when the store has a number.
            getGoogleAnalytics().sendEvent(r.getString(R.string.analytics_store_locator_category), getString(R.string.analytics_tap_select_store_action),
                    selectedStore.getStoreNumber(), null);
        }

        Bundle b = new Bundle();
        b.putParcelable("STORE_CHANGED_KEY", selectedStore);

        // Create the data intent and set the response result
        Intent data = new Intent();
        data.putExtras(b);
        setResult(Activity.RESULT_OK, data);

        // Clean up the printer
        handleResetPrinter(selectedStore.getStoreNumber());

        // Close activity
        finish();
    }
}
