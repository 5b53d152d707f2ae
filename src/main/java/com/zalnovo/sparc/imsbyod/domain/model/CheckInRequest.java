package com.zalnovo.sparc.imsbyod.domain.model;

import com.zalnovo.sparc.imsbyod.util.Log;

import org.json.JSONObject;

/**
 * object wrapper for a request to check a user into a store.
 * this holds the latitude / longitude of the store,
 * the latitude / longitude of the user,
 * a boolean of whether the request came from geofencing or the user themself
 * (@see CheckInType)
 */
public class CheckInRequest {

    private static final String TAG = "CheckInRequest";

    /**
     * primary identifier of the store
     */
    public final String storeId;

    /**
     * latitude / longitude of the store
     */
    public final Double storeLatitude, storeLongitude;

    /**
     * latitude / longitude of the user
     */
    public final Double userLatitude, userLongitude;

    /**
     * distance the user is from the store
     */
    public final Double distanceFromStore;

    /**
     * true if the user was checked in manually rather than by geofencing
     */
    public final boolean userCheckedIn;

    /**
     * reason why a user was checked out of a store
     */
    public enum CheckOutType {
        ABANDONED,
        DISTANCE,
        EXPIRED,
        MANUAL,
        TIMER,
        SERVER_401
    }

    /**
     * possible ways a user can be checked into a store
     */
    public enum CheckInType {
        GEOFENCED,
        MANUAL_CONTINUE
    }

    /**
     * standard const. all information is wrap here. values are passed, not absorbed.
     * @param storeId the primary identifier of the store
     * @param storeLatitude the latitude of the store
     * @param storeLongitude the longitude of the store
     * @param userLatitude the latitude of the user
     * @param userLongitude the longitude of the user
     * @param distanceFromStore the distance the user is from the store
     * @param checkInType the type of checkin used for this object
     */
    public CheckInRequest(String storeId, double storeLatitude, double storeLongitude, double userLatitude,
                          double userLongitude, double distanceFromStore, CheckInType checkInType) {
        this.storeId = storeId;
        // The double arguments are boxed here, so these Double fields are never null when built by
        // this constructor.
        this.storeLatitude = storeLatitude;
        this.storeLongitude = storeLongitude;
        this.userLatitude = userLatitude;
        this.userLongitude = userLongitude;
        this.distanceFromStore = distanceFromStore;
        // Only MANUAL_CONTINUE counts as a user check-in; GEOFENCED gives false.
        this.userCheckedIn = checkInType == CheckInType.MANUAL_CONTINUE;
    }

    /**
     * helper method to help parse the object to json
     * @return the json representation of this request
     */
    public JSONObject getJson() {

        JSONObject object = new JSONObject();

        try {
            // Android's JSONObject.put throws for a non-finite Double such as NaN. The catch then
            // returns the object with only the keys added before the failure.
            object.put("StoreNumber", storeId);
            object.put("StoreLatitude", storeLatitude);
            object.put("StoreLongitude", storeLongitude);
            object.put("Latitude", userLatitude);
            object.put("Longitude", userLongitude);
            // The boolean is sent as the string "Manual" or "Geofence" rather than as the enum
            // name.
            object.put("CheckInType", (userCheckedIn ? "Manual" : "Geofence"));

        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return object;
    }
}
