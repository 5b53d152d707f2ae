/*
 * Builds the location prompt and reports which button the user chose. The analytics helper is
 * fetched in onCreate, which runs before onCreateDialog, so both button listeners find it already
 * set. Both buttons log the same category and action and differ only in label. Only the positive
 * button leaves the app, for the system location settings.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.util.Analytics;

/**
 * Asks the user to turn location on, which DSD check-in needs, and opens the system location
 * settings. As a fragment it survives rotation of the login screen.
 */
public class EnableLocServicesDialogFragment extends DialogFragment {

    private Analytics mAnalytics;

    /**
     * No arguments bundle is set, so nothing has to be restored when the fragment is recreated.
     */
    public static DialogFragment newInstance() {
        return new EnableLocServicesDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics.getInstance keeps only the application context, so holding it here does not
        // pin the activity.
        mAnalytics = Analytics.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_enable_loc_services_title);
        builder.setMessage(R.string.dialog_enable_loc_services_message);
        builder.setPositiveButton(R.string.dialog_enable_loc_services_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same events as the store locator's location prompt.
                mAnalytics.sendEvent(R.string.analytics_cat_geo_alert,
                        R.string.analytics_act_geo_loc_services_disabled, R.string.analytics_lbl_geo_okay);
                dialog.dismiss();
                // Started without asking for a result, so this fragment never learns whether
                // location was actually turned on.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same category and action as the positive button but with the cancel label, so
                // the two choices can be counted apart.
                mAnalytics.sendEvent(R.string.analytics_cat_geo_alert,
                        R.string.analytics_act_geo_loc_services_disabled, R.string.analytics_lbl_geo_cancel);
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
