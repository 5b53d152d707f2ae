/*
 * A numeric keyboard view that prompts for a new capacity and adds a printer-change button.
 * Keyboard input goes to the base handler and printer taps go to the ChangeCapacityHandler, and
 * one setter installs both.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.view.BaseKeyboardView;

public class ChangeCapacityView extends BaseKeyboardView implements
        View.OnClickListener {
    ChangeCapacityHandler mHandler = null;
    Button mChangePrinter = null;

    public static interface ChangeCapacityHandler extends BaseKeyboardHandler {
        public abstract void onChangePrinterClicked();
    }

    public ChangeCapacityView(Context context) {
        super(context);
    }

    public ChangeCapacityView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ChangeCapacityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setup(Context context) {
        super.setup(context);
        // The button must exist in the layout from getLayoutId, or findViewById returns null and
        // setting the listener throws.
        mChangePrinter = (Button) findViewById(R.id.btn_item_printer_change);
        mChangePrinter.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_item_change_capacity;
    }

    @Override
    public void onEnterPressed() {
    }

    public void onClick(View v) {
        // The click goes to the base class first so its own click handling still runs, and this
        // switch adds only the printer button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_item_printer_change:
                // Taps made before a handler is set are dropped.
                if (mHandler != null)
                    mHandler.onChangePrinterClicked();
                break;
        }

    }

    @Override
    public String getKeyboardPrompt() {
        return getResources().getString(R.string.label_item_enter_new_capacity);
    }

    public void setChangeCapacityHandler(ChangeCapacityHandler handler) {
        // The handler is stored twice: in the base class for keyboard callbacks and here for the
        // printer callback.
        setBaseKeyboardHandler(handler);
        mHandler = handler;
    }

}
