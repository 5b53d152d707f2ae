/*
 * Changing the current store from settings: a picked store is sent to AuthenticationService as a
 * change-store request. The activity waits on the CHANGE_STORE broadcast. ChangeStoreReceiver
 * holds the picked store between the request and the reply. On success it records analytics,
 * resets the printer, returns the store under "STORE_CHANGED_KEY" and finishes. On failure it
 * shows the error and stays open.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.storelocator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.service.auth.AuthenticationService;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.util.Analytics;

public class StoreLocatorSettingsActivity extends StoreLocatorBaseActivity {

    private ChangeStoreReceiver mChangeStoreReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup receivers
        String originalStoreId = LoginSessionSingleton.getInstance(getApplicationContext()).getStoreNumber();
        mChangeStoreReceiver = new ChangeStoreReceiver(originalStoreId);
        addBroadcastReciever(new BaseBroadcastReceiver(mChangeStoreReceiver), AuthenticationService.ACTION.CHANGE_STORE);
    }

    @Override
    public void onStoreClicked(StoreLocation clickedStore) {
        onStoreSelected(clickedStore);
    }

    @Override
    protected void onStoreLocatorSelected(StoreLocation selectedStore) {
        showProgressDialog();

        Intent changeStore = new Intent(this, AuthenticationService.class);
        changeStore.putExtra(AuthenticationService.DATA_EXTRA.STORE_NUMBER, selectedStore.getStoreNumber());
        changeStore.setAction(AuthenticationService.ACTION.CHANGE_STORE);
        // The store is handed to the receiver before the service starts, because the success
        // broadcast carries no store and the receiver reports whatever was set last.
        mChangeStoreReceiver.setSessionData(selectedStore);
        startService(changeStore);
    }

    class ChangeStoreReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {
        private StoreLocation mStore;
        private final String mOriginalStoreId;

        public ChangeStoreReceiver(String originalStore) {
            mOriginalStoreId = originalStore;
        }

        public void setSessionData(StoreLocation store) {
            mStore = store;
        }

        private void storeChangedSuccess(StoreLocation store) {
            Bundle b = new Bundle();
            b.putParcelable("STORE_CHANGED_KEY", store);

            // Create the data intent and set the response result
            Intent data = new Intent();
            data.putExtras(b);

            // Clean up the printer
            handleResetPrinter(store.getStoreNumber());

            // Set result and close the activity
            setResult(Activity.RESULT_OK, data);
            finish();
        }

        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            dismissProgressDialog();

            if (mStore.getStoreNumber() != null) {
                getGoogleAnalytics().sendEvent(getResources().getString(R.string.analytics_store_locator_category), getResources().getString(R.string.analytics_tap_select_store_action),
                        mStore.getStoreNumber(), null);
                getGoogleAnalytics().setStoreNumberDimension(mOriginalStoreId, mStore.getStoreNumber());

                double distanceFromStore = IMSBYODAppliction.getInstance().getDSDCheckInUtility().getDistanceFromStore(mStore);
                // A negative distance is treated as unknown and not logged. Example: 3218 m / 1609
                // gives 2.0 and is sent as "2.0000 miles".
                if (distanceFromStore >= 0.0) {
                    // convert to miles
                    double distanceMi = distanceFromStore / 1609.0;

                    // log to google analytics
                    String dist = String.format("%.4f", distanceMi);
                    getGoogleAnalytics().sendEvent(R.string.analytics_cat_geo_critical_geofencing, R.string.analytics_act_geo_store_distance, dist + " miles");
                }
            }

            storeChangedSuccess(mStore);
        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            dismissProgressDialog();

            Bundle b = intent.getBundleExtra("DATA");
            ErrorResponse error = b.getParcelable("DATA");
            String errMessage = error.toString();
            showAlertDialog("Error", errMessage);

            // Report the failure to analytics
            Integer jsonCode = error.getJsonCode();
            // The error text goes into the analytics label only when the response carried a JSON
            // code; otherwise an empty message is passed with the status code.
            String jsonMessage = new String("");
            if (jsonCode != null) {
                jsonMessage = errMessage;
            }
            String errorFormat = Analytics.getInstance(getApplicationContext()).getResponseErrorLabel(error.getStatusCode(), jsonMessage);
            getGoogleAnalytics().sendEvent(getResources().getString(R.string.analytics_store_locator_category), getResources().getString(R.string.analytics_tap_select_store_action), errorFormat,
                    null);

        }
    }

}
