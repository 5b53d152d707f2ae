/*
 * Static helpers for geofence checkout. One pair schedules and cancels a repeating alarm that
 * sends GeofenceService its check action. The other performs a distance checkout: it logs the
 * session out, tells in-process receivers through a local broadcast, and posts a notification that
 * reopens the splash screen. Start and stop each rebuild the same alarm intent, and cancelling
 * relies on the two being equal.
 */
package com.zalnovo.sparc.imsbyod.domain.service.geofence;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.SplashActivity;

public class GeofenceUtility {

    // ALARM_INTERVALS = 10 min
    private static final long ALARM_INTERVALS = 10 * 60 * 1000;

    /**
     * AlarmManager.cancel matches alarms by Intent.filterEquals, so using the same component,
     * action and request code 0 here lets stop remove what start set. FLAG_CANCEL_CURRENT drops
     * any existing pending intent before a new one is made.
     */
    private static PendingIntent generateGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceService.class);
        intent.setAction(GeofenceService.ACTION_CHECK_GEOFENCE);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void startGeofenceAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The trigger is an absolute elapsed-realtime value of 600000 ms after boot, so on a
        // device up for more than ten minutes the first alarm is due at once, then every 600000
        // ms. ELAPSED_REALTIME does not wake the device; a due alarm is delivered when it next
        // wakes.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                ALARM_INTERVALS,
                ALARM_INTERVALS, generateGeofencePendingIntent(context));
    }

    public static void stopGeofenceAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(generateGeofencePendingIntent(context));
    }

    public static void broadcastGeofenceCheckout(Context context){
        // Logs out with the DISTANCE checkout type before telling receivers and the user. The
        // local broadcast reaches only receivers inside this app's process.
        LoginSessionSingleton.getInstance(context.getApplicationContext()).logout(CheckInRequest.CheckOutType.DISTANCE);

        // The action must match the filter the local receivers register.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(DSDCheckInUtility.ACTION_DSD_OUT));

        geofenceExitNotification(context);
    }

    /**
     * Builds the message by formatting the session's store number into the distance string
     * resource. It posts under the fixed id 777, so a repeat checkout replaces the earlier
     * notification instead of adding one. Auto-cancel removes it when tapped.
     */
    public static void geofenceExitNotification(Context context){

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        builder.setSmallIcon(R.drawable.ic_sparc_notification);

        LoginSessionSingleton session = LoginSessionSingleton.getInstance(context.getApplicationContext());

        String msg = String.format(context.getString(R.string.dsd_geofence_dialog_distance), session.getStoreNumber());

        builder.setContentTitle("SP*");
        builder.setContentText(msg);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(msg);
        builder.setStyle(style);
        builder.setAutoCancel(true);

        // Creates an Intent for the Activity
        Intent notificationIntent = new Intent(context.getApplicationContext(), SplashActivity.class);
        // NEW_TASK lets the splash screen start from a non-activity context; CLEAR_TOP removes
        // activities above an existing splash instance.
        notificationIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                0);

        builder.setContentIntent(pendingNotificationIntent);
        nm.notify(777, builder.build());
    }
}
