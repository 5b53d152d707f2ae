/*
 * Tracks the user's best location fix, a check-in state and a geofence centre for the logged-in
 * store, and decides when the user should be checked out. Location broadcasts and passiveUpdate
 * feed mBestLocation through an accuracy filter. postLogin and the setGeofence methods save a
 * centre to preferences and schedule a fence of radius DISTANCE, and checkCurrentGeofence measures
 * the best fix against that centre, broadcasting ACTION_DSD_OUT when it lies outside.
 * getCheckInData and getCheckOutData turn the fix, store point and state into request payloads.
 */
package com.zalnovo.sparc.imsbyod.domain.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.model.DeviceSettings;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.service.auth.AuthenticationService;
import com.zalnovo.sparc.imsbyod.domain.service.geofence.SessionTimeoutUtility;
import com.zalnovo.sparc.imsbyod.util.AutoRegisteredReceiverCollection;
import com.zalnovo.sparc.imsbyod.util.LocationMathUtil;
import com.zalnovo.sparc.imsbyod.util.location.BaseLocationUtility;

/**
 * Singleton useful for retrieving check in status across application and the associated logic
 * as well as servicing the check-in service.
 */
public class DSDCheckInUtility {

    // ==========================================================================
    // Constants
    // ==========================================================================

    public static final String ACTION_DSD_OUT = "DSDCheckInUtility.ACTION_DSD_OUT";

    /**
     * The constructor reads all three keys back, so the geofence centre and check-in state survive
     * a new process.
     */
    private static final String PREF_GEO_LAT = "DSDCheckInUtility.PREF_GEO_LAT";
    private static final String PREF_GEO_LNG = "DSDCheckInUtility.PREF_GEO_LNG";
    private static final String PREF_CHECK_IN_STATE = "DSDCheckInUtility.PREF_CHECK_IN_STATE";

    /**
     * Meters per mile; validAccuracy scales the mile-based accuracy setting by it, since Location
     * accuracy is in meters.
     */
    private static final double MILE_IN_METERS = 1609.34f;
    /**
     * One value serves both the proximity checks and the radius passed to scheduleGeofence, so the
     * checkout test matches the scheduled fence.
     */
    private static final double DISTANCE = 2000;

    // ==========================================================================
    // Inner Classes
    // ==========================================================================

    public enum CheckInState {
        READ_ONLY, CHECK_IN, GEOFENCED, NO_LOCATION
    }


    // ==========================================================================
    // Singleton Code
    // ==========================================================================

    private static DSDCheckInUtility mInstance = null;
    /**
     * Keeps the application context rather than the caller's and adds an ON_RESULT location
     * receiver to the collection; start connects the location utility and calls onResume on that
     * collection.
     */
    private DSDCheckInUtility(Context context, BaseLocationUtility locationUtility) {
        mAppContext = context.getApplicationContext();
        mLocationUtility = locationUtility;
        mLoginSession = LoginSessionSingleton.getInstance(context);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mAppContext);
        mAutoRegisterCollection = new AutoRegisteredReceiverCollection(mAppContext);
        mAutoRegisterCollection.addBroadcastReciever(new LocationServiceResultReceiver(),
                BaseLocationUtility.ACTION.ON_RESULT);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        geoLatitude = mPrefs.getFloat(PREF_GEO_LAT, 0);
        geoLongitude = mPrefs.getFloat(PREF_GEO_LNG, 0);
        // valueOf throws IllegalArgumentException if the stored string is not a CheckInState name;
        // READ_ONLY is used when nothing is stored, and the centre defaults to 0, 0.
        mCheckInState = CheckInState.valueOf(mPrefs.getString(PREF_CHECK_IN_STATE, CheckInState.READ_ONLY.name()));
    }
    public static synchronized DSDCheckInUtility getInstance(Context context, BaseLocationUtility locationUtility) {
        // Arguments matter only on the first call; later calls ignore the given context and
        // location utility.
        if (mInstance == null) { mInstance = new DSDCheckInUtility(context, locationUtility); }
        return mInstance;
    }

    // ==========================================================================
    // Object
    // ==========================================================================

    private volatile Location mBestLocation;

    private CheckInState mCheckInState = CheckInState.READ_ONLY;

    private final Context mAppContext;
    private final BaseLocationUtility mLocationUtility;
    private final LocalBroadcastManager mLocalBroadcastManager;
    private final AutoRegisteredReceiverCollection mAutoRegisterCollection;
    private final LoginSessionSingleton mLoginSession;
    private final SharedPreferences mPrefs;

    /**
     * Centre of the last scheduled geofence, held as floats; checkCurrentGeofence measures against
     * these.
     */
    private float geoLatitude;
    private float geoLongitude;

    public void start(){
        mLocationUtility.connect();
        mAutoRegisterCollection.onResume();
    }

    /**
     * Stops the timeout alarm and clears geofences before dropping to READ_ONLY, so
     * checkCurrentGeofence no longer restarts the alarm or tests distance.
     */
    public void logout() {
        SessionTimeoutUtility.stopSessionTimeoutAlarm(mAppContext);
        mLocationUtility.clearGeofences();
        setCheckInState(CheckInState.READ_ONLY);
    }

    // ==========================================================================
    // Location Helpers
    // ==========================================================================

    public boolean proximityCheck(StoreLocation store) {
        return proximityCheck(mBestLocation, store);
    }

    /**
     * A null location fails; a null store passes, since there is nothing to measure. Example: a
     * distance of 1500 gives true, 2500 gives false.
     */
    public boolean proximityCheck(Location location, StoreLocation store) {
        boolean ret = true;

        if (location == null) {
            ret = false;
        } else if(store != null){
            double distanceFromStore = LocationMathUtil.getDistanceFromStore(location, store);
            ret = distanceFromStore <= DISTANCE;
        }
        return ret;
    }

    /**
     * A null location gives false; used to test the fix against the saved geofence centre.
     */
    public boolean proximityCheck(Location location, float lat, float lng) {
        boolean ret = false;
        if(location != null){
            double distanceFromStore = LocationMathUtil.getDistanceFromLatLng(location, lat, lng);
            ret = distanceFromStore <= DISTANCE;
        }
        return ret;
    }

    public double getDistanceFromStore(StoreLocation store) {
        return LocationMathUtil.getDistanceFromStore(mBestLocation, store);
    }


    /**
     * Seeds mBestLocation from the utility's last known fix through the same filter the broadcast
     * receiver uses.
     */
    public synchronized void passiveUpdate() {
        updateLocation(mLocationUtility.getLastKnownLocation());
    }

    private boolean validAccuracy(float accuracy) {
        boolean ret = true;
        // Limit is geoUserAccuracy in miles converted to meters: a setting of 0.5 accepts accuracy
        // up to about 804.67 m. Without settings the limit is one mile, 1609.34 m.
        DeviceSettings settings = DeviceSettingsSingleton.getInstance(mAppContext).getSettings();
        if (settings != null) {
            ret = accuracy <= settings.getGeoUserAccuracy() * MILE_IN_METERS;
        } else {
            ret = accuracy <= MILE_IN_METERS;
        }
        return ret;
    }

    private void updateLocation(Location loc) {
        // A fix replaces mBestLocation only when it is non-null, accurate enough and judged better
        // by LocationMathUtil.isBetterLocation; otherwise the previous best stays.
        if (loc != null && validAccuracy(loc.getAccuracy()) &&
                LocationMathUtil.isBetterLocation(loc, mBestLocation)) {
            mBestLocation = loc;
        }
    }

    public Location getLastBestKnownLocation() {
        return mBestLocation;
    }

    // ==========================================================================
    // Application Specific Method
    // ==========================================================================

    public void setCheckInState(CheckInState state) {
        mCheckInState = state;

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREF_CHECK_IN_STATE, mCheckInState.name());
        // apply writes asynchronously, but the field is already set, so getState reflects the
        // change at once.
        editor.apply();
    }

    public void postLogin() {
        // Re-establishes the fence after login: CHECK_IN centres it on the best fix, GEOFENCED on
        // the store's closest point; READ_ONLY and NO_LOCATION set none.
        switch (mCheckInState) {
            case CHECK_IN:
                setGeofenceAtCurrentLocation(mBestLocation);
                break;
            case GEOFENCED:
                setGeofenceAtStore(mLoginSession.getStore());
                break;
        }
    }

    public void checkin() {
        Intent intent = new Intent(mAppContext, AuthenticationService.class);
        intent.setAction(AuthenticationService.ACTION.CHECKIN);
        // Only starts AuthenticationService with its CHECKIN action; the state here is not changed
        // by this call.
        mAppContext.startService(intent);
    }

    public CheckInState getState() {
        return mCheckInState;
    }

    private void setGeofenceAtLatLng(Double lat, Double lng) {
        if (lat == null || lng == null) return;
        geoLatitude = lat.floatValue();
        geoLongitude = lng.floatValue();

        //Add centered geofence
        SharedPreferences.Editor edit = mPrefs.edit();
        // The centre is saved before scheduling so later checks, even in a new process, measure
        // against the same float-rounded point.
        edit.putFloat(PREF_GEO_LAT, geoLatitude);
        edit.putFloat(PREF_GEO_LNG, geoLongitude);
        edit.apply();
        mLocationUtility.scheduleGeofence(lat, lng, DISTANCE, "geofence");
    }

    public void setGeofenceAtStore(StoreLocation loc) {
        try {
            // Uses the store point closest to the best fix; a null point schedules nothing, and
            // any exception is caught and ignored, keeping the previous centre.
            PointF storePt = LocationMathUtil.getClosestLatLngFromStore(mBestLocation, loc);
            if (storePt != null) {
                setGeofenceAtLatLng((double) storePt.x, (double) storePt.y);
            }
        } catch(Exception ex) { }
    }

    public void setGeofenceAtCurrentLocation(Location loc) {
        try {
            // A null loc throws inside the try and is ignored, so no geofence is set.
            setGeofenceAtLatLng(loc.getLatitude(), loc.getLongitude());
        } catch(Exception ex) { }
    }

    private void broadcastCheckout() {
        mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_DSD_OUT));
    }


    // ==========================================================================
    // Checks to determine if user should be checked out
    // ==========================================================================

    public boolean locationEnabled() {
        return BaseLocationUtility.checkPermission(mAppContext)&& mLocationUtility.enabledProviderCount() > 0;
    }

    public boolean checkCurrentGeofence() {
        // Every state except READ_ONLY, NO_LOCATION included, restarts the session timeout alarm
        // on each check.
        if (mCheckInState != CheckInState.READ_ONLY) SessionTimeoutUtility.startSessionTimeoutAlarm(mAppContext);

        switch (mCheckInState) {
            case CHECK_IN:
            case GEOFENCED:
                // No fix yet counts as inside; only a known fix beyond DISTANCE from the saved
                // centre sends ACTION_DSD_OUT through the local broadcast manager.
                if (mBestLocation != null && !proximityCheck(mBestLocation, geoLatitude, geoLongitude)) {
                    broadcastCheckout();
                    return false;
                }
                break;
        }

        return true;
    }


    /**
     * Returns {lat, lng, dist}: a point offset from the closest store point by the user's real
     * distance, with 0 as the bearing argument. Without a fix or a store it returns 0, 0, -1.
     */
    private double[] getFakeLocation() {
        float uLat=0.0f, uLng=0.0f, dist=-1.0f;

        if (mBestLocation != null) {
            PointF storePt = LocationMathUtil.getClosestLatLngFromStore(mBestLocation,
                    mLoginSession.getStore());
            // Without a store there is no point to measure from, so the result stays unknown.
            if (storePt == null) return new double[]{uLat, uLng, dist};
            float sLat = storePt.x, sLng = storePt.y;
            dist = (float) LocationMathUtil.getDistanceFromLatLng(mBestLocation, sLat, sLng);

            // The projected point, not the raw fix, is what getCheckInData and getCheckOutData
            // send as the user's position.
            double[] latLng = LocationMathUtil.destVincenty(sLat, sLng, 0, dist);
            uLat = (float) latLng[0];
            uLng = (float) latLng[1];
        }

        return new double[]{uLat, uLng, dist};
    }

    public CheckInRequest getCheckInData() {
        String storeId = mLoginSession.getStoreNumber();
        float sLat=0.0f, sLng=0.0f, uLat=0.0f, uLng=0.0f, dist=-1.0f;

        if(mBestLocation != null){
            PointF storePt = LocationMathUtil.getClosestLatLngFromStore(mBestLocation,
                    mLoginSession.getStore());
            // Without a store point the store coordinates stay 0, and getFakeLocation then returns
            // its defaults of 0, 0, -1.
            if (storePt != null) {
                sLat = storePt.x;
                sLng = storePt.y;
            }

            double[] data  = getFakeLocation();
            uLat = (float)data[0];
            uLng = (float)data[1];
            dist = (float)data[2];
        }

        CheckInRequest.CheckInType checkInType = CheckInRequest.CheckInType.GEOFENCED;
        // CHECK_IN and NO_LOCATION are sent as MANUAL_CONTINUE; GEOFENCED and READ_ONLY both send
        // GEOFENCED.
        if(mCheckInState == CheckInState.CHECK_IN || mCheckInState == CheckInState.NO_LOCATION) {
            checkInType = CheckInRequest.CheckInType.MANUAL_CONTINUE;
        }

        return new CheckInRequest(
                storeId, sLat, sLng, uLat, uLng, dist, checkInType);
    }

    public JsonObject getCheckOutData(String checkInToken, CheckInRequest.CheckOutType reason) {
        JsonObject post = new JsonObject();
        post.addProperty("GUID", checkInToken);

        String jsonReason = "";
        // Maps each CheckOutType to the server's reason string; a null reason throws
        // NullPointerException at the switch, and an unlisted constant sends an empty string.
        switch(reason) {
            case ABANDONED: jsonReason = "Unknown"; break;
            case DISTANCE:  jsonReason = "Geofence"; break;
            case  EXPIRED: jsonReason = "ExpiredSession"; break;
            case  MANUAL: jsonReason = "Manual"; break;
            case SERVER_401: jsonReason = "InvalidSession"; break;
            case TIMER: jsonReason = "Timeout"; break;
        }

        float uLat=0.0f, uLng=0.0f;

        // Only the projected coordinates are sent, not the distance; with no fix both stay 0.
        if (mBestLocation != null) {
            double[] data = getFakeLocation();

            uLat = (float)data[0];
            uLng = (float)data[1];
        }

        post.addProperty("Latitude", uLat);
        post.addProperty("Longitude", uLng);
        post.addProperty("CheckOutType", jsonReason);

        return post;
    }

    // ==========================================================================
    // Broadcast Receivers
    // ==========================================================================

    private class LocationServiceResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each ON_RESULT broadcast offers its location extra to updateLocation, which drops
            // null or weak fixes.
            Location location = intent.getParcelableExtra(BaseLocationUtility.DATA_EXTRA.LOCATION);
            updateLocation(location);
        }
    }
}
