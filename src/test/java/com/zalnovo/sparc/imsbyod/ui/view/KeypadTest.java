/*
 * Robolectric test for the numeric keypad views. Each keypad's handler is wired to one shared
 * list, so the list records every entry that Enter hands on, in order, across both keypads.
 * WorkSession.keypad types a key string onto the keyboard_calculator view. The test then checks
 * where digits land, what delete removes, and what Enter hands on, including on an empty entry. It
 * also checks that the first key follows the telxon-keyboard preference once
 * updateKeyboardIfNeeded rereads it.
 */
package com.zalnovo.sparc.imsbyod.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.Spannable;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.view.ManualUPCView;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.view.WorkAPickKeyboardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The keypad's digits, delete and Enter, and the layout the setting chooses. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    @After
    public void endProcess() {
        Device.endProcess();
    }

    /**
     * Entries handed on by Enter, shared by every keypad wired through keypad().
     */
    private final List<String> mEntered = new ArrayList<>();

    private <T extends BaseKeyboardView> T keypad(T view) {
        view.setBaseKeyboardHandler(mEntered::add);
        return view;
    }

    /**
     * Label of the first key of the calculator keyboard, used to tell which layout is loaded.
     */
    private static String firstKey(BaseKeyboardView view) {
        return ((KeyboardView) view.findViewById(R.id.keyboard_calculator)).getKeyboard().getKeys().get(0).label.toString();
    }

    @Test
    public void digitsGoInAtTheCursorDeleteTakesTheOneBeforeAndEnterHandsOnTheEntry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManualUPCView upc = keypad(new ManualUPCView(activity));
        TextView field = upc.getTextEntryView();

        // "d" acts as delete: 1, 2, 9, then delete removes the 9 and 3 is added, which gives
        // "123".
        WorkSession.keypad(upc, R.id.keyboard_calculator, "129d3");
        assertEquals("123", field.getText().toString());
        // The cursor goes after the "1"; "d0" deletes that "1" and inserts 0 in its place, which
        // gives "023".
        Selection.setSelection((Spannable) field.getText(), 1);
        WorkSession.keypad(upc, R.id.keyboard_calculator, "d0");
        assertEquals("023", field.getText().toString());
        // The backspace button removes the character before the cursor, the "0", which leaves
        // "23".
        upc.findViewById(R.id.button_base_keyboard_backspace).performClick();
        assertEquals("23", field.getText().toString());

        // Enter hands "23" on; clearing empties the field for the next check.
        WorkSession.keypad(upc, R.id.keyboard_calculator, "\n");
        upc.clearTextEntryView();
        // Enter on an empty entry hands nothing on here, and "" on the work-a-pick keypad.
        WorkSession.keypad(upc, R.id.keyboard_calculator, "\n");
        WorkSession.keypad(keypad(new WorkAPickKeyboardView(activity)), R.id.keyboard_calculator, "\n");
        assertEquals(List.of("23", ""), mEntered);

        // The telxon layout (7 8 9 on top) unless the setting chooses the phone's (1 2 3 on top).
        assertEquals("7", firstKey(upc));
        // commit() writes the preference synchronously, so updateKeyboardIfNeeded reads the new
        // value and loads the phone layout.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(BaseKeyboardView.PREF_USE_TELXON_KEYBOARD, false).commit();
        upc.updateKeyboardIfNeeded(activity);
        assertEquals("1", firstKey(upc));
    }
}
