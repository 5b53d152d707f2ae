/*
 * Robolectric tests for the splash screen's routing and for the welcome (home) screen. UserSteps
 * drives sign-in and store choice, and Device starts, restarts and ends the process. The routing
 * test signs in, restarts the app, and checks where the splash screen sends the user and what
 * happens to the check-in token. The home test checks the greeting, the store, the scan button,
 * the navigation popup, the alert badge, and which users are offered Check Out. Each test starts
 * from a new process.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.UserSteps;
import com.zalnovo.sparc.imsbyod.domain.session.AlertsSingleton;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.domain.session.alert.Alert;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseIntentService;
import com.zalnovo.sparc.imsbyod.ui.activity.login.LoginActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.ItemDetailsBarcodeScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/** The start's routing and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        Device.newProcess();
    }

    @After
    public void tearDown() {
        Device.endProcess();
    }

    /**
     * Opens the navigation popup by clicking the action bar's custom view, then reads the "title"
     * of each adapter row. Every row must be a Map with a "title" entry; any other row type fails
     * the cast.
     */
    private static List<String> navigation(Activity welcome) {
        welcome.getActionBar().getCustomView().performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListAdapter rows = popup.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((java.util.Map<?, ?>) rows.getItem(i)).get("title").toString());
        }
        return titles;
    }

    @Test
    public void splashRoutesByTheSession() {
        // With no session, the first start must land on the login screen.
        assertTrue(UserSteps.start() instanceof LoginActivity);
        Device.newProcess();
        // The last argument chooses checking in; a checked-in session holds a non-empty check-in
        // token.
        Activity welcome = UserSteps.signIn(UserSteps.DSD_USER, UserSteps.DSD_PASSWORD, true);
        assertTrue(!LoginSessionSingleton.getInstance(welcome).getCheckInToken().isEmpty());

        // The app was ended while checked in: the next start checks out, then goes home.
        Device.restartApp();
        LoginSessionSingleton session = LoginSessionSingleton.getInstance(welcome);
        // The splash screen must start Welcome with KEY_LAUNCH set to true. Running services
        // afterwards lets the check-out finish, which leaves the token empty.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(WelcomeActivity.KEY_LAUNCH, false));
        Device.runServices();
        assertEquals("", session.getCheckInToken());

        // A session that never reached home goes to the login screen.
        Device.newProcess();
        // The reader signs in but the app is restarted before reaching home, so the next start
        // must go to login again.
        LoginActivity login = (LoginActivity) UserSteps.start();
        UserSteps.chooseStore(login, UserSteps.store1021());
        UserSteps.type(login, UserSteps.READER, UserSteps.READER_PASSWORD, true);
        UserSteps.tapSignIn(login);
        Device.restartApp();
        assertTrue(UserSteps.start() instanceof LoginActivity);
    }

    @Test
    public void homeGreetsShowsStoreNavigationAlertsAndUserMessages() {
        Activity welcome = UserSteps.signIn(UserSteps.DSD_USER, UserSteps.DSD_PASSWORD, true);
        List<String> texts = Device.visibleTexts(welcome);
        assertTrue(texts.toString(), texts.contains("Welcome, dana.driver!"));
        assertTrue(texts.contains("Store #1021"));
        // A fragment tagged dialog1 must be showing on the home screen right after sign-in.
        assertNotNull(welcome.getFragmentManager().findFragmentByTag("dialog1"));

        welcome.findViewById(R.id.btn_scan).performClick();
        assertEquals(ItemDetailsBarcodeScannerActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        List<String> nav = navigation(welcome);
        assertEquals("[Keep It Stocked, Bin Pick List, More, Check Out]", nav.toString());

        // Adds an alert and then sends ON_ALERT through the local broadcast manager; idling lets
        // the receiver update the badge.
        AlertsSingleton.getInstance().addToAlertsList(new Alert("Pick", "today", "Create pick failed", "012345678905"));
        android.support.v4.content.LocalBroadcastManager.getInstance(welcome)
                .sendBroadcast(new Intent(BaseIntentService.ACTION.ON_ALERT));
        Device.idle();
        TextView badge = welcome.findViewById(R.id.txt_action_alert_count);
        // The badge is compared with the singleton's count rather than a fixed number.
        assertEquals(String.valueOf(AlertsSingleton.getInstance().getAlertsListCount()), badge.getText().toString());

        // Check Out is offered only to DSD users who checked in: not to one who only views the
        // store, nor to a user who is not DSD.
        Device.newProcess();
        welcome = UserSteps.signIn(UserSteps.DSD_USER, UserSteps.DSD_PASSWORD, false);
        assertEquals("[Keep It Stocked, Bin Pick List, More]", navigation(welcome).toString());
        Device.newProcess();
        welcome = UserSteps.signIn(UserSteps.READER, UserSteps.READER_PASSWORD, true);
        assertEquals("[Keep It Stocked, Bin Pick List, More]", navigation(welcome).toString());
    }
}
