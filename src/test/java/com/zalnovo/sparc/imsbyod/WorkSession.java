package com.zalnovo.sparc.imsbyod;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support for the item, pick and print jobs: a signed-in session, the on-screen keypad
 * pressed key by key, and the hand scanner typing a code ending in Enter.
 */
public final class WorkSession {

    private WorkSession() {
    }

    /** Boots the stand-in server and signs the user in from the start, checked in at store 1021. */
    public static StoreLocation signIn(String user, String password) {
        Device.newProcess();
        UserSteps.signIn(user, password, true);
        return LoginSessionSingleton.getInstance(RuntimeEnvironment.getApplication()).getStore();
    }

    /** Starts a service as a caller would and returns the DATA bundle of its answer broadcast. */
    public static Bundle call(Intent intent) {
        Intent answer = answer(intent);
        if (answer == null || answer.getIntExtra("STATUS", 0) != 1) {
            throw new AssertionError("no success answer to " + intent.getAction()
                    + (answer == null ? "" : ": " + answer.getBundleExtra("DATA").get("DATA")));
        }
        return answer.getBundleExtra("DATA");
    }

    /** Starts a service as a caller would and returns its answer broadcast, or null. */
    public static Intent answer(Intent intent) {
        final List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                got.add(i);
            }
        };
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(intent.getAction()));
        app.startService(intent);
        Device.runServices();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return got.isEmpty() ? null : got.get(0);
    }

    /** Presses the keypad's keys for each character: digits, 'd' for delete, '\n' for Enter. */
    public static void keypad(View keypadParent, int keyboardViewId, String keys) {
        KeyboardView keyboardView = (KeyboardView) keypadParent.findViewById(keyboardViewId);
        KeyboardView.OnKeyboardActionListener listener;
        try {
            java.lang.reflect.Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
            m.setAccessible(true);
            listener = (KeyboardView.OnKeyboardActionListener) m.invoke(keyboardView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (char c : keys.toCharArray()) {
            int code = c == 'd' ? KeyEvent.KEYCODE_DEL : c == '\n' ? KeyEvent.KEYCODE_ENTER : c;
            Keyboard.Key key = null;
            for (Keyboard.Key k : keyboardView.getKeyboard().getKeys()) {
                if (k.codes.length > 0 && k.codes[0] == code) {
                    key = k;
                }
            }
            if (key == null) {
                throw new AssertionError("no key " + c + " on the keypad");
            }
            listener.onPress(key.codes[0]);
            listener.onKey(key.codes[0], key.codes);
            listener.onRelease(key.codes[0]);
        }
        Device.idle();
    }

    /** The hand scanner types the code as key events and ends it with Enter. */
    public static void handScan(Activity activity, String code) {
        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        List<KeyEvent> events = new ArrayList<>();
        for (KeyEvent e : map.getEvents(code.toCharArray())) {
            events.add(e);
        }
        long now = SystemClock.uptimeMillis();
        events.add(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
        events.add(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
        for (KeyEvent e : events) {
            activity.dispatchKeyEvent(e);
        }
        Device.idle();
    }

    /** Asserts that the laid-out screen shows each of the texts. */
    public static void assertShows(Activity activity, String... texts) {
        List<String> shown = Device.visibleTexts(activity);
        for (String text : texts) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
    }

    /** Taps the list row (or its group) that shows the text, as a finger would. */
    public static void tapRow(Activity activity, String text) {
        View row = Device.text(activity, text);
        if (row == null) {
            throw new AssertionError("no row " + text + " in " + Device.visibleTexts(activity));
        }
        View child = row;
        while (!(child.getParent() instanceof android.widget.AdapterView)) {
            child = (View) child.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) child.getParent();
        int position = list.getPositionForView(child);
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        Device.idle();
    }

    /** The text of the toast shown last, plain or built on the app's custom toast view. */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return view == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                : ((android.widget.TextView) view.findViewById(R.id.toast_text)).getText().toString();
    }

}
