/*
 * Runs the alerts flow on a simulated device. Two create-pick requests the server refuses are
 * recorded as alerts, and the count badge and the AlertsActivity list show them. After restarts
 * the alerts are dismissed one at a time and then all together, and the count read after a later
 * restart shows the dismissals were kept.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.domain.session.AlertsSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.ItemDetailsBarcodeScannerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alerts: failed create-picks are recorded and counted; dismissed ones stay dismissed after a restart. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @After
    public void endProcess() {
        Device.endProcess();
    }

    private static String shown(Activity activity, int id) {
        // The lookup goes through the decor view so views outside the content area, such as the
        // alert count in the action bar, are found too.
        return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    private static void createPick(Activity item, String keys) {
        item.findViewById(R.id.btn_item_create_pick).performClick();
        // The keys are typed on the calculator keypad inside the keyboard container. services then
        // run so the create-pick request finishes before the next step.
        WorkSession.keypad(item.findViewById(R.id.frame_keyboard_container), R.id.keyboard_calculator, keys);
        Device.runServices();
    }

    @Test
    public void failedCreatePicksAreCountedListedAndDismissedForGood() {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        Device.restartApp();
        // The restart and clear ensure the counting starts from zero alerts.
        AlertsSingleton.getInstance().clearAlertsList(RuntimeEnvironment.getApplication());
        Activity scan = Robolectric.buildActivity(ItemDetailsBarcodeScannerActivity.class).setup().get();
        WorkSession.handScan(scan, "00098765432109");
        // The hand-entered scan opens item details, and next returns that activity.
        Activity item = Device.next();

        // More than the backroom holds, then none: the server refuses both.
        createPick(item, "999\n");
        createPick(item, "0\n");
        // Both refusals are recorded, so the badge reads 2.
        assertEquals("2", shown(item, R.id.txt_action_alert_count));

        Device.restartApp();
        Activity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        // Laying out the screen creates the list rows that getChildAt reaches below.
        Device.layout(alerts);
        assertEquals("You have 2 alerts", shown(alerts, R.id.label_alert_available));
        ExpandableListView list = alerts.findViewById(R.id.alerts_listview);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The first alert is the 999 request, whose message says only so many are available.
        assertTrue(AlertsSingleton.getInstance().getAlertsList().get(0).getDescription().contains("Only"));
        list.getChildAt(0).findViewById(R.id.btn_alert_group_dismiss).performClick();
        assertEquals("You have 1 alerts", shown(alerts, R.id.label_alert_available));
        // The dismissal updates both the label and the badge.
        assertEquals("1", shown(alerts, R.id.txt_action_alert_count));

        Device.restartApp();
        alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        assertEquals("You have 1 alerts", shown(alerts, R.id.label_alert_available));
        // The one left is the request for 0, whose message asks for at least 1.
        assertTrue(AlertsSingleton.getInstance().getAlertsList().get(0).getDescription().contains("at least 1"));
        alerts.findViewById(R.id.btn_alert_dismiss_all).performClick();
        assertEquals("You have 0 alerts", shown(alerts, R.id.label_alert_available));
        // At zero alerts the badge is hidden, not shown as 0.
        assertEquals(View.GONE, alerts.getWindow().getDecorView().findViewById(R.id.txt_action_alert_count).getVisibility());

        Device.restartApp();
        // Dismiss-all was stored, so a new process loads no alerts.
        assertEquals(0, AlertsSingleton.getInstance().getAlertsListCount());
    }
}
