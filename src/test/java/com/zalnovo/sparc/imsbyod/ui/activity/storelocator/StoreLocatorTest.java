/*
 * Robolectric tests for the store locator, reached from the login screen and from the settings
 * screen's Change Store button. A test fixes the device's location with StoreDevice, and fixes
 * what a typed search resolves to by setting the list in StoreDevice.Geo.sFound. It then opens the
 * locator from the intent the calling screen started, searches or selects a row, hands the result
 * back, and checks the calling screen or the session. setUp boots the fixtures before each test
 * and tearDown ends the process after it, so each test rebuilds the state it needs.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.storelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Locale;

/** Store locator at sign-in (by location, by typed zip, its error answers) and change store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreDevice.Geo.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StoreLocatorTest {

    /**
     * Application context, used to resolve colors and strings and to build the intents that open
     * screens directly.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Booted before the application is fetched; with LazyApplication ON, Robolectric creates
        // the application only when it is first asked for.
        StoreDevice.boot();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Device.endProcess();
    }

    /**
     * Builds a geocoder answer that carries only coordinates; tests place it in
     * StoreDevice.Geo.sFound so a typed search resolves to that point.
     */
    private static Address address(double lat, double lng) {
        Address a = new Address(Locale.US);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /**
     * Acts like a user: fills the city/state/zip field and fires the keyboard's search action on
     * it. It then runs services so the store request has finished before the caller reads the
     * list.
     */
    private static void search(Activity locator, String text) {
        EditText field = locator.findViewById(R.id.txt_storelocator_city_state_zip);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.runServices();
    }

    /**
     * The view under id must be a TextView; any other view type fails the cast.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void byLocationAndByTypedZipThenSelectReturnsTheStoreToLogin() {
        // Stands the device exactly on the store's coordinates, so store 1021 must read 0.0 miles.
        StoreDevice.standAt(StoreDevice.at(StoreDevice.STORE_LAT, StoreDevice.STORE_LNG));
        // The app's minute timer takes the device's fix.
        IMSBYODAppliction.getInstance().getDSDCheckInUtility().passiveUpdate();
        // setup() drives the login screen through create, start and resume, and controller is kept
        // so the screen can be paused and resumed later.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Device.runServices();
        login.findViewById(R.id.btn_login_goto_locator).performClick();
        // peek leaves the request in login's queue; the locator is opened with login's own intent,
        // so it runs in the mode login asked for.
        Activity locator = Device.open(shadowOf(login).peekNextStartedActivityForResult().intent);

        ListView list = locator.findViewById(R.id.list_storelocator_resulst);
        View near = StoreDevice.row(list, "1021");
        assertEquals("Riverside Market (#1021)", text(near, R.id.tv_header));
        assertEquals("100 River Rd", text(near, R.id.tv_line1));
        assertEquals("Columbus, OH 43215", text(near, R.id.tv_line2));
        assertEquals("0.0 miles", text(near, R.id.tv_distance));
        // A store at distance zero is inside the geofence and gets the green distance color; the
        // farther store 1034 below gets light gray.
        assertEquals(mApp.getColor(R.color.locator_geofence_green), ((TextView) near.findViewById(R.id.tv_distance)).getCurrentTextColor());
        View far = StoreDevice.row(list, "1034");
        assertEquals(mApp.getColor(R.color.text_light_gray), ((TextView) far.findViewById(R.id.tv_distance)).getCurrentTextColor());

        // Typed zip of Cleveland: the geocoder's place is searched, nearest store first.
        StoreDevice.Geo.sFound = Collections.singletonList(address(41.4993, -81.6944));
        search(locator, "44114");
        StoreDevice.row(list, "1021");
        // Child 0 is the nearest store: the geocoded point of the typed zip lies on store 2207, so
        // it heads the list at 0.0 miles.
        assertEquals("Lakeview Market (#2207)", text(list.getChildAt(0), R.id.tv_header));
        assertEquals("0.0 miles", text(list.getChildAt(0), R.id.tv_distance));

        list.getChildAt(0).findViewById(R.id.btn_select).performClick();
        // Delivers the locator's result to login. The pause and resume that follow make login
        // redraw its store line, which must then name 2207.
        Device.handBack(login, locator);
        controller.pause().resume();
        assertEquals("Cleveland, OH (#2207)", ((TextView) login.findViewById(R.id.txt_store_detail)).getText().toString());
    }

    @Test
    public void aPhoneInAGermanLocaleFindsTheStoresToo() {
        // The default locale is saved and restored in finally, so a failing assertion cannot leave
        // later tests running in German.
        Locale before = Locale.getDefault();
        // Germany's locale writes decimals with a comma, so any locale-dependent number text in
        // the search path comes out differently from the US run.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity locator = Device.open(new Intent(mApp, StoreLocatorLoginActivity.class));
            StoreDevice.Geo.sFound = Collections.singletonList(address(41.4993, -81.6944));
            search(locator, "44114");
            assertNotNull(StoreDevice.row(locator.findViewById(R.id.list_storelocator_resulst), "2207"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void leavingTheLocatorBeforeAFixLeavesNoLocationTimeoutBehind() {
        // The last fix is 11 minutes old: the locator asks for a new one, with a 20 s timeout.
        android.location.Location old = StoreDevice.at(StoreDevice.STORE_LAT, StoreDevice.STORE_LNG);
        // 11 × 60 × 1000 = 660000 ms, which backdates the fix by 11 minutes.
        old.setTime(System.currentTimeMillis() - 11 * 60 * 1000);
        StoreDevice.standAt(old);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Device.runServices();
        login.findViewById(R.id.btn_login_goto_locator).performClick();
        // get, not peek, removes the request; asked is kept so its intent can be matched when the
        // result is delivered by hand below.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // Login is paused the way it would be when the locator covers it.
        controller.pause();
        // Built from login's own intent, so the locator runs as login's request.
        ActivityController<StoreLocatorLoginActivity> locator = Robolectric.buildActivity(StoreLocatorLoginActivity.class, asked.intent).setup();

        // Found by typed zip instead, chosen, and back on the login screen before any fix came.
        StoreDevice.Geo.sFound = Collections.singletonList(address(39.9612, -82.9988));
        search(locator.get(), "43215");
        StoreDevice.row(locator.get().findViewById(R.id.list_storelocator_resulst), "1021").findViewById(R.id.btn_select).performClick();
        Device.idle();
        // The result is passed to login by hand with the locator's own result code and intent.
        shadowOf(login).receiveResult(asked.intent, shadowOf(locator.get()).getResultCode(), shadowOf(locator.get()).getResultIntent());
        locator.pause().stop();
        controller.resume();
        // Idling 25 s runs the main looper 5 s past the locator's 20 s timeout, so a timeout still
        // queued would have fired by now.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(25));
        assertEquals(null, login.getFragmentManager().findFragmentByTag("checkindialog1"));
    }

    @Test
    public void noLocationNoGeocoderResultAndNoStoresEachAnswer() {
        // With location off, the GPS button must show the no-services dialog, and its positive
        // button must start the system location settings.
        StoreDevice.locationOff();
        Activity locator = Device.open(new Intent(mApp, StoreLocatorLoginActivity.class));
        locator.findViewById(R.id.btn_storelocator_gps_ping).performClick();
        AlertDialog off = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.dialog_store_locator_no_services_message), shadowOf(off).getMessage().toString());
        off.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(locator).getNextStartedActivity().getAction());

        search(locator, "Nowhere");
        assertEquals(mApp.getString(R.string.error_geocoding_no_results), Device.alertText());

        // A server that knows no store: the empty list says so.
        Device.boot(data -> data.add("stores", new JsonArray()));
        StoreDevice.Geo.sFound = Collections.singletonList(address(40.0, -83.0));
        search(locator, "43215");
        ListView list = locator.findViewById(R.id.list_storelocator_resulst);
        // No rows, and the list's empty view is shown in their place.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, locator.findViewById(R.id.list_empty_view).getVisibility());
    }

    @Test
    public void changeStoreFromSettingsRestartsWelcomeAndShowsAServerError() {
        StoreDevice.standAt(StoreDevice.at(StoreDevice.STORE_LAT, StoreDevice.STORE_LNG));
        // Worthington, beside store 1034: view only makes the session read-only.
        LoginActivity login = StoreDevice.signIn("rita.reader", "ReadOnly#1", "1021", StoreDevice.at(40.0995, -83.0177));
        Device.idle();
        // The check-in dialog is found by its tag, checkindialog1; tapping its view button
        // continues to the welcome screen.
        DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag("checkindialog1");
        dialog.getDialog().findViewById(R.id.btn_dsd_checkin_view).performClick();
        assertTrue(Device.follow(login) instanceof WelcomeActivity);
        // Fetched once and reused, so the later checks read the store number the change-store
        // steps left in this session.
        LoginSessionSingleton session = LoginSessionSingleton.getInstance(mApp);

        InfoActivity info = (InfoActivity) Device.open(new Intent(mApp, InfoActivity.class));
        Device.handBack(info, changeStore(info, "1034"));
        assertEquals("1034", session.getStoreNumber());
        Intent welcome = shadowOf(info).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The welcome intent must carry FLAG_ACTIVITY_CLEAR_TOP; the mask test checks that one bit
        // whatever other flags are set.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The server restarted and forgot the session: ChangeStore is refused (401).
        Device.boot();
        info = (InfoActivity) Device.open(new Intent(mApp, InfoActivity.class));
        Activity locator = changeStore(info, "2207");
        // After the refusal the generic error is shown, the locator stays open, and the session
        // keeps 1034.
        assertEquals(mApp.getString(R.string.error_generic), Device.alertText());
        assertTrue(!locator.isFinishing());
        assertEquals("1034", session.getStoreNumber());
    }

    /** Taps Change Store in settings and selects the store in the locator it opens. */
    private static Activity changeStore(InfoActivity info, String storeNumber) {
        // The locator's request is peeked, not consumed, so the caller can still inspect it or
        // hand the result back.
        info.findViewById(R.id.btn_preferences_change_store).performClick();
        Intent asked = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity locator = Device.open(asked);
        StoreDevice.row(locator.findViewById(R.id.list_storelocator_resulst), storeNumber)
                .findViewById(R.id.btn_select).performClick();
        // Runs services so the change-store request has finished before the caller checks the
        // screen or the session.
        Device.runServices();
        return locator;
    }
}
