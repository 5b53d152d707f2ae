/*
 * Runs check-out end to end on a simulated device with StoreDevice.Geo shadowing location. Before
 * each test, a DSD user is signed in at store 1021 and followed to the Welcome screen holding a
 * check-in token. Each test then takes one way out: the Welcome reminder's dismiss button, the
 * settings log-out, a geofence alarm after moving away, and the session alarm's notification
 * actions. The checkOut helper runs pending services, asserts the token is cleared and reads the
 * check-out reason from the logged analytics line. alarm and notification look up what was
 * scheduled or posted through Robolectric's shadows.
 */
package com.zalnovo.sparc.imsbyod.domain.service.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.StoreDevice;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.ui.activity.info.InfoActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.login.LoginActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Check-out (settings log out, geofence, session timer) and the DSD reminder on Welcome. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreDevice.Geo.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CheckOutTest {

    private Application mApp;
    private WelcomeActivity mWelcome;

    /**
     * 0.005 degrees of latitude is about 556 m, so the sign-in point lies near the store and
     * check-in succeeds.
     */
    @Before
    public void signedInAndCheckedIn() throws Exception {
        StoreDevice.boot();
        mApp = RuntimeEnvironment.getApplication();
        StoreDevice.standAt(StoreDevice.at(StoreDevice.STORE_LAT, StoreDevice.STORE_LNG));
        LoginActivity login = StoreDevice.signIn("dana.driver", "Deliver2day!", "1021",
                StoreDevice.at(StoreDevice.STORE_LAT + 0.005, StoreDevice.STORE_LNG));
        mWelcome = (WelcomeActivity) Device.follow(login);
        // 36 characters is the length of a hyphenated UUID string, so this shows a check-in token
        // was stored.
        assertEquals(36, session().getCheckInToken().length());
    }

    @After
    public void tearDown() throws Exception {
        Device.endProcess();
    }

    private LoginSessionSingleton session() {
        return LoginSessionSingleton.getInstance(mApp);
    }

    /** The reason the app checked out with (its analytics hit), once the server has answered. */
    private String checkOut() {
        Device.runServices();
        assertEquals("", session().getCheckInToken());
        String reason = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The marker is 15 characters long, so the reason starts at at + 15 and runs up to the
            // next quote. The loop keeps the last match and returns null if no line matched.
            int at = item.msg.indexOf("\"Check Out\" / \"");
            if (at >= 0) {
                reason = item.msg.substring(at + 15, item.msg.indexOf('"', at + 15));
            }
        }
        return reason;
    }

    private PendingIntent alarm(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarms set with a listener have no PendingIntent, so those are skipped. The first
            // alarm whose saved intent has the action is returned.
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a.operation;
            }
        }
        return null;
    }

    private Notification notification(int id) {
        // This returns null when no notification with that id has been posted.
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void dsdReminderOnWelcomeAndDontShowAgain() {
        // The reminder is the last dialog the Welcome screen showed after sign-in, and it names
        // the store number.
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(reminder).getMessage().toString().contains("store #1021"));
        reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle runs the tasks the click posted, so the saved flag has been written before it is
        // read.
        Device.idle();
        assertEquals(false, session().shouldShowInformationDialog());
    }

    @Test
    public void logOutFromSettingsChecksOutManually() {
        InfoActivity info = (InfoActivity) Device.open(new Intent(mApp, InfoActivity.class));
        info.findViewById(R.id.btn_preferences_logout).performClick();
        // The positive button confirms the log-out. Without it no check-out is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Manual", checkOut());
    }

    @Test
    public void leavingTheFenceChecksOutAtTheNextGeofenceAlarm() throws Exception {
        // The geofence alarm is scheduled by the check-in done in setup.
        PendingIntent geofence = alarm(GeofenceService.ACTION_CHECK_GEOFENCE);
        assertNotNull(geofence);
        // The device is now 20 km away; the app's minute timer reads the new fix.
        StoreDevice.standAt(StoreDevice.at(StoreDevice.STORE_LAT + 0.2, StoreDevice.STORE_LNG));
        // passiveUpdate stores the new fix, so the alarm's distance check reads the far position
        // and not the sign-in one.
        IMSBYODAppliction.getInstance().getDSDCheckInUtility().passiveUpdate();
        geofence.send();
        Device.runServices();
        assertEquals("Geofence", checkOut());
        // The geofence check-out also posts notification 777.
        assertNotNull(notification(777));
    }

    @Test
    public void sessionAlarmAsksAndNoLogsOut() throws Exception {
        // The session alarm posts notification 755 instead of checking out at once.
        alarm(GeofenceService.ACTION_SESSION_EXPIRE).send();
        Device.runServices();
        Notification asked = notification(755);
        assertEquals("NO", asked.actions[0].title.toString());
        assertEquals("YES", asked.actions[1].title.toString());

        // YES keeps the session: the expiry alarm is scheduled again and the 36-character token
        // stays.
        asked.actions[1].actionIntent.send();
        Device.idle();
        assertNotNull(alarm(GeofenceService.ACTION_SESSION_EXPIRE));
        assertEquals(36, session().getCheckInToken().length());

        // NO is the action that ends the session, and it checks out with the Timeout reason.
        asked.actions[0].actionIntent.send();
        Device.idle();
        assertEquals("Timeout", checkOut());
    }
}
