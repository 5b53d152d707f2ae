/*
 * Tests HandScannerUtil directly by feeding it key events. Its callback appends each finished code
 * to a CopyOnWriteArrayList, so the list can be read while a timed flush may still add to it. The
 * tests check three rules: Enter ends a code, a pause between keys drops what was typed before it,
 * and a code left without Enter is flushed after resuming.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.scan;

import static org.junit.Assert.assertEquals;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.WorkSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The hand scanner's buffering: a code ends on Enter, a pause starts a new one, a stale one is flushed. */
@RunWith(RobolectricTestRunner.class)
public class HandScannerUtilTest {

    @After
    public void endProcess() {
        Device.endProcess();
    }

    private final List<String> mScanned = new CopyOnWriteArrayList<>();
    private final HandScannerUtil mScanner = new HandScannerUtil(mScanned::add);

    /**
     * Turns the text into the key down and up events a virtual keyboard would send, routing each
     * to the matching handler; capital letters such as B bring their shift events with them.
     */
    private void type(String keys) {
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) {
            if (e.getAction() == KeyEvent.ACTION_DOWN) {
                mScanner.onKeyDown(e.getKeyCode(), e);
            } else {
                mScanner.onKeyUp(e.getKeyCode(), e);
            }
        }
    }

    /**
     * Sends only a down event, so onKeyDown alone is what ends a code.
     */
    private void enter() {
        mScanner.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void enterEndsACodeAndAPauseDropsWhatCameBefore() throws InterruptedException {
        type("00B-001");
        enter();
        type("12");
        // The 400 ms gap drops the 12 typed before it, so only 34 is reported at the next Enter.
        Thread.sleep(400);
        type("34");
        enter();
        // Keys without a character (shift) add nothing.
        mScanner.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        enter();
        // The final empty string shows that Enter with nothing buffered still reports a code.
        assertEquals(List.of("00B-001", "34", ""), mScanned);
    }

    @Test
    public void aCodeWithoutEnterIsFlushedAfterOneSecond() throws InterruptedException {
        mScanner.onResume();
        type("5678");
        // Half a second in, nothing has been flushed yet; the loop then waits up to 100 × 20 ms =
        // 2 s for the flush before onPause.
        Thread.sleep(500);
        assertEquals(List.of(), mScanned);
        for (int i = 0; i < 100 && mScanned.isEmpty(); i++) {
            Thread.sleep(20);
        }
        mScanner.onPause();
        assertEquals(List.of("5678"), mScanned);
    }
}
