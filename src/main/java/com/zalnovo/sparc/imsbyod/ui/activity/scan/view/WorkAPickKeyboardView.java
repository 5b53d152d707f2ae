package com.zalnovo.sparc.imsbyod.ui.activity.scan.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This is a subclass of ManualUPCView which implements the enter key press behavior
 * for when the barcode entry is empty
 */
public class WorkAPickKeyboardView extends ManualUPCView {

    public WorkAPickKeyboardView(Context context) {
        super(context);
    }

    public WorkAPickKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkAPickKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passes an empty entry to the keyboard handler when enter is pressed with no text
     */
    @Override
    public void onEnterPressed(){

        // Only an empty entry reaches the handler, as "". With text present, Enter does nothing in
        // this override. The handler is optional and is skipped when null.
        if(super.getTextEntryView().getText().length() == 0 && super.getBaseKeyboardHandler() != null){
            super.getBaseKeyboardHandler().onEnterKeyPressed("");
        }
    }
}
