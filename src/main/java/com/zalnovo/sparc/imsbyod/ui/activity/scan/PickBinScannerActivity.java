package com.zalnovo.sparc.imsbyod.ui.activity.scan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicksByBin;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.view.ManualUPCView;
import com.zalnovo.sparc.imsbyod.ui.view.BaseKeyboardView;
import com.zalnovo.sparc.imsbyod.ui.view.Utilities;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a bin barcode from the camera or the keyboard, matches it against the bins passed in
 * KEY_BIN_LIST, and returns the matching bin to the caller.
 */
public class PickBinScannerActivity extends BaseScanActivity implements View.OnClickListener, BaseKeyboardView.BaseKeyboardHandler {
    private static final String TAG = PickBinScannerActivity.class.getName();

    /**
     * Extra keys carry the class name as a prefix so they cannot collide with other extras. The
     * caller supplies the list, alert text and hint. The result holds the matched bin and whether
     * it came from manual entry.
     */
    public static final String KEY_BIN_LIST = TAG + ".KEY_BIN_LIST";
    public static final String KEY_BIN_NOT_MATCHING_ALERT = TAG + ".KEY_BIN_NOT_MATCHING_ALERT";
    public static final String KEY_SCAN_BIN_HINT_TEXT = TAG + ".KEY_SCAN_BIN_HINT_TEXT";
    public static final String KEY_RESULT_SCAN_BIN = TAG + ".KEY_RESULT_SCAN_BIN";
    public static final String KEY_RESULT_SCAN_TYPE = TAG + ".KEY_RESULT_SCAN_TYPE";
    private ManualUPCView mManualEntry = null;
    private View mKeyboardButton;
    private TextView mPromptLabel;
    private View mKeyboardHint;
    private ArrayList<PendingPicksByBin> mBinList;
    private String mBinNotMatchingAlert;
    private String mScanBinHintText;
    private boolean mManualScan = false;
    private String mRawBarcode = new String();

    @Override
    public void inflateLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_picks_bin_scan);

        setTitleText(R.string.activity_label_department_picks);

        // Get ref to our view
        mManualEntry = (ManualUPCView) findViewById(R.id.keyboard_bin_scan_manual_entry);
        mManualEntry.setBaseKeyboardHandler( this );
        mManualEntry.getTextEntryView().setHint("Enter Bin Number");
        // Manual entry is capped at 9 characters, the same length onEnterKeyPressed requires. So
        // typed bins cannot use separators or the 17-character "A…R…S…" form.
        int maxLength = 9;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        mManualEntry.getTextEntryView().setFilters(FilterArray);

        // May be null if the caller omits the extra; matchBin treats a null or empty list as no
        // match.
        mBinList = getIntent().getParcelableArrayListExtra(KEY_BIN_LIST);
        mBinNotMatchingAlert = getIntent().getStringExtra(KEY_BIN_NOT_MATCHING_ALERT);
        mScanBinHintText = getIntent().getStringExtra(KEY_SCAN_BIN_HINT_TEXT);

        mKeyboardButton = findViewById(R.id.btn_scan_show_manual_entry);
        mKeyboardButton.setOnClickListener(this);
        mKeyboardHint = findViewById(R.id.ll_info);
        mPromptLabel = (TextView) mKeyboardHint.findViewById(R.id.txt_scanner_prompt);
        mPromptLabel.setText(mScanBinHintText);

    }

    @Override
    public void onStart() {
        super.onStart();
        //Google Analytics
        mAnalytics.sendView("Bin Scanner");
    }

    /**
     * Handles a result from the barcode reader and returns it to the calling activity
     * @param barcode  The barcode data passed from the barcode reader
     * @param format   The barcode format
     */
    public void handleDecode(String barcode, String format) {

        // Cleared so that a failed match is reported to analytics as "Scan".
        mManualScan = false;

        dismissProgressDialog();

        // Parse barcode and store raw barcode
        String[] binElements = parseBinBarcode(barcode);
        handleBinResult(binElements);
    }

    /**
     * Handle barcode which may be from a manual entry
     * @param barcode barcode to process
     */
    public void onBarcodeScanned(String barcode) {
        // Route the barcode to the Enter key handler
        onEnterKeyPressed(barcode);
    }

    /**
     * Handler for the enter key on the keyboard
     * @param codeEntered the bin number entered
     */
    public void onEnterKeyPressed(String codeEntered) {

        mManualScan = true;

        // Only the unseparated form of parseBinBarcode's second pattern fits in 9 characters, e.g.
        // "012034056". Uppercasing uses Locale.US so the result does not depend on the device
        // locale.
        if( codeEntered.length() == 9) {
            mManualEntry.setVisibility(View.GONE);
            mManualEntry.clearTextEntryView();

            String[] binElements = parseBinBarcode(codeEntered.toUpperCase(Locale.US));
            handleBinResult(binElements);
        }
        else {
            showAlertDialog("Error", "Please enter a 9 digit bin number" );

        }

    }

    /**
     * On a match, returns the bin and finishes. Otherwise it pauses the scanner and shows an
     * alert, and dismissing the alert restarts the scanner.
     */
    private void handleBinResult( final String[] binElements )
    {
        String action = "";
        if (mManualScan) {
            action = "Manual";
        } else {
            action = "Scan";
        }

        PendingPicksByBin pickBin = matchBin(binElements);
        if (pickBin != null) {
            Intent data = new Intent();
            data.putExtra(KEY_RESULT_SCAN_BIN, pickBin);
            data.putExtra(KEY_RESULT_SCAN_TYPE, mManualScan);
            setResult(RESULT_OK, data);
            finish();
        }
        else {
            pauseScanner();

            // Parsing was successful, but no match was found
            if(binElements[0] !=null && binElements[1] != null && binElements[2] != null ) {
                // A separate analytics label tells apart a single expected bin from a choice among
                // several.
                if (mBinList != null && mBinList.size() == 1) {
                    mAnalytics.sendEvent(getString(R.string.analytics_bin_scan_category), action, getString(R.string.analytics_bin_scan_specific_error_label), null);
                } else {
                    mAnalytics.sendEvent(getString(R.string.analytics_bin_scan_category), action, getString(R.string.analytics_bin_scan_list_error_label), null);
                }
                showAlertDialog("Error", mBinNotMatchingAlert);

                final DialogInterface.OnDismissListener onAlertDismiss = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restartScanner();
                    }
                };

                mAlertDialog.setOnDismissListener(onAlertDismiss);
            }
            else { // Parsing did not work
                // The label includes the raw string saved by parseBinBarcode, so unreadable codes
                // can be inspected.
                mAnalytics.sendEvent(getString(R.string.analytics_bin_scan_category), action, String.format(getString(R.string.analytics_bin_scan_generic_error_label), mRawBarcode), null);

                showAlertDialog(getString(R.string.alert_picks_poor_code_scan_title), getString(R.string.alert_picks_poor_code_scan_message));

                final DialogInterface.OnDismissListener onAlertDismiss = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restartScanner();
                    }
                };

                mAlertDialog.setOnDismissListener(onAlertDismiss);
            }

        }
    }


    /**
     * Helper function that attempts to parse at bin code from a string
     * @param raw Raw barcode data
     * @return The zone, aisle and bin components of the barcode; elements are null if unable to parse
     */
    private String[] parseBinBarcode(String raw) {

        // Save the original raw barcode string
        mRawBarcode = raw;

        // Elements stay null when neither pattern matches; callers test for null to detect a parse
        // failure.
        String[] elements = new String[3];
        Pattern pat;
        Matcher mat;

        // Try to match the barcode by parsing the data
        // Format: A<zone>R<aisle>S<bin> followed by five trailing characters, which are ignored
        pat = Pattern.compile("^A(.{3})R(.{3})S(.{3})(.{5})$");
        // Example: "A012R034S056XXXXX" (17 characters) gives "012", "034", "056".
        mat = pat.matcher(raw);
        if (mat.matches()) {
            elements[0] = mat.group(1);
            elements[1] = mat.group(2);
            elements[2] = mat.group(3);
        }

        // Try to match three groups of three characters, optionally separated by '/' or '-'
        pat = Pattern.compile("^(.{3})[/-]?(.{3})[/-]?(.{3})$");
        // Example: "012-034-056" or "012034056" gives "012", "034", "056". This pattern accepts 9
        // to 11 characters and the first exactly 17, so at most one of them can fill the array.
        mat = pat.matcher(raw);
        if (mat.matches())
        {
            elements[0] = mat.group(1);
            elements[1] = mat.group(2);
            elements[2] = mat.group(3);
        }

        return elements;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Clear the keyboard
        mManualEntry.clearTextEntryView();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mManualEntry.updateKeyboardIfNeeded( this );
        mManualEntry.clearTextEntryView();

        // Keeps the camera paused when the activity resumes with the keyboard still showing.
        pauseCameraIfManualEntry();
    }

    private void pauseCameraIfManualEntry()
    {
        if(mManualEntry.getVisibility() == View.VISIBLE)
            pauseScanner();
    }


    public void onClick(View v) {
        switch(v.getId()) {

            // Manual UPC Entry
            case R.id.btn_scan_show_manual_entry:
                pushManualUPCEntry();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the keyboard and goes back to camera scanning; only a second Back
        // leaves the activity.
        if (mManualEntry.getVisibility() == View.VISIBLE ) {
            mManualEntry.setVisibility(View.GONE);
            mManualEntry.clearTextEntryView();
            restartScanner();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Raises the UPC manual entry component
     */
    private void pushManualUPCEntry()
    {
        pauseScanner();

        mManualEntry.setVisibility(View.VISIBLE);
    }

    /*
Compares the scanned zone, aisle and bin with the bins in the list and returns the matching bin, or null
*/
    private PendingPicksByBin matchBin(String[] binData)
    {
        // Rejects any array that did not fully parse before the list is checked.
        if(binData.length != 3 || binData[0] == null || binData[1] == null || binData[2] == null)
            return null;

        // No items
        if(mBinList==null || mBinList.size() == 0)
            return null;


        // Get bin data
        for (int i = 0; i < binData.length; i++) {
            // Normalizes the scanned parts in place, using the same function as the list side, so
            // both are compared in one form.
            binData[i] = Utilities.cleanUpBinCode(binData[i]);
        }

        // Example: "012" + "034" + "056" gives "012034056". The first bin in list order with an
        // equal concatenation is returned.
        String binConcat = binData[0] + binData[1] + binData[2];
        String listConcat;

        // Attempt to match the scanned value to a bin in our list
        for (PendingPicksByBin bin : mBinList) {

            listConcat = Utilities.cleanUpBinCode(bin.getZone()) + Utilities.cleanUpBinCode(bin.getAisle()) + Utilities.cleanUpBinCode(bin.getBin());
            if (listConcat.equals(binConcat)) {
                return bin;
            }

        }

        return null;
    }

}
