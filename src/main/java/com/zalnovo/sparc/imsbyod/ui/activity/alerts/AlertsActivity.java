/*
 * Shows the shared alert list in an expandable list, with a label giving the alert count and a
 * button that dismisses every alert. Each rebuild makes a fresh adapter from the singleton's
 * current list and registers this activity as its removal callback. A dismiss tap on one row
 * therefore comes back to onRemoveAlert, which removes that entry, persists the list and rebuilds.
 * The list is rebuilt on every start and after every removal, and the action bar badge is
 * refreshed with it.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.alerts;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.session.AlertsSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.alerts.adapter.AlertsExpandableListAdapter;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;

public class AlertsActivity extends BaseActionBarActivity implements AlertsExpandableListAdapter.RemoveAlertListener {
  private ExpandableListView mAlertsList = null;
  private AlertsSingleton mAlerts = null;
  private TextView mAlertsAvailable = null;
  private View mBtnDismissAll = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_alerts);
    postSetTitleText(R.string.activity_label_alerts);
    // initViews must run after setContentView, because it looks up the list inside the inflated
    // layout.
    initViews();

    mAlerts = AlertsSingleton.getInstance();
    mAlertsAvailable = (TextView) findViewById(R.id.label_alert_available);
    mBtnDismissAll = findViewById(R.id.btn_alert_dismiss_all);
    // The button's clicks reach onClick, which the base class declares through
    // View.OnClickListener.
    mBtnDismissAll.setOnClickListener(this);
  }

  /**
   * A new adapter is built each time instead of notifying the old one, so group indexes always
   * match positions in the current list. With an empty list the label gets count 0 and dismiss-all
   * is disabled.
   */
  private void updateAlertList() {
    final AlertsExpandableListAdapter alertsAdapter = new AlertsExpandableListAdapter(this, mAlerts.getAlertsList());
    alertsAdapter.setRemoveAlertListener(this);
    String available = getResources().getString(R.string.label_alert_you_have, mAlerts.getAlertsListCount());
    mAlertsAvailable.setText(available);
    mAlertsList.setAdapter(alertsAdapter);
    if (mAlerts.getAlertsListCount() > 0) {
      mBtnDismissAll.setEnabled(true);
    } else {
      mBtnDismissAll.setEnabled(false);
    }
    updateAlertCount();
  }

  @Override
  public void onStart() {
    super.onStart();
    mAnalytics.sendView("Alerts Home");
    // Rebuilding on every start picks up alerts that changed while this screen was in the
    // background.
    updateAlertList();
  }

  private void initViews() {
    mAlertsList = (ExpandableListView) findViewById(R.id.alerts_listview);
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    if (view == mBtnDismissAll) {
      mAlerts.clearAlertsList(getApplicationContext());
      // Rebuilding after the clear sets the label to zero and disables the button.
      updateAlertList();
      // log the dismissal to analytics
      mAnalytics.sendEvent("Alert", "ACK", "Dismiss All", Long.valueOf(0));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onRemoveAlert(int position) {
    // The title is read before the removal; afterwards position would point at the next alert, or
    // past the end.
    mAnalytics.sendEvent("Alert", "ACK", mAlerts.getAlertsList().get(position).getTitle(), Long.valueOf(0));

    mAlerts.getAlertsList().remove(position);
    // The changed list is saved before the view is rebuilt from it.
    mAlerts.persist(getApplicationContext());
    updateAlertList();
  }
}
