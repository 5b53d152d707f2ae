package com.zalnovo.sparc.imsbyod.ui.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;

/**
 * The class is for any view that wishes to copy the telxon numeric entry keypad on their activities and
 * for independent controls, etc. that can be dropped in screens.
 * <p>
 * How to use this class:
 * <ol>
 * <li>Set BaseKeyboardHandler for the view which is used in the key pad when enter is selected.
 * <li>When they wish to have the keypad appear, they need to do the following in the appropriate activity code:
 *      <ul>
 *      <li>clearTextEntryView (to clear out the contents if needed)
 *      <li>setTextEntryValue
 *      <li>setVisibility(View.VISIBLE)
 *      <li>setLabel for a label associated with the text field
 *      </ul>
 * <li>To close the dialog the following calls can be used:
 *      <ul>
 *      <li>setVisibility(View.GONE)
 *      </ul>
 * </ol>
 */
public abstract class BaseKeyboardView extends FrameLayout implements View.OnClickListener, MenuItem.OnMenuItemClickListener {

        public static final String PREF_USE_TELXON_KEYBOARD= "pref_key_keypad_use_telxon_layout";
        private ClipboardManager mClipboardManager;
    // Supporting View
    private KeyboardView mKeyboardView;
    private TextView mTextEntryField;
    private TextView mTextEntryLabel;
    private View mBackspace = null;
    // Supporting handlers
    private BasicOnKeyboardActionListener mKeyActionListener = null;
    private BaseKeyboardHandler mBaseHandler = null;

    /**
     * The call back listener for this class
     */
    public interface BaseKeyboardHandler {
        /**
         * The enter key was pressed
         * @param entry
         */
        void onEnterKeyPressed(String entry);
    }

    /**
     * @return the textEntryField
     */
    public TextView getTextEntryView() {
        return mTextEntryField;
    }
    /**
     * @param val set the text entry field to this value
     */
    public void setTextEntryValue(String val) {
        mTextEntryField.setText(val);
    }
    /**
     * Clear out the text entry field
     */
    public void clearTextEntryView() {
        mTextEntryField.setText("");
    }

    /**
     * Set the label associated with the text entry field
     * @param label
     */
    public void setLabel(String label) {
        mTextEntryLabel.setText(label);
    }

    /**
     * Constructor
     * @param ctxt
     */
    public BaseKeyboardView(Context ctxt) {
        super(ctxt);
        setup(ctxt);
    }

    /**
     * Constructor
     * @param ctxt
     */
    public BaseKeyboardView(Context ctxt, AttributeSet attr) {
        super(ctxt, attr);
        setup(ctxt);
    }

    /**
     * Constructor
     * @param ctxt
     */
    public BaseKeyboardView(Context ctxt, AttributeSet attr, int style) {
        super(ctxt,attr,style);
        setup(ctxt);
    }
    /**
     * @return the layout resource ID to inflate
     */
    public abstract int getLayoutId();

    /**
     * Inflate the layout, install the keyboard and wire up the listeners
     * @param ctxt
     */
    protected void setup(Context ctxt) {
        // setup runs from every constructor and calls getLayoutId and getKeyboardPrompt before any
        // subclass constructor body has run. Implementations must not depend on subclass instance
        // fields.
        mClipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(ctxt);
        // The layout is inflated without attaching so the stub and views can be looked up on it
        // first. It is added to this view further down.
        View layout = inflater.inflate(getLayoutId(), this, false);

        ViewStub stub = (ViewStub) layout.findViewById(R.id.viewstub_keyboard);
        // The stub has to be inflated before the keyboard view can be found; until then
        // keyboard_calculator is not in the layout.
        stub.inflate();
        mKeyboardView = (KeyboardView) layout.findViewById(R.id.keyboard_calculator);

        // Keys
        Keyboard keyboard = new Keyboard(ctxt, R.xml.keyboard_telxon);
        // The telxon layout is installed here no matter what the preference says. Call
        // updateKeyboardIfNeeded to apply the saved choice.
        mKeyboardView.setKeyboard(keyboard);

        this.mTextEntryField = (TextView) layout.findViewById(R.id.edit_base_keyboard_value);
        addView(layout);
        // We want the edit field to have focus

        this.mTextEntryField.requestFocus();

        // Numeric only input filter
        InputFilter filter = new InputFilter() {
                // Rejects every non-digit character, whether it is typed, pasted or sent by the
                // key listener.
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Preserve cursor location post editing
                    if (source instanceof SpannableStringBuilder) {
                        // The builder is edited in place, so the text keeps its spans and the
                        // cursor does not jump after filtering.
                        SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                        // Walks backwards so each delete only shifts characters already checked.
                        // Example: "1a2b" becomes "12" without skipping any character.
                        for (int i = end-1; i >= start; i--) {
                            char currentChar = source.charAt(i);
                            if (!Character.isDigit(currentChar)) {
                                sourceAsSpannableBuilder.delete(i, i+1);
                            }
                        }
                    } else {
                        // If it was something else, then convert to a string
                        StringBuilder filteredStringBuilder = new StringBuilder();
                        for (int i = start; i < end; i++) {
                            char currentChar = source.charAt(i);
                            if (Character.isDigit(currentChar)) {
                                filteredStringBuilder.append(currentChar);
                            }
                        }
                        // For other inputs the digits are copied into a plain String, so any spans
                        // on the source are dropped.
                        source = filteredStringBuilder.toString();
                    }
                    // Returns the filtered text instead of null, so the filtered result always
                    // replaces the original input.
                    return source;
                }
            };
            this.mTextEntryField.setFilters(new InputFilter[] {filter});
            this.mTextEntryField.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                        ContextMenu.ContextMenuInfo menuInfo) {
                    // The Paste item is offered only when the clipboard holds plain text or HTML.
                    // Otherwise the menu gets no items at all.
                    if (mClipboardManager.hasPrimaryClip()) {
                        ClipDescription desc = mClipboardManager.getPrimaryClipDescription();
                        if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)||desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                            menu.setHeaderTitle("Paste from Clipboard");
                            menu.add(0, v.getId(), 0, "Paste");

                            // Set the callback for all menu items.
                            int length = menu.size();
                            for (int i = 0; i < length; i++) {
                                MenuItem mi = menu.getItem(i);
                                // Routes the menu click to onMenuItemClick on this view.
                                mi.setOnMenuItemClickListener(BaseKeyboardView.this);
                            }
                        }
                    }
                }

            });

        // This lookup goes through this view, not layout, so it only works after addView above.
        this.mTextEntryLabel = (TextView) findViewById(R.id.edit_base_keyboard_label);

        mKeyActionListener = new BasicOnKeyboardActionListener(this.mTextEntryField);
        // Keys from the on-screen keyboard are applied to the entry field by this listener.
        mKeyboardView.setOnKeyboardActionListener(mKeyActionListener);

        mTextEntryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The handler gets only non-empty entries and may be unset.
                if (mBaseHandler != null) {
                    String val = getTextEntryView().getText().toString();
                    if (val != null && val.length() > 0) {
                        mBaseHandler.onEnterKeyPressed(val);
                    }
                }
                // On all occasions, allow the derived classes to do there own thing
                onEnterPressed();
                // The action is always consumed, so the default editor action is never run.
                return true;
            }

        });

        mBackspace = layout.findViewById(R.id.button_base_keyboard_backspace);
        // The backspace button is a separate view, so its clicks are routed through onClick to the
        // key listener.
        mBackspace.setOnClickListener(this);

        mTextEntryField.setHint(getKeyboardPrompt());
    }

    @Override
  // Paste Clipboard if applicable
    public boolean onMenuItemClick(MenuItem item) {
        if (mClipboardManager.hasPrimaryClip()) {
            ClipDescription desc = mClipboardManager.getPrimaryClipDescription();
            if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)||desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                // Only the first clip item is pasted, and it is appended at the end of the field
                // rather than at the cursor.
                ClipData.Item clipItem = mClipboardManager.getPrimaryClip().getItemAt(0);

                CharSequence  data  = clipItem.getText();
                if (null != data ) {
                    mTextEntryField.append(data);
                }
            }
        }
        // Returning false lets the menu system go on handling the item after the paste.
        return false;
    }

    /**
     * The keyboard can request being re-setup if the preferences change
     *
     * @param ctxt preference Context
     */
    public void updateKeyboardIfNeeded(Context ctxt) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ctxt);
        // If the preference was never set, the telxon layout is used, which matches what setup
        // installs.
        if (prefs.getBoolean(PREF_USE_TELXON_KEYBOARD, true)) {
            Keyboard keyboard = new Keyboard(ctxt, R.xml.keyboard_telxon);
            mKeyboardView.setKeyboard(keyboard);
        } else {
            Keyboard keyboard = new Keyboard(ctxt, R.xml.keyboard_phone);
            mKeyboardView.setKeyboard(keyboard);
        }
    }
    // Listener handling
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.button_base_keyboard_backspace:
            // Sends a delete key with an empty code array through the same listener the keyboard
            // uses, so backspace behaves like a key press.
            mKeyActionListener.onKey(KeyEvent.KEYCODE_DEL, new int[0]);
        default:
            break;
        }
    }

    /**
     * @param handler a handler to use
     */
    public void setBaseKeyboardHandler(BaseKeyboardHandler handler) {
        this.mBaseHandler = handler;
    }

    /**
     * @return the listener that was registered
     */
    public BaseKeyboardHandler getBaseKeyboardHandler() {
        return mBaseHandler;
    }

    /**
     * Set focus to the edit field
     */
    public void setFocus() {
        this.mTextEntryField.requestFocus();
    }

    /**
     * @return the hint for the text entry field to show
     */
    public abstract String getKeyboardPrompt();

    /**
     * Derived classes can do other things on enter
     */
    public abstract void onEnterPressed();
}
