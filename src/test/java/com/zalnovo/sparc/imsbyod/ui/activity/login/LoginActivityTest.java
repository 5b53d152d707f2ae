/*
 * Tests the login screen from a fresh start: sign-in and its field checks, wrong credentials and
 * forced upgrade, the settings fetch with its app messages, the no-account dialog and forgot
 * password. UserSteps.start opens the login screen; chooseStore, type and tapSignIn fill in and
 * submit the form. Tests then read LoginSessionSingleton, the notification database and the latest
 * alert dialog. Device.boot takes a lambda that edits a JSON object, used here to raise
 * minimumAppVersion or to remove noAccountUrl before the step that follows. setUp and tearDown
 * give each test its own process.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.UserSteps;
import com.zalnovo.sparc.imsbyod.domain.database.AppNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.domain.model.AppNotification;
import com.zalnovo.sparc.imsbyod.domain.session.DeviceSettingsSingleton;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.SplashActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Sign-in, the settings fetch, the no-account dialog and forgot password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Device.newProcess();
    }

    @After
    public void tearDown() {
        Device.endProcess();
    }

    @Test
    public void goodSignInStoresSessionAndPassesTermsToWelcome() {
        LoginActivity login = (LoginActivity) UserSteps.start();
        UserSteps.chooseStore(login, UserSteps.store1021());
        // With the last argument false, as in signInChecksEachFieldBeforeAnyCall, sign-in stops at
        // the see-store-associate alert instead of going on.
        UserSteps.type(login, UserSteps.DSD_USER, UserSteps.DSD_PASSWORD, true);
        UserSteps.tapSignIn(login);

        // These are read before check-in is answered, so the session is already live, has a token
        // and is marked DSD as soon as sign-in succeeds.
        LoginSessionSingleton session = LoginSessionSingleton.getInstance(login);
        assertFalse(session.hasExpired());
        assertFalse(session.getSessionToken().isEmpty());
        assertTrue(session.isDSDUser());
        assertEquals(UserSteps.DSD_USER, session.getUserName());
        assertEquals("1021", session.getStoreNumber());
        // User notifications fetched at sign-in are stored unread, and the first has the id
        // user-note-1.
        assertEquals("user-note-1", AppNotificationDBHelper.fromContext(login).getUnreadUserNotifications().get(0).id);

        // Declining check-in leads to the terms dialog. Its OK button stays disabled until the
        // agree checkbox is ticked.
        UserSteps.answerCheckIn(login, false);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = terms.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        ((CheckBox) terms.findViewById(R.id.cb_agree_terms)).setChecked(true);
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(Device.follow(login) instanceof WelcomeActivity);
        // The session records reaching home only after the terms are accepted and WelcomeActivity
        // is shown.
        assertTrue(session.hasReachedHome());
    }

    @Test
    public void cancellingTermsLogsOut() {
        LoginActivity login = (LoginActivity) UserSteps.start();
        UserSteps.chooseStore(login, UserSteps.store1021());
        UserSteps.type(login, UserSteps.READER, UserSteps.READER_PASSWORD, true);
        UserSteps.tapSignIn(login);
        UserSteps.answerCheckIn(login, false);

        // Cancelling the terms expires the session, restarts at SplashActivity and finishes the
        // login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertTrue(LoginSessionSingleton.getInstance(login).hasExpired());
        Intent restart = shadowOf(login).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInChecksEachFieldBeforeAnyCall() {
        LoginActivity login = (LoginActivity) UserSteps.start();
        // No store is chosen and both fields are empty, so each field gets an error and the store
        // alert is shown.
        UserSteps.type(login, "", "", true);
        login.findViewById(R.id.btn_login_signin).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.txt_login_username)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.txt_login_password)).getError());
        assertEquals("Please select a store number to log in.", Device.alertText());

        UserSteps.chooseStore(login, UserSteps.store1021());
        // With a store and valid credentials but the last flag false, the see-store-associate
        // alert is shown instead.
        UserSteps.type(login, UserSteps.DSD_USER, UserSteps.DSD_PASSWORD, false);
        login.findViewById(R.id.btn_login_signin).performClick();
        assertEquals(login.getString(R.string.dialog_login_please_see_store_associate_message), Device.alertText());

        // No service has been started at all, so both checks reject the input before any call is
        // made.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndOldVersionAsksToUpgrade() {
        LoginActivity login = (LoginActivity) UserSteps.start();
        UserSteps.chooseStore(login, UserSteps.store1021());
        UserSteps.type(login, UserSteps.DSD_USER, "wrong", true);
        UserSteps.tapSignIn(login);
        // The message shown is the server's text, and the session stays expired after the failure.
        assertEquals("The user name or password is incorrect.", Device.alertText());
        assertTrue(LoginSessionSingleton.getInstance(login).hasExpired());

        // Raises the required version to 9.0.0, above the 3.2.0 shown on the settings screen, so
        // the next sign-in asks to upgrade and its positive button opens an ACTION_VIEW intent.
        Device.boot(data -> data.addProperty("minimumAppVersion", "9.0.0"));
        UserSteps.tapSignIn(login);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.dialog_login_upgrade_required_w_url_message), Device.alertText());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsFetchStoresSettingsShowsAppMessagesAndCountsNotifications() {
        LoginActivity login = (LoginActivity) UserSteps.start();
        // These values come from the settings fetch the login screen makes at start: a refresh
        // interval of 120 and the help text.
        assertEquals(120, (int) DeviceSettingsSingleton.getInstance(login).getSettings().getDeviceSettingsRefreshInterval());
        assertTrue(DeviceSettingsSingleton.getInstance(login).getSettings().getHelpAlertContent().startsWith("Scan a shelf tag"));
        // The notifications button shows the count of unread notifications, 1 here, through the
        // format string.
        assertEquals(login.getString(R.string.button_login_notifications_format, 1),
                ((TextView) login.findViewById(R.id.btn_login_notifications)).getText().toString());

        AppNotificationDBHelper notes = AppNotificationDBHelper.fromContext(login);
        // The app message dialog is shown under the tag dialog1. The main looper is advanced 30 s
        // before each tap so that delayed work posted by the dialog runs first.
        DialogFragment message = (DialogFragment) login.getFragmentManager().findFragmentByTag("dialog1");
        AlertDialog dialog = (AlertDialog) message.getDialog();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The negative button leaves the message unread (count still 1); the positive one, below,
        // marks it read (count 0).
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertEquals(1, notes.getUnreadAppNotifications().size());

        // The old fragment is removed with commitNow so it is gone before checkLoginNotification
        // shows a new one under the same tag.
        login.getFragmentManager().beginTransaction().remove(message).commitNow();
        new AppNotificationDialogBuilder(login, null).checkLoginNotification();
        Device.idle();
        message = (DialogFragment) login.getFragmentManager().findFragmentByTag("dialog1");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ((AlertDialog) message.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(0, notes.getUnreadAppNotifications().size());

        // Turning the phone while the first of two messages shows keeps that one, and only that one.
        ActivityController<LoginActivity> turned = Robolectric.buildActivity(LoginActivity.class).setup();
        ArrayList<AppNotification> two = new ArrayList<>(Arrays.asList(new AppNotification("1", "one", "u1"),
                new AppNotification("2", "two", "u2")));
        AppNotificationDialogBuilder.AppNotificationFragmentDialog.newInstance(two, 0)
                .show(turned.get().getFragmentManager(), "dialog1");
        Device.idle();
        turned.recreate();
        Device.idle();
        message = (DialogFragment) turned.get().getFragmentManager().findFragmentByTag("dialog1");
        assertEquals(0, message.getArguments().getInt("INDEX"));
        // The user's own dismiss brings the next one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ((AlertDialog) message.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        // Dismissing with the negative button shows the next message, at index 1.
        message = (DialogFragment) turned.get().getFragmentManager().findFragmentByTag("dialog1");
        assertEquals(1, message.getArguments().getInt("INDEX"));
    }

    @Test
    public void noAccountDialogOffersTheLinkOnlyWhenThereIsOne() {
        LoginActivity login = (LoginActivity) UserSteps.start();
        // With noAccountUrl present, the dialog offers learn more, and its positive button opens a
        // link ending in pages/no-account.
        login.findViewById(R.id.btn_login_dont_have_account).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.dialog_login_dont_have_account_message_learn_more), Device.alertText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertTrue(open.getDataString().endsWith("pages/no-account"));

        // After a restart with noAccountUrl removed from settings, the plain message shows and the
        // positive button is GONE.
        Device.restartApp();
        Device.boot(data -> data.getAsJsonObject("settings").remove("noAccountUrl"));
        login = (LoginActivity) UserSteps.start();
        login.findViewById(R.id.btn_login_dont_have_account).performClick();
        assertEquals(login.getString(R.string.dialog_login_dont_have_account_message), Device.alertText());
        assertEquals(android.view.View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void forgotPasswordForKnownAndUnknownUser() {
        LoginActivity login = (LoginActivity) UserSteps.start();
        login.findViewById(R.id.btn_login_reset_password).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) Device.next();
        EditText email = forgot.findViewById(R.id.txt_forgot_password_username);

        // An unknown user name gets the reason from the reply in the alert; Device.runServices
        // lets the request complete first.
        email.setText("nobody@vendor.example");
        forgot.findViewById(R.id.btn_forgot_password_send).performClick();
        Device.runServices();
        assertEquals("Login Failed.\nReason: No account was found for that user name.", Device.alertText());

        // A known user gets the confirmation alert, and pressing OK finishes the forgot-password
        // screen.
        email.setText("dana.driver@vendor.example");
        forgot.findViewById(R.id.btn_forgot_password_send).performClick();
        Device.runServices();
        assertEquals("You will receive an email shortly with details on how to reset your password.", Device.alertText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(forgot.isFinishing());
    }
}
