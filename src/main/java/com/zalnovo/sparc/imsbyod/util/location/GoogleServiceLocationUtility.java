/*
 * Runs the location utility on Google Play services. A GoogleApiClient for the location API is
 * built at construction, opened by connect(), and reports back through the connection callbacks
 * implemented here. One-shot requests go to the fused provider with a single update and an expiry
 * equal to the timeout. Geofences are registered with a PendingIntent aimed at GeofenceService.
 * Geofence calls, last location and requests do nothing or return null until the client is
 * connected and the permission check passes. onConnected reports availability through the base
 * status listener.
 */
package com.zalnovo.sparc.imsbyod.util.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zalnovo.sparc.imsbyod.domain.service.geofence.GeofenceService;
import com.zalnovo.sparc.imsbyod.util.Log;

import java.util.ArrayList;
import java.util.List;

class GoogleServiceLocationUtility extends BaseLocationUtility implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener  {
	private static final String TAG = GoogleServiceLocationUtility.class.getName();
		
	/**
	 * The same request code is passed to startResolutionForResult and to the error dialog, so the
	 * hosting Activity's onActivityResult can recognise either outcome.
	 */
	public final static int
    CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	private GoogleApiClient mGoogleApiClient;

	public GoogleServiceLocationUtility(Context context){		
		super(context);
		// Built on the application context so the client does not hold the Activity; both
		// connection callbacks are this object.
		mGoogleApiClient = new GoogleApiClient.Builder(mAppContext)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
	}
	
	@Override
	public void connect(){
		mGoogleApiClient.connect();
	}
	@Override
	public void disconnect(){
		mGoogleApiClient.disconnect();
	}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
    	boolean hasResolution = connectionResult.hasResolution();

    	// With no resolution, the error code goes to the Play services error dialog; with one, the
    	// resolution activity is started. Both need the Activity to still exist, and otherwise
    	// nothing is shown.
    	if (!hasResolution){
    		int errorCode = connectionResult.getErrorCode();
    		promptGooglePlayServiceResolution(errorCode);
    		return;
    	}
    	
    	Activity activity = mRefActivity.get();
    	if (activity==null){
    		return;
    	}
    	
        try {
            // Start an Activity that tries to resolve the error
        	connectionResult.startResolutionForResult(activity, CONNECTION_FAILURE_RESOLUTION_REQUEST);
        } catch (IntentSender.SendIntentException e) {
            // A failed resolution intent is only logged, and no other signal reaches the caller.
            Log.w(TAG, e);
        }
    }

    /**
     * Wraps a single circular fence that never expires and fires on both enter and exit into a
     * one-element list; the caller narrows the radius from double to float.
     */
    private List<Geofence> addGeofence(String id, double latitude, double longitude,
			float radius) {
		
		SimpleGeofence simpleFence = new SimpleGeofence(id,latitude, longitude, radius, Geofence.NEVER_EXPIRE, Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
		
		Geofence geofence = simpleFence.toGeofence();
		List<Geofence> geoFenceList = new ArrayList<Geofence>();
		geoFenceList.add(geofence);
		
		return geoFenceList;
	}

    @Override
    public void scheduleGeofence(double latitude, double longitude, double radius, String tag){
    	 // Without a connected client or location permission the call does nothing. Removing
    	 // fences tied to this PendingIntent first means each call replaces the previous fence, so
    	 // at most one is active.
    	 if (mGoogleApiClient.isConnected() && checkPermission(mAppContext)){
    	PendingIntent geofencePendingIntent = buildPendingIntent();
    	
    	LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient,	    	
    			geofencePendingIntent);
    	
    	List<Geofence>fences = addGeofence("fence",latitude, longitude, (float) radius);
    	
    	GeofencingRequest.Builder requestBuilder = new GeofencingRequest.Builder();
    	
		GeofencingRequest geofencingRequest = requestBuilder.addGeofences(fences).build();
		
		// A second buildPendingIntent call gives an equal PendingIntent (same component, action
		// and request code 0), so removal and addition refer to the same registration.
		LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, geofencingRequest, buildPendingIntent());

    	}	
    }

	private PendingIntent buildPendingIntent() {
    	Intent intent = new Intent(mAppContext, GeofenceService.class);
    	
    	intent.setAction(GeofenceService.ACTION_GEOFENCE);
		// FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces its extras rather
		// than creating a new one.
		return PendingIntent.getService(mAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
    public void clearGeofences(){
    	 if (mGoogleApiClient.isConnected() && checkPermission(mAppContext)){
    	PendingIntent geofencePendingIntent = buildPendingIntent();    	
    	LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient,	    	
    			geofencePendingIntent);
    	 }

	}

	@Override
	public Location getLastKnownLocation(){
		// Null when the client is not connected or coarse permission is missing; the fused API can
		// also return null when it has no fix.
		if (mGoogleApiClient.isConnected() && checkLocationPermission(mAppContext)) {
		      return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		    }
		return null;
	}

	@Override
	public boolean isLocationServiceConnected(){
		// All three are needed: at least one enabled non-passive provider, Play services
		// available, and a connected client. For example, with only the passive provider enabled
		// the count is 0, and the result is false even while connected.
		boolean connected = false;
		int providerCount = enabledProviderCount();
		if (providerCount == 0){
			connected = false;
			return connected;
		}
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mAppContext);
	    if (resultCode == ConnectionResult.SUCCESS && mGoogleApiClient!=null) {
	    	connected = mGoogleApiClient.isConnected();
	    }
	    return connected;
	}

    /**
     * Shows the Google Play services error dialog for the given error code,
     * if the activity is still available.
     */
    protected void promptGooglePlayServiceResolution(int errorCode) {
    	Activity activity = mRefActivity.get();
    	if (activity==null){
    		return;
    	}
        GooglePlayServicesUtil.showErrorDialogFragment(
                errorCode,
                activity,
                CONNECTION_FAILURE_RESOLUTION_REQUEST);
    }


	@Override
	public void onConnected(Bundle connectionHint) {
		// Availability is checked again before listeners are told the service is ready.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mAppContext);
	    if (resultCode == ConnectionResult.SUCCESS) {
	    	onServiceAvailable();	    	
	    }
	}


	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	protected void sendLocationRequest(LocationAdapter locationListener, long timeout) {
		// A single update at balanced power accuracy that expires after timeout milliseconds, so
		// the fused provider stops on its own at about the time the base class's timeout fires.
		if (mGoogleApiClient.isConnected() && checkLocationPermission(mAppContext)) {
	           LocationRequest locationRequest = new LocationRequest();
	           locationRequest.setNumUpdates(1);
	           locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	           locationRequest.setExpirationDuration(timeout);
	            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, locationListener);
	        }

		
	}



    @Override
	public void removeLocationUpdates(LocationAdapter locationListener) {

        // Removal errors are ignored, so callers such as the timeout runnable still go on to
        // broadcast.
        if (null != mGoogleApiClient) {
            if (null != locationListener) {
                try {
                	LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
                } catch (Exception e) {
                }
            }
        }
    }

}
