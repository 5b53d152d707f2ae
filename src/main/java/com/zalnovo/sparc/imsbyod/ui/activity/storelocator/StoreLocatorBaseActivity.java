/*
 * Lets the user find nearby stores from a device location fix or from a typed city, state or zip,
 * lists the results, and hands the store they pick to a subclass. A location fix, or a geocoded
 * search text, becomes a latitude and longitude in locateStores, which starts StoreLocatorService.
 * The service's broadcast reaches StoreLocatorReceiver, which fills the list. Tapping a store
 * calls the subclass's onStoreClicked, which may call onStoreSelected. That geocodes the store's
 * own address in the background before onStoreLocatorSelected gets it. mLocationResultLock and
 * mHasLocationResult are shared between locationPing and the location result receiver so that only
 * one fix per request is acted on.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.storelocator;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.model.storelocation.StoreAddress;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.location.StoreLocatorService;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;
import com.zalnovo.sparc.imsbyod.ui.view.PrinterUtilities;
import com.zalnovo.sparc.imsbyod.util.Log;
import com.zalnovo.sparc.imsbyod.util.location.BaseLocationUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class StoreLocatorBaseActivity extends BaseActionBarActivity implements View.OnClickListener, StoreListArrayAdapter.StoreListSelectedListener, BaseLocationUtility.BaseLocationStatusListener {
    private static final String TAG = StoreLocatorBaseActivity.class.getName();

    /**
     * Kept as a field because locateStores sets its GPS flag before every service call, and the
     * GET_STORES broadcast is routed to this same instance.
     */
    private StoreLocatorReceiver mStoreLocatorReceiver;

    private BaseLocationUtility mLocationUtility;

    /**
     * Meters in one mile, used by cachedLocGood as the largest accuracy radius a cached fix may
     * have.
     */
    private final float mOneMileInMeters = 1609.34f;
    /** ten minutes in milliseconds. */
    private final float mTenMinutesInMillis = 10 * 60 * 1000f;

    /**
     * Timeout passed to requestLocationUpdateWithTimeout when a fresh fix is needed; when it
     * expires the ON_TIMEOUT broadcast reaches LocationServiceTimeoutReceiver.
     */
    private final long mLocationTimeout = 20000;

    private EditText mCityStateZip;
    private View mGPSPing;
    protected ListView mList;

    protected Object mLocationResultLock = new Object();
    /**
     * Cleared when a new fix is requested and set by the first result, so any later result
     * broadcasts for the same request are ignored.
     */
    protected volatile boolean mHasLocationResult = false;
    protected AlertDialog mAlertDialog = null;

    /**
     * Caches Geocoder.isPresent() so a GPS search on a device without a geocoder can warn that
     * typed searches will not work.
     */
    private boolean isGeoCodeAvailable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_locator);
        postSetTitleText("Store Locator");

        // Checked once here, because the typed search and the store geocoding in GeoLookupStore
        // both rely on a Geocoder.
        isGeoCodeAvailable = Geocoder.isPresent();

        mLocationUtility = BaseLocationUtility.newInstance(this);
        mStoreLocatorReceiver = new StoreLocatorReceiver();

        // The three receivers cover the whole flow: a location result, a location timeout, and the
        // store list returned by StoreLocatorService.
        addBroadcastReciever(new LocationServiceResultReceiver(), BaseLocationUtility.ACTION.ON_RESULT);
        addBroadcastReciever(new LocationServiceTimeoutReceiver(), BaseLocationUtility.ACTION.ON_TIMEOUT);
        addBroadcastReciever(new BaseBroadcastReceiver(mStoreLocatorReceiver), StoreLocatorService.ACTION.GET_STORES);


        mCityStateZip = (EditText) findViewById(R.id.txt_storelocator_city_state_zip);
        mGPSPing = findViewById(R.id.btn_storelocator_gps_ping);
        mList = (ListView) findViewById(R.id.list_storelocator_resulst);
        mList.setEmptyView(findViewById(R.id.list_empty_view));
        mGPSPing.setOnClickListener(this);
        // The GPS button stays disabled until onStart has connected the location utility.
        mGPSPing.setEnabled(false);
        mCityStateZip.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Fires on the keyboard's search action or on a hardware Enter key-down, so a
                // search runs once per press rather than on both the down and up events.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Geocoding does blocking work, so it runs in an AsyncTask and the result
                    // comes back through handleGeocodeResult on the UI thread.
                    new GeoLocationTask().execute(mCityStateZip.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached before connect() so it is in place for
        // onLocationServiceAvailable.
        mLocationUtility.setBaseLocationStatusListener(this);
        mLocationUtility.connect();

        getGoogleAnalytics().sendView("Store Locator");

        mGPSPing.setEnabled(true);
    }

    @Override
    public void onLocationServiceAvailable() {
        // Only an empty list triggers an automatic GPS search, so results already on screen are
        // not replaced each time the service becomes available.
        if (mList.getCount() == 0) {
            if (mLocationUtility.isLocationServiceConnected()) {
                locationPing();
            }
        }

        String isEnabled = "N";
        if (mLocationUtility.isLocationServiceConnected()) {
            isEnabled = "Y";
        }
        getGoogleAnalytics().sendEvent(R.string.analytics_store_locator_category, R.string.analytics_geoloc_status_action, isEnabled);
    }

    @Override
    public abstract void onStoreClicked(StoreLocation clickedStore);

    protected void onStoreSelected(StoreLocation clickedStore) {
        new GeoLookupStore().execute(clickedStore);
    }

    protected abstract void onStoreLocatorSelected(StoreLocation selectedStore);

    @Override
    protected void onStop() {
        // Disconnects before the superclass stops, releasing the location connection while the
        // activity is not visible.
        mLocationUtility.disconnect();
    
        super.onStop();
    }

    private void locationPing() {
        Location lastLoc = mLocationUtility.getLastKnownLocation();

        if (mLocationUtility.isLocationServiceConnected()) {
            // A recent, accurate cached fix is used directly; otherwise a fresh update is
            // requested and shown with a progress dialog until the result or timeout receiver
            // dismisses it.
            if (lastLoc != null && cachedLocGood(lastLoc)) {
                locateStores(true, lastLoc.getLatitude(), lastLoc.getLongitude());
            } else {
                // The flag reset and the request happen together under the lock, so the result
                // receiver sees a cleared flag for the new request.
                synchronized (mLocationResultLock) {
                    // Get a new location
                    showProgressDialog();
                    mHasLocationResult = false;
                    mLocationUtility.requestLocationUpdateWithTimeout(mLocationTimeout);
                }
            }
        } else {
            // With no location service connected, the user is offered the system location settings
            // instead.
            errorNoLocation();
        }
    }

    /**
     * Example: a fix taken 5 minutes ago (300000 ms) with 50 m accuracy passes; one taken 12
     * minutes ago (720000 ms, over 600000) or with 2000 m accuracy (over 1609.34) fails.
     */
    private boolean cachedLocGood(Location location) {
        long timeDelta = Calendar.getInstance().getTimeInMillis() - location.getTime();
        return timeDelta <= mTenMinutesInMillis && location.getAccuracy() <= mOneMileInMeters;
    }

    private void errorNoLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_store_locator_no_services_title));
        builder.setMessage(getResources().getString(R.string.dialog_store_locator_no_services_message));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int label = R.string.analytics_lbl_geo_okay;
                // Both buttons record the same alert event and differ only in the label; only OK
                // opens the location settings screen.
                mAnalytics.sendEvent(R.string.analytics_cat_geo_alert, R.string.analytics_act_geo_loc_services_disabled, label);
                Intent locationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(locationSettings);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int label = R.string.analytics_lbl_geo_cancel;
                mAnalytics.sendEvent(R.string.analytics_cat_geo_alert, R.string.analytics_act_geo_loc_services_disabled, label);
            }
        });
        showAlertDialog(builder.create());
    }

    private class LocationServiceResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            Location location = intent.getParcelableExtra(BaseLocationUtility.DATA_EXTRA.LOCATION);

            // Only the first result after locationPing cleared the flag starts a store search.
            if (!mHasLocationResult) {
                mHasLocationResult = true;
                dismissProgressDialog();
                locateStores(true, location.getLatitude(), location.getLongitude());
            }
        }
    }

    private class LocationServiceTimeoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            showAlertDialog("Error", "Location Service Timed Out");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_storelocator_gps_ping:
            locationPing();
            break;
        default:
            break;
        }
    }

    class GeoLocationTask extends AsyncTask<String, Void, List<Address>> {
        @Override
        protected List<Address> doInBackground(String... search) {
            Geocoder geocoder = new Geocoder(getApplicationContext());
            List<Address> addressList = null;
            try {
                addressList = geocoder.getFromLocationName(search[0], 1);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
            return addressList;
        }

        @Override
        protected void onPostExecute(final List<Address> addressList) {
            // A null list means the geocoder threw, and an empty one means no match. Only the
            // empty case records zero results and the searched text. Both cases then get the error
            // dialog in handleGeocodeResult.
            if(addressList!=null && addressList.size()==0){
                getGoogleAnalytics().setStoreLocatorResultCountMetric(0);
                getGoogleAnalytics().setStoreLocatorSearchedLocationDimension(mCityStateZip.getText().toString());
            }
            handleGeocodeResult(addressList);
        }
    }

    class StoreLocatorReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {
        /**
         * Set by locateStores just before each service call, so it describes the search whose
         * response arrives next.
         */
        private boolean isGpsSearch = false;

        public void setIsGpsSearch(boolean isGps) {
            isGpsSearch = isGps;
        }

        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            dismissProgressDialog();

            Bundle b = intent.getBundleExtra("DATA");
            // The service puts a bundle under "DATA" in the intent, and the store list sits under
            // "DATA" inside that bundle.
            ArrayList<StoreLocation> responseList = b.getParcelableArrayList("DATA");
            mList.setAdapter(new StoreListArrayAdapter(StoreLocatorBaseActivity.this, responseList, StoreLocatorBaseActivity.this));
            // A typed search records the result count and the searched text, then clears the box.
            // A GPS search instead warns, when no geocoder is present, that typed searches are
            // unavailable.
            if (!isGpsSearch) {
                long resultCount = responseList.size();
                getGoogleAnalytics().setStoreLocatorResultCountMetric(resultCount);
                getGoogleAnalytics().setStoreLocatorSearchedLocationDimension(mCityStateZip.getText().toString());
                mCityStateZip.setText("");
            } else if (!isGeoCodeAvailable) {
                showAlertDialog(getString(R.string.title_no_geocoding_present), getString(R.string.error_no_geocoding_present));
            }

        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            dismissProgressDialog();

            Bundle b = intent.getBundleExtra("DATA");
            // A failure carries an ErrorResponse in the same "DATA" bundle layout, and its
            // toString() becomes the dialog text.
            ErrorResponse error = b.getParcelable("DATA");
            String errMessage = error.toString();
            showAlertDialog("Error", errMessage);
        }

    }

    protected void handleGeocodeResult(List<Address> results) {
        if (results == null || results.size() == 0) {
            showAlertDialog(R.string.error_geocoding_no_results);
            int cat = R.string.analytics_cat_geo_alert;
            int act = R.string.analytics_act_no_stores_found;
            int label = R.string.analytics_lbl_enter_valid_city;
            mAnalytics.sendEvent(cat, act, label);
        } else {
            // Only the first match is used, since GeoLocationTask asks the geocoder for at most
            // one result.
            Address loc = results.get(0);
            locateStores(false, loc.getLatitude(), loc.getLongitude());
        }
    }

    protected void locateStores(boolean isFromGPS, double lat, double lng) {
        // Dismissing first avoids stacking a second progress dialog when one is already showing
        // from locationPing.
        dismissProgressDialog();

        showProgressDialog();
        mStoreLocatorReceiver.setIsGpsSearch(isFromGPS);

        Intent getStoresIntent = new Intent(this, StoreLocatorService.class);
        getStoresIntent.setAction(StoreLocatorService.ACTION.GET_STORES);
        getStoresIntent.putExtra(StoreLocatorService.DATA_EXTRA.LATITUDE, lat);
        getStoresIntent.putExtra(StoreLocatorService.DATA_EXTRA.LONGITUDE, lng);
        startService(getStoresIntent);
    }

    /**
     * Reset the printer selected, it is store specific.
     * 
     * @param store the number of the newly selected store
     */
    public void handleResetPrinter(String store) {

        StoreLocation currentStore = LoginSessionSingleton.getInstance(getApplicationContext()).getStore();
        // The printer is cleared only for a non-null store that differs from the session's store,
        // or when the session has no store. Picking the current store again keeps the saved
        // printer.
        if (store != null && (currentStore == null || !store.equals(currentStore.getStoreNumber()))) {

            // Reset the printer info
            PrinterUtilities printerUtilities = PrinterUtilities.getInstance(getApplicationContext());
            printerUtilities.setPrinterLabelFormat("", "");
            printerUtilities.setSavedPrinterId("");

        }

    }

    class GeoLookupStore extends AsyncTask<StoreLocation, Void, StoreLocation> {
        @Override
        protected StoreLocation doInBackground(StoreLocation... storeLocation) {

            Geocoder geocoder = new Geocoder(getApplicationContext());
            StoreLocation location = storeLocation[0];
            StoreAddress address = location.getAddress();
            // Builds a single "street, city, state, zip" line for the geocoder from the store's
            // address parts.
            String addr = address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getZip();
            List<Address> addressList = null;
            try {
                addressList = geocoder.getFromLocationName(addr, 1);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
            if (addressList != null && addressList.size() > 0) {
                Address geoAddress = addressList.get(0);
                double gLat = geoAddress.getLatitude();
                double gLng = geoAddress.getLongitude();
                location.setGeoLookupLatitude("" + gLat);
                location.setGeoLookupLongitude("" + gLng);
            } else {
                location.setGeoLookupLatitude("0.0");
                location.setGeoLookupLongitude("0.0");
            }
            return location;
        }

        @Override
        protected void onPostExecute(final StoreLocation storeLocation) {
            super.onPostExecute(storeLocation);

            // Runs on the UI thread, handing the store with its lookup coordinates to the
            // subclass.
            onStoreLocatorSelected(storeLocation);
        }
    }

    /**
     * Class that can capture the geolocation popup clicks.
     */
    protected class StoreLocatorGeoListener implements DialogInterface.OnClickListener {
        /* *****************
         * Analytics
         */
        /** The analytics category. */
        protected static final int CAT_ALERT = R.string.analytics_cat_geo_alert;
        /** The analytics category when geofencing is performing a critical function. */
        protected static final int CAT_CRIT_FUNC = R.string.analytics_cat_geo_critical_functionality;
        /** The analytics category for the geofence alerts. */
        protected static final int CAT_GEO = R.string.analytics_cat_geo_critical_geofencing_alert;
        /** The action when geofencing can't get a usable device location. */
        protected static final int ACT_UNKNOWN = R.string.analytics_act_geo_unknown_location;
        /** The action when geofencing checks the device's location, determines they are outside of the proximity. */
        protected static final int ACT_OUTSIDE = R.string.analytics_act_geo_outside_proximity;

        /* *****************
         * Locals
         */

        private final boolean mLocUnknown;

        private final StoreLocation mStoreLocation;

        /**
         * Creating the listener records that the alert was shown, using the action for an unknown
         * location or for being outside the store's proximity.
         */
        public StoreLocatorGeoListener(StoreLocation storeLocation, boolean locationUnknown) {
            mStoreLocation = storeLocation;
            mLocUnknown = locationUnknown;
            mAnalytics.sendEvent(CAT_ALERT, getAct(), R.string.analytics_lbl_geo_store_locator);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    mAnalytics.sendEvent(CAT_GEO, getAct(), R.string.analytics_lbl_geo_cancel);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // Continue resumes the normal selection path, geocoding the store and then
                    // calling onStoreLocatorSelected; Cancel only records the choice.
                    onStoreSelected(mStoreLocation);
                    mAnalytics.sendEvent(CAT_GEO, getAct(), R.string.analytics_lbl_geo_continue);
                    break;
                default:
                    break;
            }
        }

        private int getAct() {
            return mLocUnknown ? ACT_UNKNOWN : ACT_OUTSIDE;
        }
    }
}
