/*
 * Numeric keyboard used by PrintActivity to enter the label quantity. It supplies the shared
 * keyboard layout and the prompt text to BaseKeyboardView, while PrintActivity handles the entered
 * value through the handler it sets.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.printer;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.view.BaseKeyboardView;

public class SelectQuantityView extends BaseKeyboardView {

    public SelectQuantityView(Context context) {
        super(context);
    }

    public SelectQuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectQuantityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.view_base_keyboard_view;
    }

    /**
     * Left empty; this view does nothing of its own when enter is pressed.
     */
    @Override
    public void onEnterPressed() {

    }

    @Override
    public String getKeyboardPrompt() {
        return getResources().getString(R.string.label_item_enter_quantity);
    }
}
