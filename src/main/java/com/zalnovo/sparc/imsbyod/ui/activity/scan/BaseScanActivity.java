/*
 * Runs a barcode scan screen in one of two modes: camera detection through a detector view, or a
 * hardware hand scanner read as key events. The mode comes from a stored preference, and an Intent
 * extra can override it. Subclasses supply the layout and handle the results: camera reads reach
 * handleDecode, and hand-scanner reads reach onBarcodeScanned through HandScannerUtil. onResume
 * builds and starts the camera view and the hand-scanner timer, and onPause tears both down, so
 * the camera view only exists between those two calls. Switching modes finishes the screen and
 * relaunches it with the flipped extra.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.scan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.digimarc.dis.DMSDetectorView;
import com.digimarc.dis.interfaces.DISErrorListener;
import com.digimarc.dis.interfaces.DISListener;
import com.digimarc.dms.DMSPayload;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;
import com.zalnovo.sparc.imsbyod.util.Log;

public abstract class BaseScanActivity extends BaseActionBarActivity implements HandScannerUtil.BarcodeScannedListener,
                                                                                DISListener,
                                                                                DISErrorListener {
    private static final String TAG = BaseScanActivity.class.getName();
    
    // specify the layout you want to show in here
    protected abstract void inflateLayout(Bundle savedInstanceState);
    
    /**
     * Receives a non-empty camera read and its type. Detection is already paused when this runs
     * and stays off until restartScanner is called.
     */
    public abstract void handleDecode(String result, String barcodeType);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs before any of the findViewById calls below, because those views come from the
        // layout the subclass sets here. prefs is assigned first so the subclass can use it.
        inflateLayout(savedInstanceState);
        // check if we have preferences for the camera
        boolean defaultCameraSetting = prefs.getBoolean(PREF_CAMERA_ENABLED, true);
        
        // override with Intent extra if it's included
        mCameraEnabled = getIntent().getBooleanExtra(CAMERA_ENABLED, defaultCameraSetting);
        
        // store the default from here on out
        SharedPreferences.Editor setPrefs = prefs.edit();
        // Writing the resolved value back means a one-off Intent override becomes the default for
        // later launches that carry no extra.
        setPrefs.putBoolean(PREF_CAMERA_ENABLED, mCameraEnabled);
        setPrefs.commit();
        
        ViewGroup switchMode = (ViewGroup) findViewById(R.id.frame_scanner_toggle);
        toggleCameraMode(mCameraEnabled, switchMode);
        
        scannerDisabledContainer = findViewById(R.id.frame_scanner_disabled_container);
        // The disabled panel is shown only in hand-scanner mode.
        scannerDisabledContainer.setVisibility(mCameraEnabled ? View.GONE:View.VISIBLE);
        scannerDisabledText = (TextView)findViewById(R.id.tv_scanner_disabled_camera);
        
        switchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is released before finishing. The new instance started below reads
                // the flipped extra in onCreate, so it opens in the other mode and stores that
                // mode as the new default.
                destroyCamera();
                finish();
                
                // toggling between camera and opticon scanner
                Intent myIntent = getIntent();
                
                int cat = R.string.analytics_cat_scan_toggle_mode;
                int act = 0;
                // mCameraEnabled still holds the current mode here, so false means the user is
                // switching to the camera.
                if(!mCameraEnabled) {
                    act = R.string.analytics_act_scan_toggle_camera;
                } else {
                    act = R.string.analytics_act_scan_toggle_hand;
                }
                
                int lbl = 0;
                if(!mCameraEnabled) {
                    lbl = R.string.analytics_lbl_scan_toggle_camera;
                } else {
                    lbl = R.string.analytics_lbl_scan_toggle_hand;
                }
                mAnalytics.sendEvent(cat , act, lbl);
                
                myIntent.putExtra(CAMERA_ENABLED, !mCameraEnabled);   
                startActivity(myIntent);                
            }
        });
        
        mHandScannerUtil = new HandScannerUtil(this);
    }
    
    // DISListener
    @Override
    public void OnMediaIdentified(DISListener.MediaType vtype, String payload, String title, String subtitle,
            String content) {
        
    }
    
    @Override
    public boolean OnDigimarcDetected(DMSPayload payload) {
        String barcode = payload.getBarcodeValue();
        String format = payload.getBarcodeType();
        // Detection is paused before the hand-off so that no further reads arrive while the result
        // is processed. An empty value re-enables detection straight away instead.
        pauseScanner();
        if(!TextUtils.isEmpty(barcode)) {
            handleDecode(barcode, format);
            Log.i(TAG, "Digimarc barcode: " + barcode);
        } else {
            restartScanner();
        }
        
        return false;
    }
    
    @Override
    public void onError(int statusCode) {
        Log.i(TAG, "Digimarc status Error: " + statusCode);
    }
    
    @Override
    public void onWarning(int statusCode) {
        Log.i(TAG, "Digimarc status Warning: " + statusCode);
    }
    
    /**
     * Shows exactly one of the two labels. With the camera on, the manual label is visible and the
     * optical one is hidden; with it off, the reverse.
     */
    private void toggleCameraMode(boolean isOpticalEnabled, ViewGroup container) {
        View optical = container.findViewById(R.id.txt_toggle_scanner_optical);
        View manual = container.findViewById(R.id.txt_toggle_scanner_manual);
        optical.setVisibility(isOpticalEnabled ? View.GONE:View.VISIBLE);
        manual.setVisibility(isOpticalEnabled ? View.VISIBLE:View.GONE);
    }
    
    protected boolean isHardwareKeyboardAvailable() {
        // True when the configuration reports a keyboard of any kind, which decides the hint shown
        // in the disabled-camera panel.
        return (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(mCameraEnabled) {
            // detectorView is null on the first resume and after every onPause, because
            // destroyCamera clears it, so a fresh view is built and added to the stub container
            // each time.
            if(detectorView == null) {
                ViewGroup stubDetector = (ViewGroup) findViewById(R.id.stub_detector_view);            
                detectorView = new DMSDetectorView(this, null);
                stubDetector.addView(detectorView);
            }
            String kDISScannerUN = "YOUR_DIS_USERNAME";
            String kDISScannerPA = "YOUR_DIS_PASSWORD";
            detectorView.setImageOnly(true);
            detectorView.initialize(kDISScannerUN, kDISScannerPA, BaseScanActivity.this, BaseScanActivity.this);
            detectorView.start(); // call the .start() to get camera preview started
            // Detection is switched on only after start. From then on, pauseScanner and
            // restartScanner just toggle this flag.
            detectorView.setDetectionEnabled(true);
        }
        scannerDisabledText.setText(isHardwareKeyboardAvailable() ? R.string.label_scan_hardware_scanner_available : R.string.label_scan_hardware_scanner_not_available);
        
        // The hand-scanner polling timer starts in both modes.
        mHandScannerUtil.onResume();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each key goes to the hand scanner and then to the default handling, so the event is
        // never consumed here.
        mHandScannerUtil.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mHandScannerUtil.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * Does nothing in hand-scanner mode or when no camera view exists, for example after onPause.
     */
    protected final void pauseScanner() {
        if(mCameraEnabled) {
            if(detectorView != null) {
                detectorView.setDetectionEnabled(false);
            }
        }
    }
    
    /**
     * Counterpart of pauseScanner, with the same no-op cases.
     */
    protected final void restartScanner() {
        if(mCameraEnabled) {
            if(detectorView != null) {
                detectorView.setDetectionEnabled(true);
            }
        }
    }
    
    @Override
    public void onPause() {
        if(mCameraEnabled) {
            destroyCamera();
        }
        
        // Cancels the polling timer started in onResume.
        mHandScannerUtil.onPause();
        
        super.onPause();
    }
    /**
     * Uninitializes the detector, removes it from its container and nulls the field. A second call
     * does nothing because the field is already null.
     */
    private void destroyCamera() {
        if(detectorView != null) {
            detectorView.uninitialize();
            ViewGroup stubDetector = (ViewGroup) findViewById(R.id.stub_detector_view);
            stubDetector.removeView(detectorView);
            detectorView = null;
        }
    }
    
    // used for hand scanner detection
    private HandScannerUtil mHandScannerUtil;

    
    /**
     * Both keys are prefixed with the class name so they don't clash with other keys in the same
     * Intent or preferences file.
     */
    private static final String CAMERA_ENABLED = BaseScanActivity.TAG + ".CAMERA_ENABLED";
    private static final String PREF_CAMERA_ENABLED = BaseScanActivity.TAG + ".PREF_CAMERA_ENABLED";
    private boolean mCameraEnabled = true;
    private SharedPreferences prefs;
    private DMSDetectorView detectorView;
    
    private View scannerDisabledContainer;
    private TextView scannerDisabledText;
    
    // callback from Hand scanner
    @Override
    public void onBarcodeScanned(String barcode) {
        // intended to be overriden
    }

    /**
     * Ignored unless a subclass overrides it.
     */
    @Override
    public void onError(DMSDetectorView.DISError disError, String message) {
     // intended to be overriden
        
    }
}
