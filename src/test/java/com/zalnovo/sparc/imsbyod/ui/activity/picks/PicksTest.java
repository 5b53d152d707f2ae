/*
 * Drives the pick workflow: sign in, open the picks screen, choose a bin row, then work a pick
 * through the bin scanner and the product scanner that the picks screen starts for a result. The
 * test opens each scanner from the started intent and returns it to the picks screen with
 * Device.handBack. After each step that starts a service, Device.runServices runs the background
 * work, and the assertions read the picks screen's visible texts. The controller held in a static
 * field lets the last step pause and resume the same screen so that it reloads.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.picks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.digimarc.dms.DMSPayload;
import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.domain.service.picks.PicksService;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.PickBinScannerActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.PickProductScannerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Job 3: bins with their counts, a bin's picks, working a pick through the bin and product
 * scanners, removing a pick; the bin list follows.
 */
@RunWith(RobolectricTestRunner.class)
public class PicksTest {

    @After
    public void endProcess() {
        Device.endProcess();
    }

    /**
     * Set anew by each openBin call, so a test can later drive lifecycle changes on the same picks
     * screen.
     */
    private static ActivityController<PicksActivity> sPicks;

    /**
     * Builds and resumes the picks screen and lets its load run. It then taps the row with the
     * given bin text and runs services again, so the bin's picks are showing before the caller
     * asserts.
     */
    private static Activity openBin(String bin) {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        sPicks = Robolectric.buildActivity(PicksActivity.class).setup();
        Activity picks = sPicks.get();
        Device.runServices();
        WorkSession.tapRow(picks, bin);
        Device.runServices();
        return picks;
    }

    /**
     * Finds the view that shows rowText and clicks the button among its parent's children, so that
     * button must sit in the same parent as the text.
     */
    private static void tapInRow(Activity activity, String rowText, int button) {
        ((View) Device.text(activity, rowText).getParent()).findViewById(button).performClick();
    }

    /** Opens the scanner the screen started for a result. */
    private static Activity scanner(Activity caller) {
        return Device.open(shadowOf(caller).peekNextStartedActivityForResult().intent);
    }

    @Test
    public void workAPickThenRemoveTheLastOne() {
        Activity picks = openBin("Bin B-01-12");
        List<String> bin = Device.visibleTexts(picks);
        // Uses containsAll, so order and extra texts such as the row buttons are not checked here.
        assertTrue(bin.toString(), bin.containsAll(List.of("Bin B-01-12", "2 Items", "Sparkling Water Original 12pk",
                "UPC#: 00012345678905", "Pick Qty: 6", "Bin Qty: 24", "Sparkling Water Lime 12pk")));

        // The bin was not scanned: the bin scanner comes first (hand scanner), then the product.
        tapInRow(picks, "Sparkling Water Original 12pk", R.id.btn_work_pick);
        Activity binScan = scanner(picks);
        WorkSession.handScan(binScan, "00B001012");
        Device.handBack(picks, binScan);

        // Once the bin scanner has handed back, the picks screen has started the product scanner.
        Activity product = scanner(picks);
        ((PickProductScannerActivity) product).OnDigimarcDetected(new DMSPayload("012345678905", "UPC-A"));
        Device.runServices();
        // The quantity prompt appears only after the product lookup has run as a service.
        assertTrue(Device.visibleTexts(product).contains(product.getString(R.string.label_picks_upc_scan_quantity)));
        // Enter on an empty quantity accepts the pick quantity.
        WorkSession.keypad(product.findViewById(R.id.keyboard_item_scan_manual_entry), R.id.keyboard_calculator, "\n");
        Device.runServices();
        Device.handBack(picks, product);
        assertEquals("Pick completed", WorkSession.toastText());
        // An exact list: the worked pick is gone, the count drops from 2 Items to 1 Item, and the
        // remaining row's two buttons follow its texts.
        assertEquals(List.of("Bin B-01-12", "1 Item", "Sparkling Water Lime 12pk", "UPC#: 00012345678912",
                "Pick Qty: 2", "Bin Qty: 6", "Work Pick", "Remove Pick", "Bin Pick List"), Device.visibleTexts(picks));

        tapInRow(picks, "Sparkling Water Lime 12pk", R.id.btn_remove_pick);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.runServices();
        assertEquals("Pick removed", WorkSession.toastText());
        // Removing the bin's last pick returns to the bin list, where Bin C-02-04 still shows a
        // count of 1.
        assertEquals(List.of("Scan Bin", "Bin C-02-04", "1", "Bin Pick List"), Device.visibleTexts(picks));

        // Another phone removes the last pick: back on this screen, the reloaded list has no old row.
        WorkSession.call(new Intent(picks, PicksService.class).setAction(PicksService.ACTION.REMOVE_PICK)
                .putExtra(PicksService.DATA_EXTRA.PICKID, 200456L));
        // Pausing and resuming the same controller reloads the list. Pick 200456 was the one pick
        // behind Bin C-02-04's count of 1, so that bin drops out.
        sPicks.pause().resume();
        Device.runServices();
        assertFalse(Device.visibleTexts(picks).toString(), Device.visibleTexts(picks).contains("Bin C-02-04"));
    }

    @Test
    public void wrongProductIsRefusedAndBadQuantityAsksAgain() {
        Activity picks = openBin("Bin C-02-04");
        tapInRow(picks, "Paper Towels 6 Roll", R.id.btn_work_pick);
        Activity binScan = scanner(picks);
        // Another bin is refused with the screen's alert; the right one is accepted.
        ((PickBinScannerActivity) binScan).OnDigimarcDetected(new DMSPayload("A00BR001S012XXXXX", "CODE128"));
        // The alert text is the string resource formatted with the expected bin, and the scanner
        // stays open so another scan can be tried.
        assertEquals(binScan.getString(R.string.alert_picks_wrong_bin_message, "C-02-04"), Device.alertText());
        assertFalse(binScan.isFinishing());
        // A caller that gives no bin list: a well-formed bin matches nothing.
        Activity bare = Device.open(new Intent(picks, PickBinScannerActivity.class));
        WorkSession.handScan(bare, "00B001012");
        assertFalse(bare.isFinishing());
        ((PickBinScannerActivity) binScan).OnDigimarcDetected(new DMSPayload("00C-002-004", "CODE128"));
        Device.handBack(picks, binScan);

        Activity product = scanner(picks);
        product.findViewById(R.id.btn_scan_show_manual_entry).performClick();
        View keypad = product.findViewById(R.id.keyboard_item_scan_manual_entry);
        WorkSession.keypad(keypad, R.id.keyboard_calculator, "012345678905\n");
        Device.runServices();
        // The alert names the UPC that this pick expects.
        assertEquals("This is not the item to pick. Scan UPC 00098765432109.", Device.alertText());

        WorkSession.keypad(keypad, R.id.keyboard_calculator, "0098765432109\n");
        Device.runServices();
        WorkSession.keypad(keypad, R.id.keyboard_calculator, "0\n");
        // A zero quantity is refused with an alert; the next line checks that no service was
        // started for it.
        assertEquals("Please enter a valid Pick Quantity", Device.alertText());
        assertNull(shadowOf(product).getNextStartedService());
        // As in the other keypad entries, d deletes the character before it, so this entry sends a
        // quantity of 3.
        WorkSession.keypad(keypad, R.id.keyboard_calculator, "d3\n");
        Device.runServices();
        Device.handBack(picks, product);
        // The worked pick leaves the bin's screen; the bin list shows the one still to pick.
        assertEquals(List.of("Scan Bin", "Bin B-01-12", "2", "Bin C-02-04", "1", "Bin Pick List"), Device.visibleTexts(picks));
    }
}
