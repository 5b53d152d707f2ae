/*
 * Obtains one device location on request, picking a Google Play services backend or a platform
 * LocationManager backend at creation. requestLocationUpdateWithTimeout posts a timeout on a
 * handler, installs a fresh one-shot listener and asks the subclass to send the request. The first
 * answer cancels the timeout and is broadcast locally as ON_RESULT; if no answer comes in time,
 * ON_TIMEOUT is broadcast instead. Receivers register with LocalBroadcastManager for these action
 * strings and read the Location from DATA_EXTRA.LOCATION. Subclasses signal readiness through
 * onServiceAvailable, which forwards to the optional status listener.
 */
package com.zalnovo.sparc.imsbyod.util.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.ref.WeakReference;

public abstract class BaseLocationUtility {
	private static final String TAG = BaseLocationUtility.class.getName();
	public static final class ACTION {
		/**
		 * Action and extra keys are prefixed with the fully qualified class name returned by
		 * getName.
		 */
		public static final String ON_RESULT = TAG + ".ON_RESULT";
		public static final String ON_TIMEOUT = TAG + ".ON_TIMEOUT";
	}
	public static final class DATA_EXTRA {
		public static final String LOCATION = TAG + ".LOCATION";
	}
	
	 public static interface BaseLocationStatusListener{
		 void onLocationServiceAvailable();
	 }
	
	 private BaseLocationStatusListener mStatusListener;

	 protected class BaseLocationListener extends LocationAdapter {
	        /**
	         * Each listener has its own lock, so concurrent answers to the same request run the
	         * check-and-clear below one at a time and only one result is broadcast.
	         */
	        private Object mLocationResultLock = new Object();
	        private final Handler mLocationTimeoutHandler;
	        
	        public BaseLocationListener(Handler locationTimeoutHandler) {
	        	mLocationTimeoutHandler = locationTimeoutHandler;
			}
	        @Override
	        public void onLocationChanged(Location location) {
	            synchronized (mLocationResultLock) {
	                // Only the first answer to the request counts (the fused backend asks for one);
	                // the other enabled providers' answers to it are dropped.
	                if (mBaseLocationListener != this) return;
	                mBaseLocationListener = null;
	                // Cancels the pending timeout so ON_TIMEOUT is not sent after a result; this
	                // handler is only given the timeout runnable.
	                mLocationTimeoutHandler.removeCallbacksAndMessages(null);
	                broadcastLocationResult(location);
	            }
	        }
	    }
	 
	    public static BaseLocationUtility newInstance(Context context){
	    	BaseLocationUtility baseLocationUtility = null;
	    	// Any result other than SUCCESS, such as services missing or outdated, falls back to
	    	// the LocationManager backend.
	    	if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)==ConnectionResult.SUCCESS){
	    		baseLocationUtility = new GoogleServiceLocationUtility(context);
	    	}else{
	    		baseLocationUtility = new NativeLocationUtility(context);
	    	}
			return baseLocationUtility;
	    }
	    
	    public static boolean hasPermission(Context context, String permission){
	    	if (ContextCompat.checkSelfPermission(context,  permission) == PackageManager.PERMISSION_GRANTED){
	    		return true;
	    	}
	    	return false;
	    }
		/**
		 * Either coarse or fine is enough here, while checkLocationPermission below accepts only
		 * coarse.
		 */
		public static boolean checkPermission(Context context){
			return (hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
					|| hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
		}

		public abstract void connect();
		public void disconnect() {
			// Cancels any pending timeout, so no ON_TIMEOUT is broadcast after disconnecting.
			mLocationTimeoutHandler.removeCallbacksAndMessages(null);
		}
		public abstract boolean isLocationServiceConnected();
		public abstract Location getLastKnownLocation();
		public abstract void scheduleGeofence(double latitude, double longitude, double radius, String tag);
		public abstract void clearGeofences();

		/**
		 * Created with no Looper argument, so it is bound to the constructing thread's Looper, and
		 * the timeout runs on that thread; that thread must have a Looper or the constructor
		 * throws.
		 */
		private Handler mLocationTimeoutHandler;
	    /**
	     * The listener of the outstanding request, set to null once it has answered; replacing it
	     * makes late answers to an older listener fail the identity check and get dropped.
	     */
	    private BaseLocationListener mBaseLocationListener;
		protected final WeakReference<Activity> mRefActivity;
		protected final Context mAppContext;
		
		/** Subclass must provide public constructor of Context param */
		public BaseLocationUtility(Context context){
			// A weak reference lets the Activity be collected; code that shows dialogs skips them
			// when get() returns null, as it does for non-Activity contexts.
			if (context instanceof Activity){
				mRefActivity = new WeakReference<Activity>((Activity)context);
			}else{
				mRefActivity = new WeakReference<Activity>(null);
			}
			mAppContext = context.getApplicationContext();
			mLocationTimeoutHandler = new Handler();
		}
		protected abstract void sendLocationRequest(LocationAdapter locationListener, long timeout);

		public abstract void removeLocationUpdates( LocationAdapter locationListener);

		public boolean requestLocationUpdateWithTimeout(long timeout) {
			// Returns false without posting a timeout or sending anything, so the caller gets no
			// broadcast in that case.
			if (!isLocationServiceConnected()){
				return false;
			}
			// The timeout is posted before the request is sent, so even when sendLocationRequest
			// sends nothing (for example, without permission), the caller still gets ON_TIMEOUT.
			mLocationTimeoutHandler.removeCallbacksAndMessages(null);
	        mLocationTimeoutHandler.postDelayed(new Runnable() {
	            @Override
				public void run() {
	                // On timeout, updates for the current listener are stopped first, then the
	                // timeout is broadcast.
	                if (mBaseLocationListener != null) {
	                    removeLocationUpdates(mBaseLocationListener);
	                }
	                broadcastLocationTimeout();
	            }
	        }, timeout);
	        if (mBaseLocationListener != null) {
	            removeLocationUpdates(mBaseLocationListener);
	        }
	        // The new listener shares this handler, so its first answer cancels exactly this
	        // timeout.
	        mBaseLocationListener = new BaseLocationListener(mLocationTimeoutHandler);
	        sendLocationRequest(mBaseLocationListener, timeout);	
	        return true;
		}
		
		void broadcastLocationResult(Location location) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mAppContext);
			Intent result = new Intent(BaseLocationUtility.ACTION.ON_RESULT);		
			
			// Location is Parcelable, so it can travel as an Intent extra.
			result.putExtra(DATA_EXTRA.LOCATION, location);
			lbm.sendBroadcast(result);
		}
		
		void broadcastLocationTimeout() {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mAppContext);
			Intent timeout = new Intent(BaseLocationUtility.ACTION.ON_TIMEOUT);	
			lbm.sendBroadcast(timeout);
		}
		/**
		 * Counts enabled providers other than passive; for example, with gps, network and passive
		 * all enabled the result is 2.
		 */
		public int enabledProviderCount(){
			int count = 0;
			LocationManager locationManager = (LocationManager)mAppContext.getSystemService(Context.LOCATION_SERVICE);
            for (String p : locationManager.getAllProviders()){
            	if (locationManager.isProviderEnabled(p) && !LocationManager.PASSIVE_PROVIDER.equalsIgnoreCase(p)){
            		count++;
            	}
            }
            return count;
		}

		protected void onServiceAvailable() {
			if (mStatusListener!=null){
				mStatusListener.onLocationServiceAvailable();
			}
		}
		public void setBaseLocationStatusListener(BaseLocationStatusListener listener){
			mStatusListener = listener;
		}
		protected boolean checkLocationPermission(Context context) {			
			// Checks only coarse location, through checkCallingOrSelfPermission on the given
			// context.
			return (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		}
}
