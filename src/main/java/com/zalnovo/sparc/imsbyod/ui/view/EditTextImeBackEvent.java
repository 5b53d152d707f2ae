package com.zalnovo.sparc.imsbyod.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports Back pressed while the soft keyboard is up. That key goes to the input
 * method, which closes itself, so the activity never sees it; onKeyPreIme is the only place it
 * can be caught.
 */
public class EditTextImeBackEvent extends EditText {

    private EditTextImeBackListener mOnImeBack;

    public interface EditTextImeBackListener {
        void onImeBack(EditText editText, String contents);
    }

    public EditTextImeBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextImeBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is reported, so one press calls the listener once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnImeBack != null) {
            mOnImeBack.onImeBack(this, getText().toString());
        }
        // Not consumed: the input method still closes the keyboard as usual.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }
}
