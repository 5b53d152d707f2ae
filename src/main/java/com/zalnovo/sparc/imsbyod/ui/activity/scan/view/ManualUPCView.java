/*
 * Keyboard entry view for typing a barcode; it supplies BaseKeyboardView with its layout and a
 * prompt string, and leaves Enter handling to subclasses.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.scan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.view.BaseKeyboardView;

/**
 * This is a subclass of BaseKeyboardView which just inflates a layout view_base_keyboard_view
 */
public class ManualUPCView extends BaseKeyboardView implements View.OnClickListener{

    public ManualUPCView(Context context) {
        super(context);
    }

    public ManualUPCView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManualUPCView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_base_keyboard_view;
    }

    /**
     * Enter does nothing here; WorkAPickKeyboardView overrides this to act on an empty entry.
     */
    @Override
    public void onEnterPressed() { }

    @Override
    public String getKeyboardPrompt() {
        return this.getResources().getString(R.string.label_scan_enter_barcode);
    }
}
