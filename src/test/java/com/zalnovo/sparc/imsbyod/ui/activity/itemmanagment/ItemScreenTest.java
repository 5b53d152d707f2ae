/*
 * Tests the item screen reached by scanning a code: its cross-reference, modular-location and PI
 * summary rows, and the create-pick keypad. lookUp signs in, builds the barcode scanner activity,
 * hands it a code and returns the next activity, which is the item screen. Tests tap rows by their
 * label and call Device.runServices so the lookups a tap starts complete before
 * WorkSession.assertShows checks the texts. There is no setUp; each test signs in through lookUp,
 * and the @After method ends the process.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicks;
import com.zalnovo.sparc.imsbyod.domain.service.picks.PicksService;
import com.zalnovo.sparc.imsbyod.ui.activity.printer.PrintActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.ItemDetailsBarcodeScannerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Job 2: the item screen's cross-reference, modular and PI summary rows and its create-pick keypad.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemScreenTest {

    @After
    public void endProcess() {
        Device.endProcess();
    }

    /**
     * Every test signs in as the same shelf user before scanning, so the session is in place when
     * the scanner hands the code on.
     */
    private static Activity lookUp(String code) {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        Activity scan = Robolectric.buildActivity(ItemDetailsBarcodeScannerActivity.class).setup().get();
        WorkSession.handScan(scan, code);
        return Device.next();
    }

    @Test
    public void crossReferenceAndOneModularLocationOpenTheirScreens() {
        Activity item = lookUp("012345678905");
        WorkSession.tapRow(item, "Cross References");
        // Tapping the cross-referenced code loads that item (100235) in place of the scanned one.
        Device.text(item, "00012345678912").performClick();
        Device.runServices();
        WorkSession.assertShows(item, "Item: 100235", "Sparkling Water Lime 12pk", "Backroom", "6");
        // Back from its summary, the cross-referenced item is still the one shown.
        WorkSession.tapRow(item, "PI Summary");
        Device.runServices();
        // Popping the summary must leave the cross-referenced item shown, not the originally
        // scanned one.
        item.getFragmentManager().popBackStackImmediate();
        WorkSession.assertShows(item, "Item: 100235");

        // One location: the group opens the modular list at once.
        WorkSession.tapRow(item, "Mod: Aisle 7 Beverages");
        Device.runServices();
        WorkSession.assertShows(item, "Aisle 7 Beverages", "2 Items", "00012345678905", "00012345678912");

        // The print button sits in the same row as the GTIN text, so it is found through the text
        // view's parent.
        View row = Device.text(item, "00012345678905");
        ((View) row.getParent()).findViewById(R.id.print).performClick();
        Intent print = shadowOf(item).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("00012345678905", print.getStringExtra(PrintActivity.DATA_EXTRA_GTIN));

        // Tapping a GTIN in the modular list loads that item, 100234.
        WorkSession.tapRow(item, "00012345678905");
        Device.runServices();
        WorkSession.assertShows(item, "Item: 100234", "Sparkling Water Original 12pk", "Featured");
    }

    @Test
    public void severalModularLocationsExpandAndSummaryShowsFourSections() {
        Activity item = lookUp("00098765432109");
        // This code's modular group has several locations, so one of them has to be chosen before
        // its list opens.
        WorkSession.tapRow(item, "Mod: Aisle 12 Paper Goods");
        Device.text(item, "Endcap E3 Promotions").performClick();
        Device.runServices();
        WorkSession.assertShows(item, "Endcap E3 Promotions", "1 Item", "00098765432109");

        item.getFragmentManager().popBackStackImmediate();
        WorkSession.tapRow(item, "PI Summary");
        Device.runServices();
        WorkSession.assertShows(item, "Last On Hand", "Last Shelf Capacity", "Last Sale", "Last Delivery");

        // Without an item to look up, the summary shows its empty view.
        item.getFragmentManager().beginTransaction().replace(((BaseActionBarActivity) item).getFragmentContainerId(),
                new ProductInfoSummaryFragment()).commit();
        Device.idle();
        assertEquals(View.VISIBLE, item.findViewById(R.id.empty_list_view).getVisibility());
    }

    @Test
    public void createPickSendsTheEachesKeyedIn() {
        Activity item = lookUp("00098765432109");
        item.findViewById(R.id.btn_item_create_pick).performClick();
        // Keys "3" on the calculator keypad and ends with a newline, which submits the pick, shows
        // the toast and brings back the scan button.
        WorkSession.keypad(item.findViewById(R.id.frame_keyboard_container), R.id.keyboard_calculator, "3\n");
        assertEquals("Pick has been submitted", WorkSession.toastText());
        assertEquals(View.VISIBLE, item.findViewById(R.id.btn_scan).getVisibility());
        Device.runServices();

        // Queries the picks for the bin's SGLN through PicksService. The expected quantity is
        // written as 4 + 3 = 7, where 3 is the eaches keyed in above.
        Intent bin = new Intent(RuntimeEnvironment.getApplication(), PicksService.class)
                .setAction(PicksService.ACTION.GET_PICKS_FOR_LOCATION)
                .putExtra(PicksService.DATA_EXTRA.SGLN, "0614141000029");
        ArrayList<PendingPicks> picks = WorkSession.call(bin).getParcelableArrayList("DATA");
        assertEquals(Integer.valueOf(4 + 3), picks.get(0).getPickQty());
    }
}
