/*
 * Checks the rules in LoginSessionSingleton and DeviceSettingsSingleton: when a session counts as
 * expired or DSD, which state survives Device.restartApp, what clear removes, and how fallback and
 * fetched settings decide whether a refresh is needed. Each test starts from a restarted app and
 * re-reads the singletons with getInstance after every restart, so the later asserts see only
 * stored state.
 */
package com.zalnovo.sparc.imsbyod.domain.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.UserSteps;
import com.zalnovo.sparc.imsbyod.domain.model.DeviceSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The session and device settings rules that sign-in, the start and every resume rest on. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    private Application mApp;

    @Before
    public void setUp() {
        Device.restartApp();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Device.endProcess();
    }

    @Test
    public void sessionExpiresAfterItsTtlAndAfterClear() {
        LoginSessionSingleton session = LoginSessionSingleton.getInstance(mApp);
        // A session that was never updated counts as expired.
        assertTrue("no session yet", session.hasExpired());
        // The fourth argument is the TTL; with 2 the session is not yet expired when checked right
        // away. The lowercase role "dsd" makes the user a DSD user.
        session.update(UserSteps.store1021(), false, "token", 2, Arrays.asList("dsd"));
        assertFalse(session.hasExpired());
        assertTrue(session.isDSDUser());
        // Replacing the roles with "Picks" drops the DSD flag.
        session.update(UserSteps.store1021(), false, "token", 0, Arrays.asList("Picks"));
        assertFalse(session.isDSDUser());
        // clear also empties the token and resets the reached-home flag.
        session.clear();
        assertTrue(session.hasExpired());
        assertEquals("", session.getSessionToken());
        assertFalse(session.hasReachedHome());
    }

    @Test
    public void sessionAndStoreSurviveARestartAndClearDropsTheStore() {
        LoginSessionSingleton session = LoginSessionSingleton.getInstance(mApp);
        session.update(UserSteps.store1021(), false, "token", 3600, Arrays.asList("DSD"));
        session.setReachedHome(true);
        session.setUserName("dana.driver");

        Device.restartApp();
        // The instance is fetched again because the old reference belongs to the ended process.
        session = LoginSessionSingleton.getInstance(mApp);
        assertFalse(session.hasExpired());
        assertTrue(session.hasReachedHome());
        assertEquals("token", session.getSessionToken());
        assertEquals("1021", session.getStoreNumber());
        assertEquals("Columbus, OH", session.getStoreCityState());
        assertEquals("dana.driver", session.getUserName());

        session.clear();
        Device.restartApp();
        // clear also removed the stored store, so after a restart none is loaded.
        assertNull(LoginSessionSingleton.getInstance(mApp).getStore());
    }

    @Test
    public void settingsFallBackUntilFetchedAndRefreshAfterTheirInterval() {
        DeviceSettingsSingleton settings = DeviceSettingsSingleton.getInstance(mApp);
        assertNull(settings.getSettings());
        assertTrue(settings.checkNeedsSettingsRefresh());
        // A fallback JSON without a refresh interval gets an interval of 120.
        settings.setFallbackSettings("{\"helpAlertContent\": \"fallback\"}");
        assertEquals("fallback", settings.getSettings().getHelpAlertContent());
        assertEquals(120, (int) settings.getSettings().getDeviceSettingsRefreshInterval());

        settings.setNewDeviceSettings(new Gson().fromJson("{\"helpAlertContent\": \"fetched\", \"deviceSettingsRefreshInterval\": 60}",
                DeviceSettings.class));
        // Fetched settings with interval 60 do not need a refresh right away.
        assertFalse(settings.checkNeedsSettingsRefresh());
        // Once settings have been fetched, later fallback JSON is ignored.
        settings.setFallbackSettings("{\"helpAlertContent\": \"fallback\"}");
        assertEquals("fetched", settings.getSettings().getHelpAlertContent());

        // A new process keeps the fetched settings but asks for fresh ones.
        Device.restartApp();
        settings = DeviceSettingsSingleton.getInstance(mApp);
        assertEquals("fetched", settings.getSettings().getHelpAlertContent());
        // After a restart the fetched values load from storage, but a refresh is still asked for.
        assertTrue(settings.checkNeedsSettingsRefresh());
        settings.setNewDeviceSettings(new Gson().fromJson("{\"deviceSettingsRefreshInterval\": 0}", DeviceSettings.class));
        // With interval 0 a refresh is needed every time.
        assertTrue(settings.checkNeedsSettingsRefresh());
    }
}
