/*
 * Turns a list of alerts into the group and child data that SimpleExpandableListAdapter binds.
 * Each alert becomes one group row showing type, date and title, with exactly one child row
 * showing type, date and description. One key array and one view-id array, matched by index, serve
 * both row layouts. getGroupView adds a dismiss button to each group that reports the group
 * position to a registered listener, and swaps the expand arrow icon.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.alerts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.session.alert.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertsExpandableListAdapter extends SimpleExpandableListAdapter {
  /**
   * Paired by index with arrayIdName: "type" fills tv_alert_type, "date" fills tv_alert_date and
   * "item" fills tv_alert_item, so both arrays must keep the same length and order.
   */
  private final static String[] arrayItemName = new String[] { "type", "date", "item" };
  private final static int[] arrayIdName = new int[] { R.id.tv_alert_type, R.id.tv_alert_date, R.id.tv_alert_item };
  private RemoveAlertListener mListener = null;

  public AlertsExpandableListAdapter(Context context, List<Alert> alerts) {
    // The builders run before super, so the row data is fixed at construction and a changed alert
    // list needs a new adapter. Group i and child list i both come from alert i.
    super(context, buildGroupData(alerts), R.layout.listitem_alerts_group_row, arrayItemName, arrayIdName,
        buildChildData(alerts), R.layout.listitem_alerts_detail_row, arrayItemName,
        arrayIdName);
  }

  private static List<Map<String, String>> buildGroupData(List<Alert> alerts) {
    List<Map<String, String>> parentItems = new ArrayList<Map<String, String>>();
    for (Alert alert : alerts) {
      parentItems.add(createParentListItem(alert));
    }
    return parentItems;
  }

  private static List<List<Map<String, String>>> buildChildData(List<Alert> alerts) {
    List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
    for (Alert alert : alerts) {
      childData.add(createChildListItem(alert));
    }
    return childData;
  }

  /**
   * Called when a group's dismiss button is tapped; position is the group index, which equals the
   * alert's index in the list given to the constructor.
   */
  public interface RemoveAlertListener {
    public void onRemoveAlert(int position);
  }

  public void setRemoveAlertListener(RemoveAlertListener listener) {
    mListener = listener;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    // Row views can be recycled through convertView, so the click listener is set again on every
    // call to bind the current groupPosition, not one from an earlier row.
    View response = super.getGroupView(groupPosition, isExpanded, convertView, parent);
    final int position = groupPosition;
    response.findViewById(R.id.btn_alert_group_dismiss).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no listener set, dismiss taps do nothing.
        if (mListener != null) {
          mListener.onRemoveAlert(position);
        }
      }
    });

    ImageView groupIndicator = (ImageView) response.findViewById(R.id.img_item_details_group_indicator);
    groupIndicator.setImageResource((isExpanded) ? R.drawable.ic_blue_up_arrow : R.drawable.ic_blue_down_arrow);
    return response;
  }

  private static Map<String, String> createParentListItem(Alert alert) {
    // headers
    Map<String, String> hash = new HashMap<String, String>();
    hash.put("date", alert.getDate());
    hash.put("type", alert.getType());
    hash.put("item", alert.getTitle());
    return hash;
  }

  private static List<Map<String, String>> createChildListItem(Alert alert) {
    Map<String, String> hash = new HashMap<String, String>();
    // items
    hash.put("date", alert.getDate());
    hash.put("type", alert.getType());
    // The child reuses the "item" key but fills it with the description, so the same view id shows
    // the title in the group row and the description in the detail row.
    hash.put("item", alert.getDescription());
    List<Map<String, String>> response = new ArrayList<Map<String, String>>();
    response.add(hash);
    return response;
  }
}
