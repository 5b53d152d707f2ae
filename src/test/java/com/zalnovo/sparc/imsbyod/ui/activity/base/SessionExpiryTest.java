package com.zalnovo.sparc.imsbyod.ui.activity.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.UserSteps;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.login.LoginActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

/** A screen resumed after the session's time to live: logged out, checked out as expired. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @Before
    public void setUp() {
        Device.newProcess();
    }

    @After
    public void tearDown() {
        Device.endProcess();
    }

    /** The device's clock moves on by the session's TTL (the session reads the wall clock). */
    private static void timePasses(LoginSessionSingleton session, long millis) throws Exception {
        Field start = LoginSessionSingleton.class.getDeclaredField("mSessionStartTimestamp");
        start.setAccessible(true);
        start.setLong(session, start.getLong(session) - millis);
    }

    /** What the stand-in server logs (each check-out with its reason) while the steps run. */
    private static String serverLog(Runnable steps) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            steps.run();
        } finally {
            System.setOut(out);
        }
        out.print(log);
        return log.toString();
    }

    @Test
    public void resumingAfterTheTtlLogsOutToTheStartAndChecksOutAsExpired() throws Exception {
        Activity welcome = UserSteps.signIn(UserSteps.DSD_USER, UserSteps.DSD_PASSWORD, true);
        LoginSessionSingleton session = LoginSessionSingleton.getInstance(welcome);

        // Resumed within the TTL (HockeyApp's crash check runs each time): stays.
        new Instrumentation().callActivityOnPause(welcome);
        new Instrumentation().callActivityOnResume(welcome);
        assertFalse(welcome.isFinishing());

        String checkIn = session.getCheckInToken();
        timePasses(session, 28800 * 1000L + 1000);
        new Instrumentation().callActivityOnPause(welcome);
        String log = serverLog(() -> {
            new Instrumentation().callActivityOnResume(welcome);
            assertTrue(welcome.isFinishing());
            assertTrue(Device.follow(welcome) instanceof LoginActivity);
        });
        assertTrue(welcome instanceof WelcomeActivity);
        // StoreCheckOut went to the server with its reason.
        assertTrue(log, log.contains("check-out " + checkIn + " (ExpiredSession)"));
    }
}
