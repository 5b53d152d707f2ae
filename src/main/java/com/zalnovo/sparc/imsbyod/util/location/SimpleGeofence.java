package com.zalnovo.sparc.imsbyod.util.location;

import com.google.android.gms.location.Geofence;

/**
 * Plain description of one circular geofence, turned into a Play services Geofence only when it is
 * registered.
 */
public class SimpleGeofence {

    private final String mId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    /** Milliseconds, or Geofence.NEVER_EXPIRE. */
    private final long mExpirationDuration;
    /** Geofence.GEOFENCE_TRANSITION_* flags, or-ed together. */
    private final int mTransitionType;

    public SimpleGeofence(String geofenceId, double latitude, double longitude, float radius,
                          long expiration, int transition) {
        mId = geofenceId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpirationDuration = expiration;
        mTransitionType = transition;
    }

    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(mId)
                .setTransitionTypes(mTransitionType)
                .setCircularRegion(mLatitude, mLongitude, mRadius)
                .setExpirationDuration(mExpirationDuration)
                .build();
    }
}
