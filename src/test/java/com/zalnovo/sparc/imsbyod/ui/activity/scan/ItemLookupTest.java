/*
 * Covers product lookup: each test signs in, reaches a scanner screen, and enters a code by
 * keypad, hand scanner or camera payload. It then checks the visible texts of the item screen that
 * opens next. Server errors come back as alerts after the services run; dismissing the
 * expired-session alert starts the splash screen and finishes the scanner. The scanner choice
 * outlives the screen: switching to the hand scanner finishes the camera screen, and later scanner
 * screens open in hand mode.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.digimarc.dms.DMSPayload;
import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.SplashActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 1: a product is scanned by keypad, hand scanner or camera and its item screen opens; an
 * unknown code shows the server's error; a 401 logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemLookupTest {

    @After
    public void endProcess() {
        Device.endProcess();
    }

    @Test
    public void keypadFromWelcomeOpensItemWithHeaderAndRows() {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_scan).performClick();
        Activity scan = Device.next();
        scan.findViewById(R.id.btn_scan_show_manual_entry).performClick();
        // A slip of the finger, deleted, before the code and Enter.
        WorkSession.keypad(scan.findViewById(R.id.keyboard_item_scan_manual_entry), R.id.keyboard_calculator, "7d012345678905\n");

        // The texts cover the header fields and the section rows that must all appear on the item
        // screen.
        WorkSession.assertShows(Device.next(), "UPC #: 00012345678905", "Item: 100234", "Sparkling Water Original 12pk",
                "$4.99", "Dept. 12", "Featured", "OSCA: 92", "Mod: Aisle 7 Beverages", "Backroom", "24",
                "Sales Floor", "On Order", "48", "Cross References", "Aisle Location", "PI Summary");
    }

    @Test
    public void handScannerFromMenuAndCameraFromItemScreen() {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A RoboMenuItem with the menu id reaches the same scanner screen as the welcome button.
        welcome.onOptionsItemSelected(new RoboMenuItem(R.id.menu_scan));
        Activity scan = Device.next();
        WorkSession.handScan(scan, "00098765432109");
        Activity item = Device.next();
        WorkSession.assertShows(item, "UPC #: 00098765432109", "Item: 200456", "Paper Towels 6 Roll", "$8.49", "Dept. 31",
                "OSCA: 78", "Mod: Aisle 12 Paper Goods", "See All");
        // This item is not featured, and its label is INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, item.findViewById(R.id.txt_item_detail_featured).getVisibility());

        item.findViewById(R.id.btn_scan).performClick();
        ItemDetailsBarcodeScannerActivity camera = (ItemDetailsBarcodeScannerActivity) Device.next();
        // The camera payload has no leading zeros; the item screen shows the 14-digit form.
        camera.OnDigimarcDetected(new DMSPayload("012345678912", "UPCA"));
        WorkSession.assertShows(Device.next(), "UPC #: 00012345678912", "Item: 100235", "Sparkling Water Lime 12pk");
    }

    @Test
    public void unknownCodeShowsServerErrorAndExpiredSessionLogsOut() {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        ItemDetailsBarcodeScannerActivity scan = Robolectric.buildActivity(ItemDetailsBarcodeScannerActivity.class).setup().get();
        scan.OnDigimarcDetected(new DMSPayload("099999999999", "UPC-A"));
        Device.runServices();
        // The lookup runs as a service, so this alert appears only after runServices.
        assertEquals("Item 099999999999 was not found.", Device.alertText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Device.idle();
        // Dismissing the not-found alert leaves the user on the scanner: no activity is started.
        assertEquals(null, shadowOf(scan).getNextStartedActivity());

        // The server restarts and forgets the session: the next lookup answers 401.
        Device.boot();
        WorkSession.handScan(scan, "012345678905");
        Device.runServices();
        assertEquals("Your session has expired. Please sign in again.", Device.alertText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Device.idle();
        // After the 401, dismissing the alert starts SplashActivity and finishes the scanner.
        assertEquals(SplashActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void switchingToHandScannerIsKeptForTheNextScan() {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        Activity scan = Robolectric.buildActivity(ItemDetailsBarcodeScannerActivity.class).setup().get();
        // The camera is the default mode, so the disabled-scanner container is hidden.
        assertEquals(View.GONE, scan.findViewById(R.id.frame_scanner_disabled_container).getVisibility());
        scan.findViewById(R.id.frame_scanner_toggle).performClick();
        // Toggling finishes this screen and starts a new one in hand-scanner mode rather than
        // switching in place.
        assertTrue(scan.isFinishing());
        Activity hand = Device.next();
        assertEquals(View.VISIBLE, hand.findViewById(R.id.frame_scanner_disabled_container).getVisibility());
        assertEquals(View.VISIBLE, hand.findViewById(R.id.txt_toggle_scanner_optical).getVisibility());

        // A new scanner screen also opens in hand mode, so the choice outlives the finished
        // activity; in this mode the manual toggle text is hidden.
        Activity later = Robolectric.buildActivity(ItemDetailsBarcodeScannerActivity.class).setup().get();
        assertEquals(View.VISIBLE, later.findViewById(R.id.frame_scanner_disabled_container).getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.txt_toggle_scanner_manual).getVisibility());
    }
}
