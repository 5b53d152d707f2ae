/*
 * Gives fragments shared lifecycle plumbing: onCreate caches the application context and the
 * analytics instance, and subclasses then use them for local broadcast receivers, one tracked
 * progress dialog and one tracked alert dialog. Receivers added through addBroadcastReciever are
 * wrapped and kept in a list. onResume registers that list and onPause unregisters it, and onPause
 * also dismisses both dialogs. The helpers use mAppContext, so calls belong between onCreate,
 * which sets it, and onDestroy, which clears it.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zalnovo.sparc.imsbyod.ui.dialog.ProgressDialogFragment;
import com.zalnovo.sparc.imsbyod.util.Analytics;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    protected Context mAppContext = null;
    protected DialogFragment mProgressDialog = null;
    protected Dialog mAlertDialog = null;
    
    /**
     * Created in onCreate, so addBroadcastReciever and the onResume and onPause loops all need
     * onCreate to have run first.
     */
    private ArrayList<AutoRegisteredBroadcastReceiver> mRegisteredRecievers;
    protected Analytics mAnalytics;
    
    /**
     * Shared by the message-only and the titled alert builders, so the OK button just closes the
     * dialog.
     */
    private DialogInterface.OnClickListener mAlertDismiss = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mRegisteredRecievers = new ArrayList<AutoRegisteredBroadcastReceiver>();
        // getActivity is non-null here because a fragment is attached to its activity before
        // onCreate runs.
        this.mAppContext = this.getActivity().getApplicationContext();

        mAnalytics = Analytics.getInstance(mAppContext);

    }

    protected Context getApp() {
        return this.mAppContext;
    }

    @Override
    public void onDestroy() {
        // Only drops the wrappers; onPause has already unregistered them, since Android calls
        // onPause before onDestroy.
        this.mRegisteredRecievers.clear();
        this.mAppContext = null;
        super.onDestroy();
    }

    // -------------------------------------------
    // Broadcast Reciever Helper Methods
    // -------------------------------------------

    protected BroadcastReceiver registerReceiver(
            BroadcastReceiver current, BroadcastReceiver newReceiver, String actionfilter) {
        // Registers only while the caller's field is still null. Otherwise current is returned and
        // newReceiver is ignored, so writing the result back into that field keeps repeated calls
        // from registering twice.
        if (current == null) {

            current = newReceiver;
            IntentFilter filter = new IntentFilter(actionfilter);
            LocalBroadcastManager.getInstance(this.mAppContext).registerReceiver(current, filter);

        }
        return current;
    }

    protected BroadcastReceiver unregisterReciever(BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this.mAppContext).unregisterReceiver(receiver);
        }
        // Always null, so a caller can write field = unregisterReciever(field) and a later
        // registerReceiver call will register again.
        return null;
    }

    // --------------------------------------
    // Progress Dialog
    // --------------------------------------

    protected void dismissProgressDialog() {
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    protected void showProgressDialog() {
        this.showProgressDialog("", "");
    }

    protected void showProgressDialog(String message) {
        this.showProgressDialog("", message);
    }

    protected void showProgressDialog(String title, String message) {
        // Closing any earlier one first keeps mProgressDialog pointing at the only progress dialog
        // this fragment shows.
        this.dismissProgressDialog();
        this.mProgressDialog = ProgressDialogFragment.newInstance(title, message);
        this.mProgressDialog.show(
                getFragmentManager(), "SplashProgressDialog");
    }


    // -------------------------------
    // AlertDialog
    // -------------------------------

    protected void dismissAlertDialog() {
        if (this.mAlertDialog != null) {
        	this.mAlertDialog.dismiss();
            this.mAlertDialog = null;
        }
    }

    /**
     * Dismisses any current alert dialog and shows the given built dialog.
     *
     * @param dialog the dialog to show
     */
    protected void showAlertDialog(Dialog dialog) {
        this.dismissAlertDialog();

        // Stored before show so that dismissAlertDialog and onPause can close it later.
        this.mAlertDialog = dialog;
        try {
            this.mAlertDialog.show();
        } catch (Exception e) {
        }
    }

    protected void showAlertDialog(int title_id, int message_id) {
        this.showAlertDialog(getString(title_id), getString(message_id));
    }


    protected void showAlertDialog(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, this.mAlertDismiss)
                .create();
        this.showAlertDialog(dialog);
    }
    
    /**
     * Same as the titled version but without setTitle, so this alert has no title.
     */
    protected void showAlertDialog(String message) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(android.R.string.ok, this.mAlertDismiss)
                .setMessage(message)
                .create();
        this.showAlertDialog(dialog);
    }

    // -------------------------------
    // AUtomatic Broadcast Reciever Mangement
    // -------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Wrappers added before the first resume are registered here, not at the moment they are
        // added.
        for (AutoRegisteredBroadcastReceiver reciever : this.mRegisteredRecievers) {
            reciever.registerReciever();
        }
    }

    @Override
    public void onPause() {
        for (AutoRegisteredBroadcastReceiver reciever : this.mRegisteredRecievers) {
            reciever.unregisterReciever();
        }
        
        // Dialogs tracked here do not outlive a pause; a resumed fragment must show them again if
        // it needs them.
        this.dismissProgressDialog();
        this.dismissAlertDialog();

        super.onPause();
    }

    /**
     * Adding only records the wrapper, which takes effect at the next onResume. A receiver added
     * after the fragment has resumed therefore waits until the following pause and resume.
     */
    protected void addBroadcastReciever(BroadcastReceiver receiver, IntentFilter filter) {
        this.mRegisteredRecievers.add(new AutoRegisteredBroadcastReceiver(
                receiver, filter, this.mAppContext));
    }

    protected void addBroadcastReciever(BroadcastReceiver receiver, String actionFilter) {
        this.mRegisteredRecievers.add(new AutoRegisteredBroadcastReceiver(
                receiver, actionFilter, this.mAppContext));

    }
}
