package com.zalnovo.sparc.imsbyod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.ui.activity.login.LoginActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What a user does on the sign-in screens, for the sign-in, session, settings and notification
 * tests. A device starts each test as a new process: the app's singletons are dropped first.
 */
public final class UserSteps {

    public static final String DSD_USER = "dana.driver", DSD_PASSWORD = "Deliver2day!";
    public static final String READER = "rita.reader", READER_PASSWORD = "ReadOnly#1";

    private UserSteps() {
    }

    public static Activity start() {
        return Device.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Store 1021 in Columbus, OH, as the store locator hands it back. */
    public static StoreLocation store1021() {
        StoreLocation store = StoreDevice.store("1021", StoreDevice.STORE_LAT, StoreDevice.STORE_LNG);
        store.getAddress().setCity("Columbus");
        store.getAddress().setState("OH");
        return store;
    }

    /** Taps the store locator and comes back with the store chosen. */
    public static void chooseStore(LoginActivity login, StoreLocation store) {
        login.findViewById(R.id.btn_login_goto_locator).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        Intent chosen = new Intent().putExtra("STORE_CHANGED_KEY", store);
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, chosen);
        shadowOf(login).getNextStartedActivity();
    }

    public static void type(LoginActivity login, String user, String password, boolean talked) {
        ((EditText) login.findViewById(R.id.txt_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.chk_login_i_have_talked)).setChecked(talked);
    }

    /** Taps sign in and lets the service answer. */
    public static void tapSignIn(LoginActivity login) {
        login.findViewById(R.id.btn_login_signin).performClick();
        Device.runServices();
    }

    /** Answers the check-in question (no location on this device). */
    public static void answerCheckIn(LoginActivity login, boolean checkIn) {
        Device.idle();
        DialogFragment ask = (DialogFragment) login.getFragmentManager().findFragmentByTag("checkindialog1");
        ask.getDialog().findViewById(checkIn ? R.id.btn_dsd_checkin_continue : R.id.btn_dsd_checkin_view).performClick();
        Device.runServices();
    }

    /** Ticks "agree" and taps OK on the terms dialog, when it is shown. */
    public static void agreeToTerms() {
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (terms != null && terms.isShowing() && terms.findViewById(R.id.cb_agree_terms) != null) {
            ((CheckBox) terms.findViewById(R.id.cb_agree_terms)).setChecked(true);
            terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.idle();
        }
    }

    /** From the start to the screen a signed-in user lands on. */
    public static Activity signIn(String user, String password, boolean checkIn) {
        LoginActivity login = (LoginActivity) start();
        chooseStore(login, store1021());
        type(login, user, password, true);
        tapSignIn(login);
        answerCheckIn(login, checkIn);
        agreeToTerms();
        return Device.follow(login);
    }
}
