/*
 * Checks two scanner screens. The printer scanner is judged by whether it finishes after a hand
 * scan, and by what PrinterUtilities has saved. The pick bin scanner is judged by the bin in its
 * result intent, or by the alert it shows when it stays open. Each test signs in first and ends
 * the process after.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.digimarc.dms.DMSPayload;
import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicksByBin;
import com.zalnovo.sparc.imsbyod.ui.view.PrinterUtilities;
import com.zalnovo.sparc.imsbyod.ui.view.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The printer scanner's MAC validation and the bin scanner's code matching. */
@RunWith(RobolectricTestRunner.class)
public class ScannerRulesTest {

    /** The scanner screens need a signed-in session (without one they log out on resume). */
    @Before
    public void signIn() {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
    }

    @After
    public void endProcess() {
        Device.endProcess();
    }

    /**
     * A scanner that finishes has accepted the code; one that stays open is showing the
     * bad-address alert.
     */
    private static boolean printerTakes(String scanned) {
        Activity printer = Robolectric.buildActivity(PrinterScannerActivity.class).setup().get();
        WorkSession.handScan(printer, scanned);
        return printer.isFinishing();
    }

    @Test
    public void handScannedMacsNeedSixHexPairs() {
        PrinterUtilities printers = PrinterUtilities.getInstance(RuntimeEnvironment.getApplication());
        // Accepted: six hex pairs, either case, separated by dashes, colons, a mix of both, or
        // nothing.
        assertTrue(printerTakes("00-1a-2B-3c-4D-5e"));
        assertTrue(printerTakes("001A2B3C4D5E"));
        assertTrue(printerTakes("00:1A-2B:3C-4D:5E"));
        // The id is saved exactly as scanned, separators included.
        assertEquals("00:1A-2B:3C-4D:5E", printers.getSavedPrinterId());
        // Refused: a non-hex digit, a seventh pair, and an empty pair. None of them replaces the
        // saved printer.
        assertFalse(printerTakes("00:1A:2B:3C:4D:5G"));
        assertFalse(printerTakes("00:1A:2B:3C:4D:5E:6F"));
        assertFalse(printerTakes("00::1A:2B:3C:4D:5E"));
        assertEquals("00:1A-2B:3C-4D:5E", printers.getSavedPrinterId());

        // Dismissing the bad-address alert goes back to scanning.
        Activity printer = Robolectric.buildActivity(PrinterScannerActivity.class).setup().get();
        WorkSession.handScan(printer, "00:1A");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Device.idle();
        assertFalse(printer.isFinishing());
    }

    @Test
    public void aNewPrinterForgetsTheLabelFormatTheSameOneKeepsIt() {
        PrinterUtilities printers = PrinterUtilities.getInstance(RuntimeEnvironment.getApplication());
        // Scanning the same printer again keeps the label format. A different address clears both
        // the format and the description to empty strings.
        printerTakes("00:1A:2B:3C:4D:5E");
        printers.setPrinterLabelFormat("SALE", "Sale tag");
        printerTakes("00:1A:2B:3C:4D:5E");
        assertEquals("SALE", printers.getPrinterLabelFormat());
        printerTakes("00:1A:2B:3C:4D:5F");
        assertEquals("", printers.getPrinterLabelFormat());
        assertEquals("", printers.getPrinterLabelDescription());
    }

    /**
     * Builds a bin whose formatted number joins zone, aisle and bin with dashes, the form the
     * assertions compare against.
     */
    private static PendingPicksByBin bin(String zone, String aisle, String bin) {
        PendingPicksByBin b = new PendingPicksByBin();
        b.setZone(zone);
        b.setAisle(aisle);
        b.setBin(bin);
        b.setFormattedBinNumber(zone + "-" + aisle + "-" + bin);
        return b;
    }

    /** The bin the scanner hands back for the camera's code, or null when it stays with an alert. */
    private static PendingPicksByBin matched(String code) {
        ArrayList<PendingPicksByBin> bins = new ArrayList<>();
        bins.add(bin("B", "01", "12"));
        bins.add(bin("C", "02", "04"));
        // The alert text passed here is what the scanner shows when a well-formed code matches no
        // listed bin.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickBinScannerActivity.class)
                .putExtra(PickBinScannerActivity.KEY_BIN_LIST, bins)
                .putExtra(PickBinScannerActivity.KEY_BIN_NOT_MATCHING_ALERT, "Not in the list");
        PickBinScannerActivity scanner = Robolectric.buildActivity(PickBinScannerActivity.class, intent).setup().get();
        scanner.OnDigimarcDetected(new DMSPayload(code, "CODE128"));
        // Still open means the code was refused and an alert is showing.
        if (!scanner.isFinishing()) {
            return null;
        }
        return shadowOf(scanner).getResultIntent().getParcelableExtra(PickBinScannerActivity.KEY_RESULT_SCAN_BIN);
    }

    @Test
    public void binCodesMatchWithoutLeadingZerosOrSeparators() {
        // Each of these codes resolves to a listed bin despite leading zeros, a leading space or
        // slash separators.
        assertEquals("C-02-04", matched("A00CR002S004XXXXX").getFormattedBinNumber());
        assertEquals("B-01-12", matched("00B/001/012").getFormattedBinNumber());
        assertEquals("B-01-12", matched(" 0B001012").getFormattedBinNumber());
        assertEquals("C-02-04", matched("00C002004").getFormattedBinNumber());

        // Well formed but not listed, so the scanner shows the caller's alert text.
        assertNull(matched("00C002005"));
        assertEquals("Not in the list", Device.alertText());
        // The dashed form is not taken as a bin code and gets the poor-scan alert instead.
        assertNull(matched("C-02-04"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_picks_poor_code_scan_message), Device.alertText());

        // Spaces and leading zeros are stripped, but an all-zero code keeps a single 0.
        assertEquals("12", Utilities.cleanUpBinCode(" 0 012 "));
        assertEquals("0", Utilities.cleanUpBinCode("000"));
    }

    @Test
    public void typedBinNumbersNeedNineCharacters() {
        ArrayList<PendingPicksByBin> bins = new ArrayList<>();
        bins.add(bin("1", "02", "04"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickBinScannerActivity.class)
                .putExtra(PickBinScannerActivity.KEY_BIN_LIST, bins);
        PickBinScannerActivity scanner = Robolectric.buildActivity(PickBinScannerActivity.class, intent).setup().get();
        scanner.findViewById(R.id.btn_scan_show_manual_entry).performClick();
        // Five digits are refused with the nine-digit alert.
        WorkSession.keypad(scanner.findViewById(R.id.keyboard_bin_scan_manual_entry), R.id.keyboard_calculator, "10204\n");
        assertEquals("Please enter a 9 digit bin number", Device.alertText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Five d presses clear the earlier five digits; the nine-digit entry that follows matches
        // the one listed bin and closes the scanner.
        WorkSession.keypad(scanner.findViewById(R.id.keyboard_bin_scan_manual_entry), R.id.keyboard_calculator,
                "ddddd001002004\n");
        assertTrue(scanner.isFinishing());
        // A typed entry sets the scan-type flag to true in the result.
        assertTrue(shadowOf(scanner).getResultIntent().getBooleanExtra(PickBinScannerActivity.KEY_RESULT_SCAN_TYPE, false));
    }
}
