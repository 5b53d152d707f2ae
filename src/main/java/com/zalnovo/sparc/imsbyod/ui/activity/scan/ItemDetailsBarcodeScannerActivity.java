/*
 * Looks up a product from a barcode read by the camera, the hand scanner or the manual keyboard,
 * by sending a fetch-item-details request to ItemsService. The receiver registered in
 * inflateLayout handles the reply. Each input path records its source in mScanMode before calling
 * searchUPC, and the receiver reads that field to choose analytics events, so it reflects the
 * latest input when the reply arrives. Success opens the item management screen. Failure shows an
 * alert whose dismissal logs out on a 401 or resumes detection. Showing the manual panel pauses
 * camera detection, and hiding it restarts detection.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.ProductInformation;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.items.ItemsService;
import com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.ItemManagmentActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.ItemManagmentFragment;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.view.ManualUPCView;
import com.zalnovo.sparc.imsbyod.ui.view.BaseKeyboardView;
import com.zalnovo.sparc.imsbyod.util.Analytics;

import java.net.HttpURLConnection;

public class ItemDetailsBarcodeScannerActivity extends BaseScanActivity implements View.OnClickListener, BaseKeyboardView.BaseKeyboardHandler {

    
    View mInfoDialog;
    View mManualUPCEntry = null;
    ManualUPCView mManualEntry = null; 


    public void inflateLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_barcode_scan);
        setTitleText(R.string.activity_label_scan_product);
        mManualUPCEntry = findViewById(R.id.btn_scan_show_manual_entry);
        mManualUPCEntry.setOnClickListener(this);
        mManualEntry = (ManualUPCView)findViewById(R.id.keyboard_item_scan_manual_entry);
        mManualEntry.setBaseKeyboardHandler(this);
        
        // The info overlay hides itself when tapped and is shown again on every resume.
        mInfoDialog = findViewById(R.id.btn_scan_info_dialog);
        mInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        BaseBroadcastReceiver receiver = new BaseBroadcastReceiver(
                new FetchItemDetailsReceiver());
        // Registered here so that replies to searchUPC requests reach FetchItemDetailsReceiver.
        addBroadcastReciever(receiver, ItemsService.ACTION.FETCH_ITEM_DETAILS);        
    }

    @Override
    public final void handleDecode(String result, String barcodeType) {
        mScanMode = ScanMode.CAMERA;
        searchUPC( result, barcodeType);
    }    
    
    @Override
    public void onBarcodeScanned(String barcode) {
        mScanMode = ScanMode.HAND;
        // Hand-scanner and manual reads carry no symbology, so the type is sent as UNKNOWN. An
        // empty read from a bare Enter is dropped by searchUPC.
        searchUPC(barcode, "UNKNOWN");
    }
        
    @Override
    public final void onEnterKeyPressed(String result) {
        mScanMode = ScanMode.MANUAL;
        searchUPC(result, "UNKNOWN");
    }   


    @Override 
    public void onStart() {
        super.onStart();
        mAnalytics.sendView("Scan Barcode");
    }

    @Override
    public void onResume() {
        // super.onResume starts camera detection, so the check below must follow it to turn
        // detection back off while the manual panel is open.
        super.onResume();
        mInfoDialog.setVisibility(View.VISIBLE);
        mManualEntry.updateKeyboardIfNeeded(this);
        mManualEntry.clearTextEntryView();
        
        pauseCameraIfManualEntry();
    }
    
    private void pauseCameraIfManualEntry() {
        if(mManualEntry.getVisibility()==View.VISIBLE) {
            pauseScanner();
        }        
    }

    @Override
    public void onPause() {
        super.onPause();
        mManualEntry.clearTextEntryView();
    } 



    @Override
    public void onClick( View v) {
        switch (v.getId()) {
        case R.id.btn_scan_show_manual_entry:
            pushManualUPCEntry();
            break;
        default:
            break;
        }
    }

    private void pushManualUPCEntry() {
        pauseScanner();
        mManualEntry.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true for every item, ignoring the superclass result. The scan item only acts while
     * the manual panel is open: it hides the panel and resumes detection.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {           
            case R.id.menu_scan:
                if(mManualEntry.getVisibility()==View.VISIBLE) {
                    mManualEntry.setVisibility(View.GONE);
                    restartScanner();                    
                }
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    } 

    @Override
    public void onBackPressed(){
        // Back first closes an open manual panel and resumes detection. Only when the panel is
        // hidden does it leave the screen.
        if(mManualEntry.getVisibility()==View.VISIBLE) {
            mManualEntry.setVisibility(View.GONE);
            mManualEntry.clearTextEntryView();

            restartScanner();
        } else {
            super.onBackPressed();
        }
    } 

    private void searchUPC(String result, String barcodeType) {
        // Null or empty input is ignored. Otherwise any open progress dialog is dismissed before a
        // new one is shown, so repeated scans leave only one on screen.
        if ((result != null) && (result.length() > 0)) {
            dismissProgressDialog();
            showProgressDialog(false);
            Intent searchItemDetails = new Intent(this, ItemsService.class);
            searchItemDetails.putExtra(ItemsService.DATA_EXTRA.UPC, result);
            searchItemDetails.putExtra(ItemsService.DATA_EXTRA.BARCODE_TYPE, barcodeType);
            searchItemDetails.setAction(ItemsService.ACTION.FETCH_ITEM_DETAILS);            
            startService(searchItemDetails);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {     
        return super.onCreateOptionsMenu(menu);
    }
    
    private class FetchItemDetailsReceiver implements
            BaseBroadcastReceiver.BaseBroadcastReceiverResponse {
        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver,
                Context context, Intent intent) {
            dismissProgressDialog();
            mManualEntry.clearTextEntryView();
            ProductInformation info = intent
                    .getBundleExtra("DATA")
                    .getParcelable("DATA");

            String itemNumber = info.getItemNumber();
            // A null item number is sent as an empty analytics label.
            if(itemNumber==null) {
                itemNumber = "";
            }
            
            int category = R.string.analytics_scan_category;
            int action = 0;
            int camera_vs_hand = 0;
            // Camera and hand reads send a barcode event plus a second event naming the source.
            // Manual entry sends only the manual event, since camera_vs_hand stays 0. For example,
            // HAND yields two events and MANUAL yields one.
            switch(mScanMode) {
                case CAMERA:
                    action = R.string.analytics_scan_barcode_action;
                    camera_vs_hand = R.string.analytics_act_scan_camera;
                    break;
                case HAND:
                    action = R.string.analytics_scan_barcode_action;
                    camera_vs_hand = R.string.analytics_act_scan_hand;
                    break;
                case MANUAL:
                    action = R.string.analytics_scan_manual_action;
                    break;
                default:
                    break;
                        
            }
            
            getGoogleAnalytics().sendEvent(category, action, itemNumber, 1l);
            
            if(camera_vs_hand!=0) {
                getGoogleAnalytics().sendEvent(category, camera_vs_hand, R.string.analytics_lbl_scan_success);
            }
            // Detection is not restarted on success; opening the next screen triggers onPause,
            // which releases the camera.
            mManualEntry.setVisibility(View.GONE);
            navigateToItemDetails(info);            
        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver,
                Context context, Intent intent) {
            dismissProgressDialog();
            final ErrorResponse error = intent.getBundleExtra(
                    "DATA").getParcelable(
                    "DATA");

            String errorMessage = error.toString();
            
            showAlertDialog("Error", errorMessage);
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Detection resumes only when the manual panel is closed, so the panel and an
                    // active camera are never on screen together.
                    if (error.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                        logout(CheckInRequest.CheckOutType.SERVER_401);
                    if(mManualEntry.getVisibility()!=View.VISIBLE) {
                        restartScanner();
                    }
                }
            });
            Integer jsonCode = error.getJsonCode();
            String analyticsMsg = "";
            // The error text goes into the analytics label only when the response carried a JSON
            // code. Otherwise an empty message is passed to the label builder.
            if(jsonCode != null) {
                analyticsMsg = errorMessage;
            }

            String errorFormat = Analytics.getInstance(ItemDetailsBarcodeScannerActivity.this.getApplicationContext())
                    .getResponseErrorLabel(error.getStatusCode(), analyticsMsg);
            
            
            int category = R.string.analytics_scan_category;
            int action = 0;
            int camera_vs_hand = 0;
            switch(mScanMode) {
                case CAMERA:
                    action = R.string.analytics_scan_barcode_action;
                    camera_vs_hand = R.string.analytics_act_scan_camera;
                    break;
                case HAND:
                    action = R.string.analytics_scan_barcode_action;
                    camera_vs_hand = R.string.analytics_act_scan_hand;
                    break;
                case MANUAL:
                    action = R.string.analytics_scan_manual_action;
                    break;
                default:
                    break;
                        
            }
            
            // Uses the same event selection as the success path, with the built error label in
            // place of the item number and an error label on the source event.
            getGoogleAnalytics().sendEvent(category, action, errorFormat, 1l);
            
            if(camera_vs_hand!=0) {
                getGoogleAnalytics().sendEvent(category, camera_vs_hand, R.string.analytics_lbl_scan_error);
            }
        }

    }
    
    private void navigateToItemDetails(ProductInformation info) {
        Intent toItemDetails = new Intent(this, ItemManagmentActivity.class);
        toItemDetails.putExtra(ItemManagmentFragment.KEY_ARGS_PRODUCT_INFO, info);
        // REORDER_TO_FRONT brings an existing item management instance forward instead of stacking
        // a new one.
        toItemDetails.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(toItemDetails);
    }   
    /**
     * Stays CAMERA until an input path sets it.
     */
    private ScanMode mScanMode = ScanMode.CAMERA;
    
    private enum ScanMode {
        MANUAL, CAMERA, HAND
    }

}
