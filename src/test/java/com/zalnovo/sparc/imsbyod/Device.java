package com.zalnovo.sparc.imsbyod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Does the device's part for the start and the tests: the stand-in server the app talks to, the
 * services and activities the app starts (Robolectric only records them), and the main looper.
 */
public final class Device {

    private static StubServer sServer;

    private Device() {
    }

    /** Starts the stand-in server afresh from its data file: see {@link #boot(Consumer)}. */
    public static StubServer boot() {
        return boot(data -> { });
    }

    /**
     * Starts the stand-in server afresh from a copy of its data file changed by edit, on the port
     * the manifest points Parse at, and points the created application at its API. Waits while
     * another test run on this machine holds the port.
     */
    public static StubServer boot(Consumer<JsonObject> edit) {
        if (sServer != null) {
            sServer.stop();
        }
        Path file;
        try {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_DATA)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            edit.accept(data);
            file = Files.createTempFile("data", ".json");
            file.toFile().deleteOnExit();
            Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (int tries = 0; ; tries++) {
            try {
                sServer = StubServer.start(StubServer.DEFAULT_PORT, file);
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
     * so the app's singletons are dropped. An application created after that (lazily) makes them
     * anew in its onCreate; for one created before, they are made here as its onCreate makes them
     * (alerts restored, check-in utility made and started). The server keeps running.
     */
    public static void restartApp() {
        forgetSingletons();
        IMSBYODAppliction app = (IMSBYODAppliction) RuntimeEnvironment.getApplication();
        DSDCheckInUtility checkIn = DSDCheckInUtility.getInstance(app, app.getLocationUtility());
        if (app.getDSDCheckInUtility() != checkIn) {
            AlertsSingleton.getInstance().restore(app);
            set(IMSBYODAppliction.class, app, "mDSDCheckInUtility", checkIn);
            checkIn.start();
        }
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

    /**
     * The screen the caller started for a result has finished: its result goes back to the
     * caller, as the device hands it back, and the services that starts run.
     */
    public static void handBack(Activity caller, Activity finished) {
        idle();
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertTrue(finished + " has not finished", finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        runServices();
    }

    /**
     * Lays the activity's window out on a tall phone-sized screen, so that list rows exist as
     * views; returns its root.
     */
    public static View layout(Activity activity) {
        idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return root;
    }

    /** The visible TextViews (buttons included) with a text, on the laid-out screen, in order. */
    private static List<TextView> visibleTextViews(Activity activity) {
        List<TextView> found = new ArrayList<>();
        collectTextViews(layout(activity), found);
        return found;
    }

    private static void collectTextViews(View view, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTextViews(group.getChildAt(i), found);
            }
        }
    }

    /** The texts of the visible TextViews (buttons included) on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : visibleTextViews(activity)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The shown view whose text is the given one; null if none. */
    public static TextView text(Activity activity, String text) {
        for (TextView view : visibleTextViews(activity)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** The message of the alert shown last (the app's alerts carry it in a custom view). */
    public static String alertText() {
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(R.id.custom_message);
        return message == null ? null : message.getText().toString();
    }

    /** Draws the activity's window into a PNG file (needs the native graphics mode). */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
