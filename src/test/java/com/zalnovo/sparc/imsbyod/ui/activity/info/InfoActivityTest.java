/*
 * Tests the settings screen, which is reached from the home screen's action-bar popup, and the
 * About fragment shown inside it. Every test starts with openMore: it signs in as the READER user,
 * opens the popup, picks its third entry and returns the activity that started. The opened helper
 * taps a button and returns the started activity's class name and URL extra as one string, so each
 * link is checked with a single comparison. setUp and tearDown give each test a new process.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.UserSteps;
import com.zalnovo.sparc.imsbyod.domain.database.AppNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.login.LoginActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.parsenotifications.ParseNotificationListActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.PrinterScannerActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.web.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Settings ("More") and the About fragment, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Before
    public void setUp() {
        Device.newProcess();
    }

    @After
    public void tearDown() {
        Device.endProcess();
    }

    /**
     * Signs in without the flag the DSD tests pass, then taps the action bar's custom view. Popup
     * item 2, the third entry, is expected to start InfoActivity, and the cast fails if it does
     * not.
     */
    private static InfoActivity openMore() {
        Activity welcome = UserSteps.signIn(UserSteps.READER, UserSteps.READER_PASSWORD, false);
        welcome.getActionBar().getCustomView().performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        popup.performItemClick(2);
        return (InfoActivity) Device.next();
    }

    /**
     * Device.idle lets the click's posted work start the activity before it is read. When there is
     * no URL extra, the concatenation yields the text "null", as the printer and notifications
     * cases expect.
     */
    private static String opened(Activity from, int button) {
        from.findViewById(button).performClick();
        Device.idle();
        Intent started = shadowOf(from).getNextStartedActivity();
        return started.getComponent().getClassName() + " " + started.getStringExtra(WebViewActivity.EXTRA_URL);
    }

    @Test
    public void settingsShowStoreKeepKeypadAndOpenEachLink() {
        InfoActivity more = openMore();
        // Turning the phone recreates the screen: the restored settings are the only entry.
        InfoActivity turned = Robolectric.buildActivity(InfoActivity.class).setup().recreate().get();
        assertEquals(1, turned.getFragmentManager().getBackStackEntryCount());
        assertTrue(Device.visibleTexts(more).contains("Store #1021"));
        assertTrue(Device.visibleTexts(more).contains("Android - 3.2.0"));

        CompoundButton keypad = more.findViewById(R.id.switch_preferences_keypad_layout);
        // The keypad switch starts on. After it is turned off and the screen is finished and
        // paused, a newly opened InfoActivity must show it off, so the choice has to outlive the
        // activity.
        assertTrue(keypad.isChecked());
        keypad.setChecked(false);
        more.finish();
        new android.app.Instrumentation().callActivityOnPause(more);
        more = (InfoActivity) Device.open(new Intent(more, InfoActivity.class));
        assertFalse(((CompoundButton) more.findViewById(R.id.switch_preferences_keypad_layout)).isChecked());

        String web = WebViewActivity.class.getName();
        // The port is matched with \d+, so any local port passes; only the path is fixed.
        assertTrue(opened(more, R.id.btn_preferences_tos).matches(web + " http://127.0.0.1:\\d+/pages/terms"));
        assertEquals(web + " https://files.example/docs/index.htm", opened(more, R.id.btn_preferences_sparc_link));
        assertEquals(web + " http://studio.example", opened(more, R.id.txt_preference_logo));
        assertEquals(PrinterScannerActivity.class.getName() + " null", opened(more, R.id.btn_preferences_printerlabel));
        assertEquals(ParseNotificationListActivity.class.getName() + " null", opened(more, R.id.btn_preferences_sparc_notifications));

        more.findViewById(R.id.btn_preferences_help).performClick();
        // The help message is expected to start with the same text as the help content the
        // settings fetch stores (see LoginActivityTest).
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Scan a shelf tag"));
    }

    @Test
    public void resetMarksMessagesUnreadAndLogoutReturnsToStart() {
        InfoActivity more = openMore();
        AppNotificationDBHelper notes = AppNotificationDBHelper.fromContext(more);
        // The only unread app notification is marked read first, so the count is 0 before the
        // reset.
        notes.markNotificationRead(notes.getUnreadAppNotifications().get(0));
        assertEquals(0, notes.getUnreadAppNotifications().size());
        more.findViewById(R.id.btn_preferences_notification_reset).performClick();
        // The count is back to 1 before the dialog's positive button is pressed, so the reset
        // takes effect on the tap and the dialog only follows it.
        assertEquals(1, notes.getUnreadAppNotifications().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Logout asks first; only the positive answer expires the session and leads to
        // LoginActivity.
        more.findViewById(R.id.btn_preferences_logout).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(LoginSessionSingleton.getInstance(more).hasExpired());
        assertTrue(Device.follow(more) instanceof LoginActivity);
    }

    @Test
    public void aboutDialsTheNumberTapped() {
        InfoActivity more = openMore();
        // The About fragment is put in the fragment container under the tag ABOUT and added to the
        // back stack; Device.idle runs the commit before its texts are read.
        more.getFragmentManager().beginTransaction().replace(more.getFragmentContainerId(), new InfoAboutFragment(), "ABOUT")
                .addToBackStack("ABOUT").commit();
        Device.idle();
        assertTrue(Device.visibleTexts(more).contains("Android - 3.2.0"));

        // Each contact number, when tapped, must start ACTION_DIAL with "tel:" followed by exactly
        // the text shown.
        for (int id : new int[] { R.id.contact_no1, R.id.contact_no2 }) {
            TextView number = more.findViewById(id);
            number.performClick();
            Intent dial = shadowOf(more).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + number.getText(), dial.getDataString());
        }
    }
}
