package com.zalnovo.sparc.imsbyod.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zalnovo.sparc.imsbyod.ui.activity.base.AutoRegisteredBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.ui.dialog.ProgressDialogFragment;
import com.zalnovo.sparc.imsbyod.util.Analytics;

import java.util.ArrayList;

public class BaseListFragment extends ListFragment {
	/**
	 * Applications main context
	 */
	protected Context mAppContext = null;

	/**
	 * Saved reference to the Dialog object created
	 */
	protected DialogFragment mProgressDialog = null;

	/**
	 * Saved reference to the dialog object created
	 */
	protected Dialog mAlertDialog = null;

	/**
	 * list of registered broadcast receivers for the application
	 */
	private ArrayList<AutoRegisteredBroadcastReceiver> mRegisteredReceivers;

	protected Analytics mAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here and cleared in onDestroy, so addBroadcastReciever must be called between
		// those two points.
		mRegisteredReceivers = new ArrayList<AutoRegisteredBroadcastReceiver>();

		// The application context is kept instead of the activity. It is nulled in onDestroy, so
		// the register and unregister helpers must not be called after that.
		mAppContext = getActivity().getApplicationContext();
		mAnalytics = Analytics.getInstance(mAppContext);
	}

	@Override
	public void onDestroy() {
		// Clear list of registered broadcast receivers
		mRegisteredReceivers.clear();
		mAppContext = null;
		super.onDestroy();
	}

	/**
	 * Registers a broadcast receiver into the app
	 * 
	 * @param current
	 *            the current receiver for the context
	 * @param newReceiver
	 *            the new receiver to register
	 * @return if a reciever is already registered will return the current
	 *         reciever and not register.Otherwise the new receiver is returned
	 */
	protected BroadcastReceiver registerReceiver(BroadcastReceiver current,
			BroadcastReceiver newReceiver, String actionfilter) {

		// Only register when no receiver is registered yet
		if (current == null) {
			// The caller should store the result back in its field and pass that field as current.
			// Repeat calls then register nothing and return the existing receiver.
			current = newReceiver;
			IntentFilter filter = new IntentFilter(actionfilter);
			LocalBroadcastManager.getInstance(mAppContext).registerReceiver(
					current, filter);
		}

		return current;
	}

	/**
	 * Will unregister the broadcast receiver from the app
	 * 
	 * @param receiver
	 *            reciever to unregister
	 * @return returns null allowing saving code steps and cleaner coding
	 */
	protected BroadcastReceiver unregisterReciever(BroadcastReceiver receiver) {

		if (receiver != null) {
			LocalBroadcastManager.getInstance(mAppContext)
					.unregisterReceiver(receiver);
		}

		// Always null, so a caller can write field = unregisterReciever(field). A null receiver is
		// ignored.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Receivers added through addBroadcastReciever are registered on every resume and
		// unregistered in onPause, so they receive only while the fragment is resumed.
		for (AutoRegisteredBroadcastReceiver reciever : mRegisteredReceivers) {
			reciever.registerReciever();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {

		// Unregistering happens before super.onPause, the reverse of onResume.
		for (AutoRegisteredBroadcastReceiver reciever : mRegisteredReceivers) {
			reciever.unregisterReciever();
		}

		// Prevent window leaks because of an open dialog
		dismissProgressDialog();
		dismissAlertDialog();

		super.onPause();
	}

	/**
	 * Dismisses the progress dialog if one is open
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Displays a Progress Dialog without title or message
	 */
	protected void showProgressDialog() {
		// Empty strings stand in for both the title and the message.
		showProgressDialog("", "");
	}

	/**
	 * Displays a Progress Dialog with just a message
	 * 
	 * @param message
	 */
	protected void showProgressDialog(String message) {
		showProgressDialog("", message);
	}

	/**
	 * Displays a progress dialog with a title and message
	 * 
	 * @param title
	 * @param message
	 */
	protected void showProgressDialog(String title, String message) {
		// Only one progress dialog is tracked; any earlier one is dismissed before a new one is
		// created. All of them share the same fragment tag.
		dismissProgressDialog();
		mProgressDialog = ProgressDialogFragment.newInstance(title, message);
		mProgressDialog.show(getFragmentManager(), "SplashProgressDialog");
	}

	/**
	 * Dismisses the alert dialog if one is open
	 */
	protected void dismissAlertDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	/**
	 * Shows the given alert dialog
	 */
	protected void showAlertDialog(Dialog dialog) {
		dismissAlertDialog();
		mAlertDialog = dialog;
		// Any exception from show() is swallowed. mAlertDialog still holds the dialog, so a later
		// dismissAlertDialog still calls dismiss on it.
		try {
			mAlertDialog.show();
		} catch (Exception e) {
			// dont do anything
		}
	}

	protected void showAlertDialog(String title, String message) {
		showAlertDialog(new AlertDialog.Builder(this.getActivity())
				.setMessage(message).setTitle(title).create());
	}

	protected void showAlertDialog(String message) {
		showAlertDialog(new AlertDialog.Builder(this.getActivity())
				.setMessage(message).create());
	}

	protected void addBroadcastReciever(BroadcastReceiver receiver,
			IntentFilter filter) {
		// Wrapping alone does not register; registration happens at the next onResume.
		mRegisteredReceivers.add(new AutoRegisteredBroadcastReceiver(receiver,
				filter, mAppContext));
	}

	protected void addBroadcastReciever(BroadcastReceiver receiver,
			String actionFilter) {
		mRegisteredReceivers.add(new AutoRegisteredBroadcastReceiver(receiver,
				actionFilter, mAppContext));
	}
}
