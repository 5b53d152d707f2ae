/*
 * Runs the location utility on the platform LocationManager when Play services is unavailable. A
 * request asks every enabled provider for a single update, and the last known location is the
 * newest fix across all providers. Geofencing goes through an alarm started and stopped by
 * GeofenceUtility rather than a system geofence. connect() reports availability at once, because
 * there is no client to open.
 */
package com.zalnovo.sparc.imsbyod.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.zalnovo.sparc.imsbyod.domain.service.geofence.GeofenceUtility;

class NativeLocationUtility extends BaseLocationUtility{

	
	protected final LocationManager mLocationManager;
	protected final Handler mLocationTimeoutHandler = new Handler();

	
	public NativeLocationUtility(Context context) {
		super(context);
		mLocationManager = (LocationManager)mAppContext.getSystemService(Context.LOCATION_SERVICE);

	}
	@Override
	public void connect() {
		onServiceAvailable();
		
	}

	@Override
	public void disconnect() {
		// The timeout is posted on the base class's handler.
		super.disconnect();
		
	}

	@Override
	public boolean isLocationServiceConnected() {
		// Requires an enabled GPS or network provider. For example, if only a provider named
		// "fused" is enabled, the count is 1 but the result is false.
		boolean gpsOrNetworkEnabled = false;
		int providerEnabled = enabledProviderCount();
		if (providerEnabled == 0){
			return false;
		}
		for (String p : mLocationManager.getAllProviders()){			
			if (mLocationManager.isProviderEnabled(p)){			
				if (LocationManager.GPS_PROVIDER.equals(p)){
            		gpsOrNetworkEnabled = true;
            	}
            	if (LocationManager.NETWORK_PROVIDER.equals(p)){
            		gpsOrNetworkEnabled = true;
            	}
			}
        }
		return gpsOrNetworkEnabled;
	}

	@Override
	public Location getLastKnownLocation() {
		Location bestLastKnownLocation = null;
		if (checkLocationPermission(mAppContext)){
        for (String provider : mLocationManager.getAllProviders()) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            // The newest fix by getTime wins whatever its accuracy; a GPS fix at 1000 and a
            // network fix at 2000 return the network fix.
            if (location != null && (bestLastKnownLocation == null || bestLastKnownLocation.getTime() < location.getTime())) {
                bestLastKnownLocation = location;
            }
        }
		}
        return bestLastKnownLocation;
	}

	@Override
	public void scheduleGeofence(double latitude, double longitude,
			double radius, String tag) {
		// Starts the GeofenceUtility alarm, which receives only the application context.
		GeofenceUtility.startGeofenceAlarm(mAppContext);		
	}

	@Override
	protected void sendLocationRequest(LocationAdapter locationListener, long timeout) {
        if (checkLocationPermission(mAppContext)) {
            for (String provider : mLocationManager.getAllProviders()) {

                if (mLocationManager.isProviderEnabled(provider)) {
                    // A null Looper delivers callbacks on the calling thread's Looper. Every
                    // enabled provider, passive included, gets its own request; the base listener
                    // keeps only the first answer.
                    mLocationManager.requestSingleUpdate(provider, locationListener, null);
                }
            }
        }
	}
	
	@Override
	public void clearGeofences(){
		GeofenceUtility.stopGeofenceAlarm(mAppContext);
	}
	
	@Override
	public void removeLocationUpdates(
			LocationAdapter locationListener) {
		// single use


	}



}
