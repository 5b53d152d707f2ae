/*
 * Shows the welcome dashboard with a greeting for the logged-in user, a store header and a scan
 * button. onCreate reads the KEY_LAUNCH extra into showDialogs. When that flag is true, onStart
 * runs the user notification check once and then clears the flag. Each onResume may show the DSD
 * reminder dialog, based on flags in the shared login session and on the check-in utility's state.
 * Clicks on the scan view go through this class's onClick, which first passes them to the base
 * activity.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.welcome;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.login.AppNotificationDialogBuilder;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.ItemDetailsBarcodeScannerActivity;

public class WelcomeActivity extends BaseActionBarActivity implements View.OnClickListener {

    private static final String TAG = WelcomeActivity.class.getName();

    /**
     * The class-name prefix keeps the extra key distinct from other extras; SplashActivity sets it
     * to true.
     */
    public static final String KEY_LAUNCH = TAG + ".KEY_LAUNCH";

    private View btnScan;

    private TextView mStoreHeader;

    private View mInfoDialog;

    private boolean showDialogs = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        setTitleText(R.string.activity_label_welcome);

        btnScan = findViewById(R.id.btn_scan);
        btnScan.setOnClickListener(this);

        String userMsg = getString(R.string.label_welcome_header);
        String name = LoginSessionSingleton.getInstance(getApplicationContext()).getUserName();
        TextView welcomeMessage = (TextView) findViewById(R.id.txt_welcome_user);
        // The user name fills the first placeholder in the header string resource.
        welcomeMessage.setText(String.format(userMsg, name));

        mStoreHeader = (TextView) findViewById(R.id.txt_welcome_user_club);
        mInfoDialog = findViewById(R.id.btn_welcome_info_dialog);
        mInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE hides the info view but keeps its space in the layout.
                v.setVisibility(View.INVISIBLE);
            }
        });

        // Defaults to false, so an intent without the extra skips the notification check. A
        // recreated activity reads the same intent again here.
        showDialogs = getIntent().getBooleanExtra(KEY_LAUNCH, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoginSessionSingleton loginSession = LoginSessionSingleton.getInstance(getApplicationContext());
        mAnalytics.sendView("Welcome Dashboard");
        // Without a store, the header keeps the visibility set in the layout.
        if (loginSession.getStore() != null) {
            mStoreHeader.setText(String.format(getString(R.string.label_welcome_store), loginSession.getStoreNumber()));
            mStoreHeader.setVisibility(View.VISIBLE);
        }

        if (showDialogs) {
            AppNotificationDialogBuilder dialogBuilder = new AppNotificationDialogBuilder(this, mAnalytics);
            dialogBuilder.checkUserNotification();
            // Clearing the flag stops later onStart calls from running the check again, for
            // example when the user returns from another screen.
            showDialogs = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginSessionSingleton loginSession = LoginSessionSingleton.getInstance(getApplicationContext());

        DSDCheckInUtility checkInUtil = IMSBYODAppliction.getInstance().getDSDCheckInUtility();
        // All four conditions are checked on every resume. The dialog keeps appearing until "Don't
        // Show Again" clears the flag or the viewed flag is set, and a READ_ONLY check-in state
        // always suppresses it.
        if (loginSession.isDSDUser()
                && loginSession.shouldShowInformationDialog()
                && !loginSession.hasViewedDSDInformationDialog()
                && checkInUtil.getState() != DSDCheckInUtility.CheckInState.READ_ONLY) {
            DialogFragment newFragment = DSDWelcomeDialogFragment.newInstance();
            newFragment.show(getFragmentManager(), "dsd_user_prompt");
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the scan button then opens the barcode
        // scanner as a tab activity.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_scan:
                super.startTabActivity(ItemDetailsBarcodeScannerActivity.class);
                break;

            default:
                break;
        }
    }
}
