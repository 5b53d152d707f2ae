/*
 * Shows a check-in prompt for a store and reports the user's choice by local broadcast instead of
 * a direct callback. A static check compares the last best known location with the store through
 * the app's DSD check-in utility. Each of the dialog's two buttons dismisses it and broadcasts a
 * button code. Subclasses of CheckInDialogReciever, registered for the same action, turn that code
 * into onViewOnlySelected or onCheckInSelected.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.util.AutoRegisteredReceiverCollection;

public class CheckInDialogFragment extends DialogFragment {

    /**
     * The action and extra key are private, so only this class's dialog and its receiver share
     * them.
     */
    private static final String EXTRA_BUTTON_SELECTED = "CheckInDialogFragment.EXTRA_BUTTON_SELECTED";
    private static final String ACTION_CHECK_IN_DIALOG = "CheckInDialogFragment.CHECK_IN_DIALOG_ACTION_FILTER";
    private static final int BTN_CHECK_IN = 1;
    private static final int BTN_VIEW_ONLY = 0;
    private StoreLocation mStore;
    private Context mAppContext;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Returns the utility's proximityCheck result for its last best known location against the
     * given store.
     */
    public static boolean verifyCheckInRequirement(final Context context, final StoreLocation store) {
        DSDCheckInUtility geo = IMSBYODAppliction.getInstance().getDSDCheckInUtility();
        return geo.proximityCheck(geo.getLastBestKnownLocation(), store);
    }

    public static CheckInDialogFragment newInstance(StoreLocation loc) {
        Bundle args = new Bundle();
        args.putParcelable("STORE", loc);
        CheckInDialogFragment fragment = new CheckInDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStore = getArguments().getParcelable("STORE");
        mAppContext = getActivity().getApplicationContext();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mAppContext);
    }

    /**
     * The intent is sent through LocalBroadcastManager, so only receivers registered in this
     * process for ACTION_CHECK_IN_DIALOG get it.
     */
    private void broadcastButtonPress(final int button) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHECK_IN_DIALOG);
        intent.putExtra(EXTRA_BUTTON_SELECTED, button);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_dsd_checkin, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dsd_checkin_title);
        // The message format string takes the store number as its argument.
        tvTitle.setText(String.format(getActivity().getString(R.string.dsd_checking_dialog_msg), mStore.getStoreNumber()));

        Button btnView = (Button) view.findViewById(R.id.btn_dsd_checkin_view);
        Button btnContinue = (Button) view.findViewById(R.id.btn_dsd_checkin_continue);

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the broadcast, so a receiver acting on the choice
                // finds it already closing.
                dismiss();
                broadcastButtonPress(BTN_VIEW_ONLY);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                broadcastButtonPress(BTN_CHECK_IN);
            }
        });

        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    public static abstract class CheckInDialogReciever extends BroadcastReceiver {
        /**
         * Registers itself with the given collection for this dialog's action as soon as it is
         * constructed.
         */
        public CheckInDialogReciever(AutoRegisteredReceiverCollection receiverCollection) {
            receiverCollection.addBroadcastReciever(this, ACTION_CHECK_IN_DIALOG);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which equals BTN_VIEW_ONLY, so it is handled as view
            // only. Any other unknown code is ignored.
            int button = intent.getIntExtra(EXTRA_BUTTON_SELECTED, 0);
            switch (button) {
                case BTN_VIEW_ONLY:
                    onViewOnlySelected();
                    break;

                case BTN_CHECK_IN:
                    onCheckInSelected();
                    break;
            }
        }

        public abstract void onCheckInSelected();

        public abstract void onViewOnlySelected();
    }
}
