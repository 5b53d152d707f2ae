package com.zalnovo.sparc.imsbyod.util.location;

import android.location.Location;
import android.os.Bundle;

/**
 * One listener type for both backends: LocationManager takes it as an android.location listener
 * and the fused provider as a Play services one. Every method is empty, so subclasses override
 * only onLocationChanged.
 */
public class LocationAdapter implements android.location.LocationListener,
        com.google.android.gms.location.LocationListener {

    /**
     * Both interfaces declare this same signature, so one method serves them both.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
