package com.zalnovo.sparc.imsbyod;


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

    /** Lays the activity's window out on a phone-sized screen, so list rows exist as views. */
    public static void layout(Activity activity) {
        Device.idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** The shown view whose text is the given one, after laying the screen out; null if none. */
    public static View text(Activity activity, String text) {
        layout(activity);
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row (or its group) that shows the text, as a finger would. */
    public static void tapRow(Activity activity, String text) {
        View row = text(activity, text);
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

    /** The message of the alert shown last (the app's alerts carry it in a custom view). */
    public static String alertText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            return null;
        }
        android.widget.TextView message = (android.widget.TextView) dialog.findViewById(R.id.custom_message);
        return message == null ? null : message.getText().toString();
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
