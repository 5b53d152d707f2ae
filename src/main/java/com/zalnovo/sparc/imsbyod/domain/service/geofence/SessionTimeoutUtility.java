/*
 * Runs a 30-minute session timeout. Starting sets a one-shot alarm that sends GeofenceService its
 * session-expire action, and that service calls sessionTimeoutNotification, which posts a
 * notification with YES and NO buttons. The nested receiver handles those buttons: YES restarts
 * the 30-minute alarm, while NO logs out with the TIMER type and opens the splash screen. Both
 * record an analytics event and dismiss notification 755. Each scheduling cancels the pending
 * alarm first, so at most one expiry is outstanding.
 */
package com.zalnovo.sparc.imsbyod.domain.service.geofence;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.SplashActivity;
import com.zalnovo.sparc.imsbyod.util.Analytics;

import java.util.Random;

public class SessionTimeoutUtility {

    // SESSION_TIMEOUT = 30 min
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000;

    /**
     * Start, stop and reschedule all build this same intent, so cancel, which matches by
     * filterEquals, always finds the alarm that was set.
     */
    private static PendingIntent makeSessionExpireIntent(Context appContext) {
        Intent alarm = new Intent(appContext, GeofenceService.class);
        alarm.setAction(GeofenceService.ACTION_SESSION_EXPIRE);
        return PendingIntent.getService(appContext, 0, alarm,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Restart an AlarmManager timer that will start a SessionTimeout Intent and
     * a service
     */
    public static void startSessionTimeoutAlarm(final Context appContext) {
        scheduleTimeoutAlarm(appContext);
    }

    /**
     * Cancels only the alarm; a timeout notification already posted stays visible.
     */
    public static void stopSessionTimeoutAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(makeSessionExpireIntent(context));
    }



    /**
     * Before API 19, set() fires at the given time.
     */
    private static void scheduleTimeoutAlarm_v18(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent){
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtMillis, pendingIntent);
    }

    /**
     * From KitKat on, set() may be deferred and batched, so setExact keeps the 30-minute deadline.
     * TargetApi only quiets lint; the SDK check in scheduleTimeoutAlarm guards the call.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void scheduleTimeoutAlarm_v19(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent){
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, triggerAtMillis, pendingIntent);
    }


    private static void scheduleTimeoutAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent sessionExpireIntent = makeSessionExpireIntent(context);

        // Cancelling first makes each call a restart. A call at elapsed 1,000,000 ms moves the
        // deadline to 2,800,000 ms, that is 1,000,000 + 1,800,000.
        alarmManager.cancel(sessionExpireIntent);

        // Matches the ELAPSED_REALTIME base used by both setters; that alarm type does not wake a
        // sleeping device, so expiry is delivered when it next wakes.
        long triggerAtMillis = SystemClock.elapsedRealtime() + SESSION_TIMEOUT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scheduleTimeoutAlarm_v19(alarmManager, triggerAtMillis, sessionExpireIntent);
        } else {
            scheduleTimeoutAlarm_v18(alarmManager, triggerAtMillis, sessionExpireIntent);
        }
    }

    public static void sessionTimeoutNotification(Context context){
        Random rand = new Random();
        rand.nextInt();
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        builder.setSmallIcon(R.drawable.ic_sparc_notification);

        LoginSessionSingleton session = LoginSessionSingleton.getInstance(context.getApplicationContext());

        // The store number is formatted into the timeout string resource shown as both short and
        // expanded text.
        String msg = String.format(context.getString(R.string.dsd_geofence_timout_dialog), session.getStoreNumber());

        builder.setContentTitle("SP*");
        builder.setContentText(msg);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(msg);
        builder.setStyle(style);

        builder.setAutoCancel(true);

        // Creates an Intent for the Activity
        Intent notificationIntent = new Intent(context.getApplicationContext(), SplashActivity.class);
        notificationIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                0);

        builder.setContentIntent(pendingNotificationIntent);

        // The YES and NO intents differ only in action, and filterEquals treats them as distinct,
        // so both PendingIntents can live side by side with request code 0.
        Intent intentYES = new Intent(context, SessionTimeoutReceiver.class);
        intentYES.setAction(SessionTimeoutReceiver.BUTTON_CONTINUE);

        PendingIntent btnYESClick = PendingIntent.getBroadcast(context, 0, intentYES, 0);

        Intent intentNO = new Intent(context, SessionTimeoutReceiver.class);
        intentNO.setAction(SessionTimeoutReceiver.BUTTON_LOGOUT);

        PendingIntent btnNOClick = PendingIntent.getBroadcast(context, 0, intentNO, 0);

        // NO is added before YES, so it is shown first.
        builder.addAction(R.drawable.ic_action_clear_black_24dp, "NO", btnNOClick);
        builder.addAction(R.drawable.ic_action_done_black_24dp, "YES", btnYESClick);

        // The fixed id 755 lets the receiver dismiss this exact notification after a button press,
        // and a new timeout replaces an old one.
        nm.notify(755, builder.build());
    }

    public static class SessionTimeoutReceiver extends BroadcastReceiver {

        public static final String BUTTON_LOGOUT = "SessionTimeoutReceiver.BUTTON_LOGOUT";
        public static final String BUTTON_CONTINUE = "SessionTimeoutReceiver.BUTTON_CONTINUE";

        public SessionTimeoutReceiver() {
            super();
        }

        /**
         * Logs out with the TIMER checkout type, then opens the splash screen. NEW_TASK is needed
         * to start an activity from a receiver's context.
         */
        private void handleTimeoutLogout(Context context){
            LoginSessionSingleton.getInstance(context.getApplicationContext()).logout(CheckInRequest.CheckOutType.TIMER);

            Intent notificationIntent = new Intent(context, SplashActivity.class);
            notificationIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(notificationIntent);
        }

        /**
         * Continuing grants a full new 30 minutes from the moment of the press, not from the
         * original deadline.
         */
        private void handleTimeoutContinue(Context context){
            scheduleTimeoutAlarm(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // String resource ids for the analytics event; the label resource takes "YES" or "NO"
            // as its format argument.
            int ga_cat = R.string.analytics_cat_dsd_checkin;
            int ga_act = R.string.analytics_act_dsd_timeout_dialog;
            int ga_lbl = R.string.analytics_lbl_dsd_timeout_dialog;
            String lbl = "";

            // Any other action leaves the label empty, yet the event is still sent and the
            // notification still cancelled.
            if(BUTTON_CONTINUE.equals(action)){
                handleTimeoutContinue(context);
                lbl = context.getString(ga_lbl, "YES");
            }
            if(BUTTON_LOGOUT.equals(action)){
                handleTimeoutLogout(context);
                lbl = context.getString(ga_lbl, "NO");
            }

            Analytics.getInstance(context).sendEvent(ga_cat, ga_act, lbl);

            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping an action button does not auto-cancel the notification, so it is dismissed
            // here by its id.
            nm.cancel(755);
        }
    }
}
