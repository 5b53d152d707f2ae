package com.zalnovo.sparc.imsbyod.ui.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.ProductInformation;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicks;
import com.zalnovo.sparc.imsbyod.domain.model.pick.WorkPick;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.items.ItemsService;
import com.zalnovo.sparc.imsbyod.domain.service.picks.PicksService;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.view.WorkAPickKeyboardView;
import com.zalnovo.sparc.imsbyod.ui.view.BaseKeyboardView;

import java.net.HttpURLConnection;

/**
 * Works one selected pick in two stages. A product barcode is looked up and its GTIN checked
 * against the pick. A quantity is then typed and submitted as a WorkPick. The activity finishes
 * with RESULT_OK once the service confirms.
 */
public class PickProductScannerActivity extends BaseScanActivity implements View.OnClickListener, BaseKeyboardView.BaseKeyboardHandler {

    /**
     * The PendingPicks parcelable and the SGLN string copied into the submitted WorkPick.
     */
    public static String DATA_EXTRA_PICK_SELECTED = "PICK_SELECTED";
    public static String DATA_EXTRA_SGLN = "PICK_SGLN";

    /**
     * Manual UPC Entry Components
     */
    private View mManualUPCEntry = null;
    private WorkAPickKeyboardView mManualEntry = null;
    private LinearLayout mPickQuantities;
    private TextView mScanHeader;
    private TextView mProductName;
    private TextView mBinQty;
    private TextView mPickQty;

    private PendingPicks mPickInfo;

    /**
     * False while waiting for the product barcode; true once the GTIN matched and the keyboard
     * takes a quantity.
     */
    private boolean mPicksQuantityMode = false;
    private String mSgln;


    /**
     * Kept in a field so WorkPickReceiver can put the submitted quantity in its analytics label.
     */
    private int mWorkPickQty = 0;

    private boolean mManualScan = false;

    @Override
    public void inflateLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_picks_item_scan);
        setTitleText(R.string.activity_label_scan_product);

        // Set up the manual entry view
        mManualUPCEntry = findViewById(R.id.btn_scan_show_manual_entry);
        mManualUPCEntry.setOnClickListener(this);

        // Get ref to our view
        mManualEntry = (WorkAPickKeyboardView) findViewById(R.id.keyboard_item_scan_manual_entry);
        mManualEntry.setBaseKeyboardHandler( this );

        mScanHeader = (TextView) this.findViewById(R.id.txt_scan_header);
        mProductName = (TextView) this.findViewById(R.id.txt_product_name);
        mPickQuantities = (LinearLayout) this.findViewById(R.id.ll_pick_quantities);
        mBinQty = (TextView) mPickQuantities.findViewById(R.id.txt_bin_pick_qty);
        mPickQty = (TextView) mPickQuantities.findViewById(R.id.txt_total_pick_qty);

        Bundle b = getIntent().getExtras();
        // Later steps read mPickInfo, so callers must pass DATA_EXTRA_PICK_SELECTED.
        if(b!=null) {

            mPickInfo = b.getParcelable(PickProductScannerActivity.DATA_EXTRA_PICK_SELECTED);
            mSgln = b.getString(PickProductScannerActivity.DATA_EXTRA_SGLN);

            mProductName.setText(mPickInfo.getItemName() + '\n' + "UPC #: " + mPickInfo.getGTIN());
            mBinQty.setText("Bin Qty: " + mPickInfo.getSuggestedPickQty());
            mPickQty.setText("Pick Qty: " + mPickInfo.getPickQty());

        }

        // Service results arrive through these receivers, one per action, not as return values.
        BaseBroadcastReceiver r = new BaseBroadcastReceiver(new WorkPickReceiver());
        addBroadcastReciever(r, PicksService.ACTION.WORK_PICK);

        r = new BaseBroadcastReceiver(new FetchItemDetailsReceiver());
        addBroadcastReciever(r, ItemsService.ACTION.FETCH_ITEM_DETAILS);

    }

    /**
     * Handles a result from the barcode reader and looks up the scanned product
     * @param barcode  The barcode data passed from the barcode reader
     * @param format   The barcode format
     */
    public void handleDecode(String barcode, String format) {
        mManualScan = false;

        //Check the UPC manually (assuming SGLN already is)
        // Scanned codes go through the item lookup first, so processUPC compares the GTIN returned
        // by the service rather than the raw barcode.
        searchUPC(barcode, format);
    }

    private void searchUPC(String upc, String barcodeFormat) {
        // Null or empty codes are ignored without any dialog.
        if( upc != null && upc.length() > 0 ) {
            dismissProgressDialog();
            showProgressDialog();

            //get the product details for upc
            Intent searchItemDetails = new Intent(getApplicationContext(), ItemsService.class);
            searchItemDetails.putExtra(ItemsService.DATA_EXTRA.UPC, upc);
            searchItemDetails.putExtra(ItemsService.DATA_EXTRA.BARCODE_TYPE, barcodeFormat);
            searchItemDetails.setAction(ItemsService.ACTION.FETCH_ITEM_DETAILS);
            startService(searchItemDetails);
        }
    }

    /**
     * Compares the entered UPC with the GTIN of the selected pick
     */
    private boolean validateUPC(String upcEntered){
        //will compare long values of GTIN codes
        Long scannedNum = -1L;
        // The two sentinels differ, so two unparsable values never compare equal. Comparing as
        // longs ignores leading zeros: "00012345678905" equals "12345678905".
        Long itemGTIN = -2L;


        // catch invalid input
        try{scannedNum = Long.parseLong(upcEntered);} catch (Exception e){}
        try{
            itemGTIN =  Long.parseLong(mPickInfo.getGTIN());
        }catch(Exception e){
            itemGTIN = -2L;
        }
        return scannedNum.equals(itemGTIN);
    }

    /**
     * Handle barcode which may be from a manual entry
     * @param barcode barcode to process
     */
    public void onBarcodeScanned (String barcode) {

        // onEnterKeyPressed sets mManualScan in product mode. The previous value is put back
        // afterwards, so a routed barcode leaves the flag as it was.
        boolean previousManualScan = this.mManualScan;     // Save the current manual scan mode
        this.mManualScan = false;               // Set the manual scan mode to false

        // Process the barcode
        onEnterKeyPressed(barcode);

        this.mManualScan = previousManualScan;
    }

    /**
     * Receives the GTIN from FetchItemDetailsReceiver. A match moves to quantity entry; otherwise
     * an alert is shown and the camera is paused behind it.
     */
    private void processUPC(String upc){
        if( validateUPC(upc) )
        {
            //pass control to handler for entering quantities
            mPicksQuantityMode = true;
            // Switches the keyboard to the quantity stage before showing it.
            updateKeyboardHint();

            //show the keyboard
            pushManualUPCEntry();
        } else
        {
            //invalid UPC/ GTIN was entered
            String action;
            if(mManualScan){
                action = "Manual";
            }else{
                action = "Scan";
            }
            // Example label: "User scanned wrong barcode. Exp GTIN: 123 Act GTIN: 456 Item: 789".
            String label = "User scanned wrong barcode. Exp GTIN: "+mPickInfo.getGTIN()+ " Act GTIN: "+upc+" Item: "+mPickInfo.getItemNumber();
            mAnalytics.sendEvent(getString(R.string.analytics_work_pick_scan_category), action, label, 1L);

            pauseScanner();
            showAlertDialog(  getString(R.string.alert_picks_wrong_upc_scan_title), String.format(  getResources().getString(R.string.alert_picks_wrong_upc_scan_message  ), mPickInfo.getGTIN()  ) );

            // Set up the dismiss listener
            final DialogInterface.OnDismissListener onAlertDismiss = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Restarts the camera only when the keyboard is hidden, because the keyboard
                    // path keeps the camera paused.
                    if( mManualEntry.getVisibility() != View.VISIBLE )
                        restartScanner();
                }
            };

            mAlertDialog.setOnDismissListener(onAlertDismiss);
        }

    }

    /**
     * Updates keyboard layout
     */
    private void updateKeyboardHint() {
        // UPC Quantity
        if( mPicksQuantityMode )
        {

            mScanHeader.setText( R.string.label_picks_upc_scan_quantity );
            TextView tv =  mManualEntry.getTextEntryView();
            // Hints the expected pick quantity, which is also what a blank entry submits.
            tv.setHint("" + mPickInfo.getPickQty());
            mManualEntry.clearTextEntryView();
            mManualEntry.setLabel(getString(R.string.hint_picks_upc_scan_quantity,""));
        }

        // UPC entry
        else
        {
            mScanHeader.setText(R.string.label_picks_upc_scan_product);
            TextView tv =  mManualEntry.getTextEntryView();
            mManualEntry.clearTextEntryView();
            tv.setHint(mManualEntry.getKeyboardPrompt());

        }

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

        pauseCameraIfManualEntry();
    }

    private void pauseCameraIfManualEntry()
    {
        if(mManualEntry.getVisibility() == View.VISIBLE)
            pauseScanner();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Google Analytics
        mAnalytics.sendView("Work Pick Product Scanner");
    }

    /**
     * Handle on click events for the manual entry button.
     * @param v the clicked view
     */
    public void onClick(View v) {
        switch(v.getId()) {

            // Manual UPC Entry
            case R.id.btn_scan_show_manual_entry:
                getGoogleAnalytics().sendEvent(getString(R.string.analytics_bin_pick_category), getString(R.string.analytics_bin_pick_action), getString(R.string.analytics_bin_pick_manual_keyboard_label), null);
                pushManualUPCEntry();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mManualEntry.getVisibility() == View.VISIBLE ) {
            mManualEntry.setVisibility(View.GONE);
            mManualEntry.clearTextEntryView();

            // If the pick quantities was left open send a cancel action
            if (mPicksQuantityMode == true) {
                // "0-<item>" logs a cancelled quantity entry, mirroring the "<qty>-<item>" label
                // sent on success.
                String label = "0-" + mPickInfo.getItemNumber();
                getGoogleAnalytics().sendEvent(getString(R.string.analytics_bin_pick_category), getString(R.string.analytics_bin_pick_cancel_action), label, null);
            }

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

    @Override
    public void onEnterKeyPressed(String dataReceived) {
        if(dataReceived!=null)
        {
            // UPC Entry Mode
            // We're not already in quantity mode
            if( !mPicksQuantityMode)
            {
                mManualScan = true;
                if( dataReceived.length()> 0)
                {
                    // Typed codes have no barcode format, so "UNKNOWN" is sent as the type.
                    searchUPC(dataReceived, "UNKNOWN");
                }
            }
            // Picks Quantity
            // Submit the work pick with the entered quantity
            else  {

                // A blank entry takes the pick quantity. Non-numeric or out-of-int-range text
                // becomes 0 and is rejected. The value is accepted only when it is nonzero and at
                // most 99999.
                mWorkPickQty = 0;

                if (dataReceived.length()==0) {
                    // Sanity check if qty is blank set it to the pick qty
                    mWorkPickQty = mPickInfo.getPickQty();
                }
                else {
                    try{
                        mWorkPickQty = Integer.parseInt(dataReceived);
                    } catch(Exception e){
                        mWorkPickQty = 0;
                    }
                }

                if(mWorkPickQty!=0 && mWorkPickQty <= 99999) {

                    showProgressDialog();

                    // Submit the work pick
                    Intent workPick = new Intent(this, PicksService.class);
                    WorkPick postObject = new WorkPick();
                    postObject.setItemNumber(mPickInfo.getItemNumber());
                    postObject.setPickQty(mWorkPickQty);
                    postObject.setSgln(mSgln);

                    workPick.putExtra(PicksService.DATA_EXTRA.WORK_PICK, postObject);
                    workPick.setAction(PicksService.ACTION.WORK_PICK);
                    startService(workPick);
                }
                // Invalid quantity
                else {
                    showAlertDialog("Error", "Please enter a valid Pick Quantity");

                }

            }

        }
    }



    /**
     * Handles the WorkPick submission result. Success returns to the caller; failure shows the
     * error and keeps the quantity stage for a retry.
     */
    private class WorkPickReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse
    {
        @Override
        public void onServiceSuccess(BaseBroadcastReceiver broadcaster, Context context, Intent intent) {
            // Google Analytics
            String label = mWorkPickQty + "-" + mPickInfo.getItemNumber();
            getGoogleAnalytics().sendEvent(getString(R.string.analytics_bin_pick_category), getString(R.string.analytics_bin_pick_add_action), label, null);

            // Hide the progress dialog
            dismissProgressDialog();

            // Return to parent activity
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver broadcaster, Context context, Intent intent) {
            // Hide the progress dialog
            dismissProgressDialog();

            String action;
            if(mManualScan){
                action = "Manual";
            }else{
                action = "Scan";
            }


            // The ErrorResponse sits in a bundle under "DATA", inside the extra "DATA", the same
            // layout FetchItemDetailsReceiver reads.
            Bundle bundle = intent.getBundleExtra("DATA");
            final ErrorResponse errorResponse = bundle.getParcelable("DATA");

            String errorMessage = errorResponse.toString();


            mAnalytics.sendEvent(getString(R.string.analytics_work_pick_scan_category), action, errorMessage, null);

            //alert the user of the error
            showAlertDialog("Error", errorMessage);

            // mPicksQuantityMode is still true, so this clears the entry and restores the pick
            // quantity hint for another try.
            updateKeyboardHint();

            // Re-start the scanner unless we are in a manual entry mode
            if( mManualEntry.getVisibility() != View.VISIBLE )
                restartScanner();
        }
    }

    private class FetchItemDetailsReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {

        @Override
        public void onServiceSuccess(BaseBroadcastReceiver broadcaster, Context context, Intent intent) {
            dismissProgressDialog();
            // The product details use the same nested "DATA" bundle layout as the error responses.
            final ProductInformation productInformation = intent.getBundleExtra("DATA").getParcelable("DATA");

            // Process UPC
            processUPC( productInformation.getGTIN() );

        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver broadcaster, Context context, Intent intent) {
             // Hide progress
            dismissProgressDialog();

            // Disable the scanning for the duration of the alert
            pauseScanner();

            final Bundle bundle = intent.getBundleExtra("DATA");
            final ErrorResponse error = bundle.getParcelable("DATA");

            //alert the user of the error
            String errorMessage = error.toString();


            showAlertDialog("Error", errorMessage);

            // Set up the dismiss listener
            final DialogInterface.OnDismissListener onAlertDismiss = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // If we're getting a 401 from the cloud, force a logout
                    if(error.getStatusCode()== HttpURLConnection.HTTP_UNAUTHORIZED)
                    {
                        // Logout runs before the scanner check; the restart below still runs when
                        // the keyboard is hidden.
                        logout(CheckInRequest.CheckOutType.SERVER_401);
                    }

                    if( mManualEntry.getVisibility() != View.VISIBLE )
                        restartScanner();
                }
            };

            mAlertDialog.setOnDismissListener(onAlertDismiss);

        }

    }





}
