package com.zalnovo.sparc.imsbyod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.session.AlertsSingleton;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.domain.session.DeviceSettingsSingleton;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.stub.server.StubServer;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.ui.view.PrinterUtilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the device's part for the start and the tests: the stand-in server the app talks to, the
 * services and activities the app starts (Robolectric only records them), and the main looper.
 */
public final class Device {

    private static StubServer sServer;

    private Device() {
    }

    /**
     * Starts the stand-in server afresh from its data file, on the port the manifest points Parse
     * at, and points the created application at its API. Waits while another test run on this
     * machine holds the port.
     */
    public static StubServer boot() {
        if (sServer != null) {
            sServer.stop();
        }
        for (int tries = 0; ; tries++) {
            try {
                sServer = StubServer.start(StubServer.DEFAULT_PORT);
                break;
            } catch (IOException busy) {
                if (tries == 60) {
                    throw new IllegalStateException(busy);
                }
                SystemClock.sleep(1000);
            }
        }
        ApiUrls.setBaseUrl(sServer.getApiUrl());
        return sServer;
    }

    /**
     * The app's process starts again: Robolectric keeps static state between the tests of a class,
     * so the app's singletons are dropped and the check-in utility is made anew for this test's
     * application, as its onCreate makes it. The server keeps running.
     */
    public static void restartApp() {
        forgetSingletons();
        IMSBYODAppliction app = IMSBYODAppliction.getInstance();
        set(IMSBYODAppliction.class, app, "mDSDCheckInUtility",
                DSDCheckInUtility.getInstance(app, app.getLocationUtility()));
        app.getDSDCheckInUtility().start();
    }

    /** A new process against a fresh stand-in server. */
    public static StubServer newProcess() {
        restartApp();
        return boot();
    }

    /**
     * Ends the test's process: the server frees its port, and Parse and the app's singletons go,
     * so that the next test's application sets them up afresh, as a new process does.
     */
    public static void endProcess() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
        try {
            Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        forgetSingletons();
    }

    public static void forgetSingletons() {
        set(LocalBroadcastManager.class, null, "mInstance", null);
        set(LoginSessionSingleton.class, null, "mInstance", null);
        set(DeviceSettingsSingleton.class, null, "sInstance", null);
        set(DSDCheckInUtility.class, null, "mInstance", null);
        set(PrinterUtilities.class, null, "mInstance", null);
        set(AlertsSingleton.class, null, "instance", null);
    }

    private static void set(Class<?> type, Object target, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service the app has started, in order, until none is left. */
    public static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        idle();
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            runService(intent);
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                IntentService service = (IntentService) Robolectric.buildService(type, intent).create().get();
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
                service.onDestroy();
            } else {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the started services, then opens the activity the app started last, as the device
     * would; returns null when none was started.
     */
    public static Activity next() {
        runServices();
        Intent intent = null;
        Intent started;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while ((started = app.getNextStartedActivity()) != null) {
            intent = started;
        }
        return intent == null ? null : open(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            runServices();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the activities the app starts, one after another, to the one it stays on. */
    public static Activity follow(Activity from) {
        Activity shown = from;
        Activity next;
        while ((next = next()) != null) {
            shown = next;
        }
        return shown;
    }

    /** The texts of the visible TextViews (buttons included) on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file (needs the native graphics mode). */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = 480, height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
