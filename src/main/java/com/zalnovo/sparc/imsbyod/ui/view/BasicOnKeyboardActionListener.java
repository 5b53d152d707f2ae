package com.zalnovo.sparc.imsbyod.ui.view;

import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Applies the keys of the on-screen numeric keypads (res/xml/keyboard_telxon.xml and
 * keyboard_phone.xml) to one text field. Digit keys carry their character code ('0' to '9'),
 * the delete key KeyEvent.KEYCODE_DEL and the enter key KeyEvent.KEYCODE_ENTER, so BaseKeyboardView
 * can send the same delete code from its own backspace button.
 */
public class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

    private final TextView mTextView;

    public BasicOnKeyboardActionListener(TextView textView) {
        mTextView = textView;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode == KeyEvent.KEYCODE_DEL) {
            deleteBeforeCursor();
        } else if (primaryCode == KeyEvent.KEYCODE_ENTER) {
            // Handled here only, not in onPress or onRelease, so one tap fires the action once.
            mTextView.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else if (primaryCode >= '0' && primaryCode <= '9') {
            insertAtCursor(String.valueOf((char) primaryCode));
        }
    }

    private void insertAtCursor(String text) {
        Editable editable = getEditable();
        if (editable == null) {
            mTextView.append(text);
            return;
        }
        int start = Math.max(Selection.getSelectionStart(editable), 0);
        int end = Math.max(Selection.getSelectionEnd(editable), 0);
        // A selection is replaced by the digit, as typing would do.
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    private void deleteBeforeCursor() {
        Editable editable = getEditable();
        if (editable == null) {
            return;
        }
        int start = Math.max(Selection.getSelectionStart(editable), 0);
        int end = Math.max(Selection.getSelectionEnd(editable), 0);
        if (start != end) {
            editable.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            editable.delete(start - 1, start);
        }
    }

    /**
     * Null for a plain TextView, whose text cannot be edited in place.
     */
    private Editable getEditable() {
        CharSequence text = mTextView.getText();
        return text instanceof Editable ? (Editable) text : null;
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
