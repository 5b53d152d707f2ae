/*
 * Tests the check-in step that follows sign-in, which depends on where the device reports being.
 * Near the store it checks in by itself with no dialog; farther away the check-in dialog's answer
 * decides between a read-only session and a checked-in one; with no location the state is
 * NO_LOCATION and the dialog appears. setUp places the device at the store. Each test then signs
 * in with its own position and reads the outcome from the application's DSDCheckInUtility and from
 * LoginSessionSingleton.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.StoreDevice;
import com.zalnovo.sparc.imsbyod.UserSteps;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility.CheckInState;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.ui.activity.info.InfoActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import android.content.Intent;

/** Check-in after sign-in: automatic near the store, else the check-in dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreDevice.Geo.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CheckInTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        StoreDevice.boot();
        mApp = RuntimeEnvironment.getApplication();
        StoreDevice.standAt(StoreDevice.at(StoreDevice.STORE_LAT, StoreDevice.STORE_LNG));
    }

    @After
    public void tearDown() throws Exception {
        Device.endProcess();
    }

    /**
     * Fetched from the application on every call, so it reflects the sign-in done in the current
     * test.
     */
    private DSDCheckInUtility dsd() {
        return IMSBYODAppliction.getInstance().getDSDCheckInUtility();
    }

    private LoginSessionSingleton session() {
        return LoginSessionSingleton.getInstance(mApp);
    }

    @Test
    public void withinTwoKilometresTheAppChecksInByItself() {
        // About 1.1 km north of the store.
        LoginActivity login = StoreDevice.signIn("dana.driver", "Deliver2day!", "1021",
                StoreDevice.at(StoreDevice.STORE_LAT + 0.01, StoreDevice.STORE_LNG));
        // No checkindialog1 fragment means the dialog was skipped because the position was close
        // enough.
        assertNull(login.getFragmentManager().findFragmentByTag("checkindialog1"));
        Activity shown = Device.follow(login);

        assertTrue(shown instanceof WelcomeActivity);
        assertEquals(CheckInState.GEOFENCED, dsd().getState());
        // 36 characters is the length of a UUID in its usual hyphenated form (32 hex digits plus 4
        // hyphens).
        assertEquals(36, session().getCheckInToken().length());
        assertEquals("1021", session().getStoreNumber());
        // One fix answered by each enabled provider (gps, passive) still checks in once.
        long checkIns = org.robolectric.shadows.ShadowLog.getLogs().stream()
                .filter(item -> item.msg.contains("\"Check In\" / ")).count();
        assertEquals(1, checkIns);
    }

    @Test
    public void fartherAwayViewOnlyMakesTheSessionReadOnly() {
        // Worthington, about 15 km away; a user without DSD checks in like any other.
        LoginActivity login = StoreDevice.signIn("rita.reader", "ReadOnly#1", "1021",
                StoreDevice.at(40.0995, -83.0177));
        // Declining in the dialog leaves the state READ_ONLY with an empty check-in token.
        UserSteps.answerCheckIn(login, false);
        Activity welcome = Device.follow(login);

        assertTrue(welcome instanceof WelcomeActivity);
        assertEquals(CheckInState.READ_ONLY, dsd().getState());
        assertEquals("", session().getCheckInToken());
        InfoActivity info = (InfoActivity) Device.open(new Intent(mApp, InfoActivity.class));
        // In a read-only session the change-store button stays visible on the settings screen.
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_preferences_change_store).getVisibility());
        View print = new View(mApp), pick = new View(mApp);
        // diableIfReadOnly must disable every view passed to it, here both print and pick.
        session().diableIfReadOnly(print, pick);
        assertFalse(print.isEnabled() || pick.isEnabled());
    }

    @Test
    public void fartherAwayCheckInGetsAGuid() {
        LoginActivity login = StoreDevice.signIn("sam.shelf", "Shelves&Aisles9", "1021",
                StoreDevice.at(40.0995, -83.0177));
        // Accepting in the dialog gives state CHECK_IN and a 36-character token, the same form as
        // automatic check-in.
        UserSteps.answerCheckIn(login, true);

        assertTrue(Device.follow(login) instanceof WelcomeActivity);
        assertEquals(CheckInState.CHECK_IN, dsd().getState());
        assertEquals(36, session().getCheckInToken().length());
    }

    @Test
    public void withLocationOffTheStateIsNoLocationAndTheDialogComes() {
        // With a null position the state is NO_LOCATION right after sign-in, and the dialog is
        // shown anyway.
        LoginActivity login = StoreDevice.signIn("dana.driver", "Deliver2day!", "1021", null);
        assertEquals(CheckInState.NO_LOCATION, dsd().getState());
        assertNotNull(login.getFragmentManager().findFragmentByTag("checkindialog1"));
    }
}
