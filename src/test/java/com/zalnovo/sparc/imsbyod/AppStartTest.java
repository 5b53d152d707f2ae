package com.zalnovo.sparc.imsbyod;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalnovo.sparc.imsbyod.ui.activity.login.LoginActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start, as a device runs it: the application from the manifest, then the launcher
 * SplashActivity, following the activities it starts. Prints the screen it stays on and its texts,
 * and saves it as target/start.png. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Parse and the stand-in server are started once per process; the next test starts them again. */
    @After
    public void endProcess() {
        Device.endProcess();
    }

    @Test
    public void startWithoutSessionShowsLogin() throws Exception {
        Device.boot();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity shown = Device.follow(splash);

        System.out.println("Shown: " + shown.getClass().getName());
        for (String text : Device.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
        File png = Device.screenshot(shown, new File("target/start.png"));
        System.out.println("Screen: " + png.getAbsolutePath());

        assertTrue(shown instanceof LoginActivity);
    }
}
