/*
 * Base for screens with a custom action bar: a clickable title that opens a navigation dropdown,
 * an alerts icon with a count badge, and a scan entry. onCreate adds an alert receiver to the
 * inherited receiver collection, so each alert broadcast refreshes the badge; the badge is also
 * refreshed on resume and once the menu is built. The title view is made on the first
 * setTitleText, and the dropdown's titles and actions are then built as parallel lists, so entry i
 * runs action i. mCurrentTab, set by subclasses, marks the checked entry.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.base;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseIntentService;
import com.zalnovo.sparc.imsbyod.domain.session.AlertsSingleton;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.ui.activity.alerts.AlertsActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.info.InfoActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.ItemManagmentActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.picks.PicksActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.ItemDetailsBarcodeScannerActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class BaseActionBarActivity extends BaseActivity implements View.OnClickListener {
  private TextView mCustomTitleText = null;
  private ActionBar mActionBar = null;
  private View mAlertActionView = null;
  /**
   * -1 means no tab; any value of 0 or more is shown checked when the dropdown opens.
   */
  private int mCurrentTab = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Added to the inherited collection, which BaseActivity notifies on resume and pause.
    this.addBroadcastReciever(new AlertReceiver(), BaseIntentService.ACTION.ON_ALERT);

    mActionBar = this.getActionBar();
    if (mActionBar != null) {
      // Hides the built-in title and enables the custom view slot that setTitleText fills.
      mActionBar.setDisplayShowTitleEnabled(false);
      mActionBar.setDisplayShowCustomEnabled(true);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    updateAlertCount();
  }

  protected void setTitleText(int string_id) {
    setTitleText(getString(string_id));
  }

  protected void setSelectedTab(int index) {
    mCurrentTab = index;
  }

  protected void setTitleText(String title) {
    // The custom view and its listener are set up only once; later calls only change the text. The
    // TitleClickListener is built here, so the navigation entries reflect the login session at the
    // first title set.
    if (mCustomTitleText == null) {
      this.getActionBar().setCustomView(R.layout.actionbar_title_header);
      mCustomTitleText = (TextView) this.getActionBar().getCustomView();
      mCustomTitleText.setOnClickListener(new TitleClickListener());
    }
    mCustomTitleText.setText(title);
  }

  public void postSetTitleText(final int string_id) {
    postSetTitleText(getString(string_id));

  }

  protected void postSetTitleText(final String title) {
    // The Handler is bound to the calling thread's looper, so the title is set after the current
    // callback, such as onCreate, returns.
    Handler hand = new Handler();
    hand.post(new Runnable() {
      public void run() {
        setTitleText(title);
      }
    });
  }

  public int getFragmentContainerId() {
    return R.id.frame_base_fragment_container;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu, menu);
    final MenuItem actionIcon = menu.findItem(R.id.menu_alerts);
    // mAlertActionView stays null until the menu exists, so updateAlertCount does nothing before
    // then; the call below fills the badge once it does.
    mAlertActionView = actionIcon.getActionView();
    // The custom action view takes the clicks itself, so they are forwarded to
    // onOptionsItemSelected by hand.
    mAlertActionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onOptionsItemSelected(actionIcon);
      }
    });
    updateAlertCount();
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_alerts:
      startTabActivity(AlertsActivity.class);
      return true;
    case R.id.menu_scan:
      startTabActivity(ItemDetailsBarcodeScannerActivity.class);
      return true;
    }
    // Every item, including unknown ones, is reported as handled.
    return true;
  }

  @Override
  public void onClick(View view) {
  }

  public void startTabActivity(Class<?> toClass) {
    Intent intent = new Intent(this, toClass);
    // Brings an existing instance of the target to the top instead of stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
  }

  protected void updateAlertCount() {
    if (mAlertActionView != null) {
      TextView txtAlertCount = (TextView) mAlertActionView.findViewById(R.id.txt_action_alert_count);
      ImageView imgAlertIcon = (ImageView) mAlertActionView.findViewById(R.id.img_action_alert);
      int alertCount = AlertsSingleton.getInstance().getAlertsListCount();
      // With 0 alerts the icon is dimmed and the badge hidden; with 3 the icon is at full alpha
      // and the badge shows "3".
      if (alertCount == 0) {
        // dim the icon and hide the counter when there are no alerts
        imgAlertIcon.setAlpha(0.66f);
        txtAlertCount.setVisibility(View.GONE);
        txtAlertCount.setText("0");
      } else {
        imgAlertIcon.setAlpha(1f);
        txtAlertCount.setVisibility(View.VISIBLE);
        txtAlertCount.setText("" + alertCount);
      }
    }
  }

  private class TitleClickListener implements View.OnClickListener {
    ArrayList<Hashtable<String, String>> navList = new ArrayList<Hashtable<String, String>>();
    List<Runnable> mActionList = new ArrayList<Runnable>();

    private String[] mActivityTitles = new String[] { "Keep It Stocked", "Bin Pick List", "More" };
    /**
     * This array must match mActivityTitles in length and order.
     */
    private final Class<?>[] mActivityClasses = { ItemManagmentActivity.class, PicksActivity.class,
        InfoActivity.class };

    public TitleClickListener() {
      // Walks mActivityTitles and indexes mActivityClasses with the same i, so navList and
      // mActionList stay aligned.
      for (int i = 0; i < mActivityTitles.length; i++) {
        navList.add(makeNavEntry(mActivityTitles[i]));
        mActionList.add(startTabActivityAction(mActivityClasses[i]));
      }

      LoginSessionSingleton session = LoginSessionSingleton.getInstance(getApplicationContext());
      DSDCheckInUtility dsd = IMSBYODAppliction.getInstance().getDSDCheckInUtility();

      // Check Out is added only for a DSD user whose check-in state is not READ_ONLY, and always
      // as the last entry, index 3.
      if (session.isDSDUser() && dsd.getState() != DSDCheckInUtility.CheckInState.READ_ONLY) {
        navList.add(makeNavEntry("Check Out"));
        mActionList.add(logoutAction());
      }
    }

    /**
     * Wraps the outer startTabActivity in a Runnable.
     */
    private Runnable startTabActivityAction(final Class<?> c) {
      return new Runnable() {
        @Override
        public void run() {
          BaseActionBarActivity.this.startTabActivity(c);
        }
      };
    }

    private Runnable logoutAction() {
      return new Runnable() {

        @Override
        public void run() {
          BaseActionBarActivity.this.logout(CheckInRequest.CheckOutType.MANUAL);
        }

      };
    }

    private Hashtable<String, String> makeNavEntry(String title) {
      Hashtable<String, String> result = new Hashtable<String, String>();
      result.put("title", title);
      return result;
    }

    @Override
    public void onClick(View view) {
      // A new popup and adapter are built on each title click.
      ListPopupWindow popup = new ListPopupWindow(BaseActionBarActivity.this);
      popup.setAnchorView(view); // set anchor View
      // Shifting by the anchor's left edge and using its right edge as width spans the popup from
      // the parent's left edge to the title's right edge; with left 40 and right 200, offset is
      // -40 and width 200.
      popup.setHorizontalOffset(-view.getLeft()); // set offset to move congruent to anchor
      popup.setWidth(view.getRight()); // set width same as anchor
      popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.panel_bg_navigation_popup));
      popup.setModal(true);
      popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // wrap content height

      String[] mapIds = { "title", "count" };
      int[] layoutIds = { R.id.activity_name, R.id.alert_count };

      // Populate the list from navList.
      SimpleAdapter listAdapter = new SimpleAdapter(BaseActionBarActivity.this, navList,
          R.layout.actionbar_navigation_dropdown, mapIds, layoutIds) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          View view = super.getView(position, convertView, parent);
          // alert counts are not shown in the navigation list
          view.findViewById(R.id.alert_count).setVisibility(View.GONE);

          return view;
        }
      };

      popup.setAdapter(listAdapter); // pass the Adapter that populates the listview.
      popup.setOnItemClickListener(new NavigationPopupMenuClickListener(popup)); // Set ItemClick of the listview
      popup.show(); // show the list view as dropdown

      // getListView returns a list only once the popup is showing, so the choice setup comes after
      // show.
      popup.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      if (mCurrentTab >= 0) {
        popup.getListView().setItemChecked(mCurrentTab, true);
      }

    }

    private class NavigationPopupMenuClickListener implements AdapterView.OnItemClickListener {
      ListPopupWindow mPopup = null;

      public NavigationPopupMenuClickListener(ListPopupWindow window) {
        mPopup = window;
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is dismissed before the action runs, because the action may start another
        // activity or log out and finish this one.
        mPopup.dismiss();
        // position indexes mActionList, which holds one action per entry in navList.
        mActionList.get(position).run();
      }
    }

  }

  private class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Runs on each ON_ALERT broadcast while the collection has the receiver registered.
      updateAlertCount();
    }
  }
}
