/*
 * Background intent service that acts on three actions: geofence transition events from location
 * services, the session-expire alarm and the periodic geofence check alarm. Nothing is done once
 * the login session has expired. A geofence exit and a failed periodic check both go through
 * GeofenceUtility.broadcastGeofenceCheckout, which logs out and notifies the user. The
 * session-expire action only posts the timeout notification, whose buttons are then handled by
 * SessionTimeoutUtility's receiver.
 */
package com.zalnovo.sparc.imsbyod.domain.service.geofence;

import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseIntentService;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.util.Log;

public class GeofenceService extends BaseIntentService {
    private static final String TAG = "GeofenceService";
    public static final String ACTION_GEOFENCE = "GeofenceService.ACTION_GEOFENCE";
    public static final String ACTION_SESSION_EXPIRE = "GeofenceService.ACTION_SESSION_EXPIRE";
    public static final String ACTION_CHECK_GEOFENCE = "GeofenceService.ACTION_CHECK_GEOFENCE";

    public GeofenceService() {
        super(GeofenceService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        // This gate covers all three actions, so an expired session gets neither a timeout
        // notification nor a checkout.
        if(!LoginSessionSingleton.getInstance(getApplicationContext()).hasExpired()){
            if(ACTION_GEOFENCE.equals(action)){
                handleGeofenceIntent(intent);
            }
            if(ACTION_SESSION_EXPIRE.equals(action)){
                SessionTimeoutUtility.sessionTimeoutNotification(getApplicationContext());
            }
            // Sent by the repeating alarm in GeofenceUtility; a checkout happens only when the
            // current-location check returns false.
            if(ACTION_CHECK_GEOFENCE.equals(action)){
                if(!IMSBYODAppliction.getInstance().getDSDCheckInUtility().checkCurrentGeofence()) {
                    GeofenceUtility.broadcastGeofenceCheckout(getApplicationContext());
                }
            }
        }
    }

    private void handleGeofenceIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On a location services error, only the code is logged and no transition is handled.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            Log.e("ReceiveTransitionsIntentService",
                    "Location Services error: " +
                            Integer.toString(errorCode));
        } else {
            // Get the type of transition (entry or exit)
            int transitionType = geofencingEvent.getGeofenceTransition();

            // The switch only logs; enter and dwell lead to no other action.
            switch (transitionType) {
                case Geofence.GEOFENCE_TRANSITION_ENTER:
                    Log.i(TAG, "Geofence Enter");
                    break;
                case Geofence.GEOFENCE_TRANSITION_DWELL:
                    Log.i(TAG, "Geofence Dwell");
                break;
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    Log.i(TAG, "Geofence Exit");
                    break;
            }

            // Only an exit transition checks the user out.
            if(transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                GeofenceUtility.broadcastGeofenceCheckout(getApplicationContext());
                Log.i(TAG, "Geofence Logout");
            }
        }
    }
}
