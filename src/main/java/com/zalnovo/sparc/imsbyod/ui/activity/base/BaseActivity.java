/*
 * Common base for activities: builds a collection of local broadcast receivers, an analytics
 * handle and crash reporting, and manages at most one progress dialog and one alert dialog.
 * onResume tells the receiver collection to resume, checks the login session, logging out to the
 * splash screen if it expired, then registers crash reporting. onPause tells the collection to
 * pause and dismisses both dialogs; onDestroy clears the collection. Each show method first
 * dismisses the dialog of its own kind, so a new dialog replaces the old one.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.SplashActivity;
import com.zalnovo.sparc.imsbyod.ui.dialog.ProgressDialogFragment;
import com.zalnovo.sparc.imsbyod.util.Analytics;
import com.zalnovo.sparc.imsbyod.util.AutoRegisteredReceiverCollection;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public abstract class BaseActivity extends Activity {
  protected AutoRegisteredReceiverCollection mRegisteredRecievers = null;
  protected Analytics mAnalytics = null;

  private Context mAppContext = null;
  protected DialogFragment mProgressDialog = null;
  protected Dialog mAlertDialog = null;

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Made here so subclasses can add receivers in their onCreate after calling super.
    mRegisteredRecievers = new AutoRegisteredReceiverCollection(getApplicationContext());
    mAppContext = getApplicationContext();

    mAnalytics = Analytics.getInstance(mAppContext);

  }

  /**
   * Subclasses return false to keep an expired session from logging them out.
   */
  protected boolean canTriggerSessionTimeout() {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  public void onResume() {

    mRegisteredRecievers.onResume();

    super.onResume();
    sessionCheck();
    checkForCrashes();
  }

  public void sessionCheck() {
    // Logout needs both an expired session and a screen that allows the timeout.
    if (LoginSessionSingleton.getInstance(getApplicationContext()).hasExpired() && canTriggerSessionTimeout()) {
      logout(CheckInRequest.CheckOutType.EXPIRED);
    }
  }

  public void logout(CheckInRequest.CheckOutType reason) {
    LoginSessionSingleton.getInstance(getApplicationContext()).logout(reason);
    Intent restartIntent = new Intent(this, SplashActivity.class);
    // NEW_TASK with CLEAR_TASK starts the splash screen as the root of a fresh task, dropping the
    // back stack; finish ends this activity too.
    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(restartIntent);
    finish();
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onPause()
   */
  @Override
  public void onPause() {
    mRegisteredRecievers.onPause();
    // Dialogs are dismissed on pause, so none stays open across a pause.
    dismissProgressDialog();
    dismissAlertDialog();

    super.onPause();
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onDestroy()
   */
  @Override
  public void onDestroy() {
    this.mRegisteredRecievers.clear();
    // After this the registerReceiver and unregisterReciever helpers have no context to use and
    // must not be called.
    this.mAppContext = null;
    super.onDestroy();
  }

  // Registers HockeyApp crash reporting with the id from the string resources
  private void checkForCrashes() {
    String hockeyAppId = getString(R.string.hockeyapp_id);
    CrashManager.register(this, hockeyAppId, new CrashManagerListener() {
      @Override
      public boolean shouldAutoUploadCrashes() {
        return true;
      }
    });
  }

  protected final Analytics getGoogleAnalytics() {
    return mAnalytics;
  }

  protected void dismissProgressDialog() {
    if (mProgressDialog != null) {
      // dismissAllowingStateLoss lets the dialog close even after the activity's state was saved,
      // where a plain dismiss would throw.
      mProgressDialog.dismissAllowingStateLoss();
      mProgressDialog = null;
    }
  }

  protected void dismissAlertDialog() {
    if (this.mAlertDialog != null) {
      mAlertDialog.dismiss();
      mAlertDialog = null;
    }
  }

  /**
   * One shared listener closes the dialog for every OK button.
   */
  private DialogInterface.OnClickListener mAlertDismiss = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
  };

  protected void showAlertDialog(String title, String message) {
    View vTitle = getLayoutInflater().inflate(R.layout.alertdialog_custom_title, null);
    TextView tvTitle = (TextView) vTitle.findViewById(R.id.custom_title);
    tvTitle.setText(title);

    View vMessage = getLayoutInflater().inflate(R.layout.alertdialog_custom_message, null);
    TextView tvMessage = (TextView) vMessage.findViewById(R.id.custom_message);
    tvMessage.setText(message);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(vMessage);
    builder.setCustomTitle(vTitle);
    // Add the button
    builder.setPositiveButton(android.R.string.ok, mAlertDismiss);
    showAlertDialog(builder.create());
  }

  protected void showAlertDialog(Dialog dialog) {
    dismissAlertDialog();
    // The field is kept even if show fails below, so a later dismissAlertDialog still calls
    // dismiss on it.
    mAlertDialog = dialog;
    try {
      mAlertDialog.show();
    } catch (Exception e) {
      // failures to show the dialog are ignored
    }
  }

  protected void showAlertDialog(int stringResourceId) {
    showAlertDialog(getString(stringResourceId));
  }

  protected void showAlertDialog(String message) {
    // Use custom view for the message text
    View view = getLayoutInflater().inflate(R.layout.alertdialog_custom_message, null);
    TextView text = (TextView) view.findViewById(R.id.custom_message);
    text.setText(message);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(view);
    // Add the button
    builder.setPositiveButton(android.R.string.ok, mAlertDismiss);
    showAlertDialog(builder.create());

  }

  protected void showProgressDialog(boolean cancelable) {
    showProgressDialog(cancelable, "", "");
  }

  protected void showProgressDialog() {
    showProgressDialog("", "");
  }

  protected void showProgressDialog(String message) {
    showProgressDialog("", message);
  }

  protected void showProgressDialog(String title, String message) {
    showProgressDialog(true, title, message);
  }

  /**
   * The shorter overloads default to cancelable true and an empty title and message.
   */
  protected void showProgressDialog(boolean cancelable, String title, String message) {
    dismissProgressDialog();
    mProgressDialog = ProgressDialogFragment.newInstance(title,
        TextUtils.isEmpty(message) ? getResources().getString(R.string.dialog_generic_message) : message);
    mProgressDialog.setCancelable(cancelable);
    mProgressDialog.show(getFragmentManager(), "SplashProgressDialog");
  }

  protected BroadcastReceiver registerReceiver(BroadcastReceiver current, BroadcastReceiver newReceiver, String actionfilter) {
    // If current is already set it is returned unchanged; otherwise newReceiver is registered and
    // returned. Callers store the result, so repeated calls register only once.
    if (current == null) {
      current = newReceiver;
      IntentFilter filter = new IntentFilter(actionfilter);
      LocalBroadcastManager.getInstance(mAppContext).registerReceiver(current, filter);
    }
    return current;
  }

  protected BroadcastReceiver unregisterReciever(BroadcastReceiver receiver) {
    if (receiver != null) {
      LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(receiver);
    }
    // Always returns null, so callers can write field = unregisterReciever(field) to clear their
    // reference.
    return null;
  }

  protected void addBroadcastReciever(BroadcastReceiver receiver, IntentFilter filter) {
    mRegisteredRecievers.addBroadcastReciever(receiver, filter);
  }

  protected void addBroadcastReciever(BroadcastReceiver receiver, String actionFilter) {
    mRegisteredRecievers.addBroadcastReciever(receiver, actionFilter);
  }

}
