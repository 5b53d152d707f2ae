/*
 * Lets the user choose a label printer by its address, either by scanning a barcode or by typing
 * it into an input panel, then saves the address, logs an analytics event and returns it to the
 * calling activity as the result. The scanner callbacks and the editor's Done/Enter action all end
 * in processNewPrinterAddress, which finishes the activity. The mManualScan flag is shared state
 * that decides whether analytics label an entry as manual or scanned. Showing the typing panel
 * pauses the scanner and hides the scan brackets and keyboard button. Closing it with the keyboard
 * back key restores them and restarts scanning.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.view.ManualUPCView;
import com.zalnovo.sparc.imsbyod.ui.view.EditTextImeBackEvent;
import com.zalnovo.sparc.imsbyod.ui.view.PrinterUtilities;
import com.zalnovo.sparc.imsbyod.util.Log;

import java.util.regex.Pattern;

public class PrinterScannerActivity extends BaseScanActivity implements
        View.OnClickListener,
        EditTextImeBackEvent.EditTextImeBackListener  {
    /**
     * Key of the result intent extra that carries the chosen printer address back to the caller.
     */
    private static final String RESULT_PRINTER_ADDRESS_EXTRA = "Printer_Address_Extra";

    private PrinterUtilities mPrinterUtilities;

    private View mPrinterLayout;
    private View mFakeFocusGrabber;
    private EditTextImeBackEvent mPrinterEditText;
    private View mKeyboardButton;
    private View mKeyboardHint;
    private View mScannerBrackets;
    private InputMethodManager mInputManager;



    Button mManualUPCEntry = null;
    ManualUPCView mManualEntry = null;
    /**
     * True when the address came from the typing panel; processNewPrinterAddress and
     * onBarcodeScanned read it to pick the analytics action.
     */
    private boolean mManualScan = false;

    @Override
    public void inflateLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_printer_scan);
        setTitleText(R.string.activity_label_scan_printer);

        mPrinterUtilities = PrinterUtilities.getInstance(getApplicationContext());

        mPrinterLayout = findViewById(R.id.ll_printer_scan_ui);
        mFakeFocusGrabber = findViewById(R.id.view_fake_focus);
        mPrinterEditText = (EditTextImeBackEvent)findViewById(R.id.edit_base_keyboard_value);
        mPrinterEditText.setOnEditTextImeBackListener(this);
        // Done from the soft keyboard, or a hardware Enter key-down, submits the typed text as a
        // manual entry. The event is null for plain IME actions, hence the null check. Returning
        // false for any other action leaves it to default handling.
        mPrinterEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = true;

                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    mManualScan = true;
                    processNewPrinterAddress(v.getText().toString());
                }
                else {
                    consumed = false;
                }

                return consumed;
            }
        });

        mKeyboardButton = findViewById(R.id.btn_printer_dismiss);
        mKeyboardButton.setOnClickListener(this);
        mKeyboardHint = findViewById(R.id.btn_printer_info_dialog);
        mScannerBrackets = findViewById(R.id.img_scan_brackets);

        mInputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    public void handleDecode(String barcode, String format) {
        mManualScan = false;
        dismissProgressDialog();
        processNewPrinterAddress(barcode);
    }

    @Override
    public void onBarcodeScanned(String barcode) {

        // The flag is forced false only for this call so analytics record a scan action, then
        // restored so a later typed entry keeps its manual label.
        if (validateMACAddress(barcode)) {
            boolean previousManualScan = mManualScan;
            mManualScan = false;
            processNewPrinterAddress(barcode);
            mManualScan = previousManualScan;
        } else {
            // A value failing the MAC check is logged with action "Manual" or "Scan" and the
            // scanner is paused. An alert then names the rejected value, and nothing is saved.
            String scanType = mManualScan ?
                    "Manual" :
                    "Scan";

            String label = "User scanned bad mac address. MAC: " + barcode;

            mAnalytics.sendEvent(getString(R.string.analytics_work_pick_scan_category), scanType, label, 1L);
            pauseScanner();

            showAlertDialog(
                    getString(R.string.alert_printer_wrong_mac_title),
                    String.format(getResources().getString(R.string.alert_printer_wrong_mac_message), barcode));
            // The listener is set after showAlertDialog, so it attaches to the dialog just shown.
            // Scanning resumes only if the typed-entry panel is not visible.
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mPrinterLayout.getVisibility() != View.VISIBLE) {
                        restartScanner();
                    }
                }
            });
        }
    }

    /**
     * When the address differs from the saved one, the stored label format is reset to empty
     * strings before the new id is saved, so a format from the old printer is not reused. Ends the
     * activity with RESULT_OK and the address in the result extra.
     */
    private void processNewPrinterAddress(String printAddress) {
        String lastPrinter = mPrinterUtilities.getSavedPrinterId();
        if (!printAddress.equals(lastPrinter)) {
            Log.i("PRINTING", "PRINTER HAS CHANGED!");
            mPrinterUtilities.setPrinterLabelFormat("", "");
        }

        mPrinterUtilities.setSavedPrinterId(printAddress);

        String scanType = mManualScan ?
                getString(R.string.analytics_printer_scan_manual_action) :
                getString(R.string.analytics_printer_scan_action);

        mAnalytics.sendEvent(
                getString(R.string.analytics_printer_scan_category),
                scanType,
                printAddress,
                1L);

        Intent result = new Intent();
        result.putExtra(RESULT_PRINTER_ADDRESS_EXTRA, printAddress);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Needs exactly six pairs of hex digits, each of the first five optionally followed by ':' or
     * '-'. So "00:1A:2B:3C:4D:5E", "001A2B3C4D5E" and "00-1A:2B3C4D5E" pass, while five pairs or a
     * 'G' fail.
     */
    private static boolean validateMACAddress(String result) {
        String pattern = "^([0-9A-Fa-f]{2}[:-]?){5}([0-9A-Fa-f]{2})$";
        return Pattern.matches(pattern, result);
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.sendView("Printer Scanner");
    }


    @Override
    public void onClick(View view) {
        // The button only opens the typing panel and is hidden while the panel shows; the panel is
        // closed through onImeBack.
        switch (view.getId()) {
            case R.id.btn_printer_dismiss:
                if (!isEditTextVisible()) {
                    togglePrinterEditTextVisible();
                }
                break;
        }
    }

    private boolean isEditTextVisible() {
        return mPrinterLayout.getVisibility() == View.VISIBLE;
    }

    private void togglePrinterEditTextVisible() {
        mPrinterLayout.setVisibility(View.VISIBLE);
        mPrinterEditText.requestFocus();

        mInputManager.showSoftInput(mPrinterEditText, InputMethodManager.SHOW_IMPLICIT);

        pauseScanner();
        mScannerBrackets.setVisibility(View.GONE);
        mKeyboardButton.setVisibility(View.GONE);
    }

    /**
     * Clears the typed text and moves focus to the invisible grabber view before hiding the
     * keyboard, so the edit text no longer holds focus. The scanner then restarts and the scan UI
     * returns.
     */
    private void togglePrinterEditTextGone() {
        mPrinterLayout.setVisibility(View.GONE);
        mPrinterEditText.setText("");
        mFakeFocusGrabber.requestFocus();
        mInputManager.hideSoftInputFromWindow(mPrinterEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        restartScanner();
        mScannerBrackets.setVisibility(View.VISIBLE);
        mKeyboardButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImeBack(EditText editText, String contents) {
        // Only the printer edit text closes the panel on the keyboard back key.
        if (editText == mPrinterEditText) {
            togglePrinterEditTextGone();
        }
    }
}
