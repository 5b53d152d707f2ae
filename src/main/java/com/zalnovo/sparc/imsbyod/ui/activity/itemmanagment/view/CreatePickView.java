/*
 * A keyboard view that prompts for a number of eaches using the shared base keyboard layout. It
 * adds no controls of its own and takes no action on Enter.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.view.BaseKeyboardView;

public class CreatePickView extends BaseKeyboardView implements View.OnClickListener {

    public CreatePickView(Context context) {
        super(context);
    }

    public CreatePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreatePickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        // The base layout is used unchanged, so all click handling comes from the base class.
        return R.layout.view_base_keyboard_view;
    }

    @Override
    public void onEnterPressed() {
    }

    @Override
    public String getKeyboardPrompt() {
        return getResources().getString(R.string.label_item_enter_number_eaches);
    }
}
