/*
 * Prints a shelf label from the item screen: a hand scan opens the item, and its print button
 * opens the print screen. That screen starts the printer and label pickers for a result, and the
 * test opens each picker from the started intent and hands its result back. The module spinner and
 * the quantity keypad are set in place. The print parameters given to PrinterService are checked
 * as Gson JSON before the service runs.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.domain.model.Print;
import com.zalnovo.sparc.imsbyod.domain.service.printer.PrinterService;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.ItemDetailsBarcodeScannerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Job 4: a shelf label is printed from the item screen: printer, label, modular location,
 * quantity, then Print; the stand-in server queues the job.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintLabelTest {

    @After
    public void endProcess() {
        Device.endProcess();
    }

    /** Opens the screen the print screen started for a result and returns it. */
    private static Activity open(Activity print, int button) {
        print.findViewById(button).performClick();
        return Device.open(shadowOf(print).peekNextStartedActivityForResult().intent);
    }

    @Test
    public void printAShelfLabelForOneOfTwoModularLocations() {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        Activity scan = Robolectric.buildActivity(ItemDetailsBarcodeScannerActivity.class).setup().get();
        WorkSession.handScan(scan, "00098765432109");
        Activity item = Device.next();
        item.findViewById(R.id.btn_item_print).performClick();
        Activity print = Device.next();
        // Nothing has been chosen yet, so Print is disabled.
        assertFalse(print.findViewById(R.id.btn_print).isEnabled());

        // A bad MAC from the hand scanner gives its alert, which closes without harm.
        Activity printer = open(print, R.id.btn_select_printer);
        // Only five pairs, so the printer scanner refuses it and shows the alert.
        WorkSession.handScan(printer, "00:1A:2B:3C:4D");
        assertEquals("00:1A:2B:3C:4D is not a printer address. Scan the barcode on the printer.", Device.alertText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Device.idle();
        assertFalse(printer.isFinishing());
        // The MAC typed by hand.
        printer.findViewById(R.id.btn_printer_dismiss).performClick();
        EditText typed = (EditText) printer.findViewById(R.id.edit_base_keyboard_value);
        typed.setText("00:1A:2B:3C:4D:5E");
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Device.handBack(print, printer);

        Activity labels = open(print, R.id.btn_select_label);
        WorkSession.tapRow(labels, "Sale tag");
        Device.handBack(print, labels);

        print.findViewById(R.id.btn_select_module).performClick();
        ((Spinner) print.findViewById(R.id.spinner_module)).setSelection(1);
        Device.idle();
        print.findViewById(R.id.btn_select_quantity).performClick();
        // The quantity keypad sits in the print screen's own keyboard container, and 2 followed by
        // Enter sets a quantity of 2.
        WorkSession.keypad(print.findViewById(R.id.frame_keyboard_container), R.id.keyboard_calculator, "2\n");
        List<String> shown = Device.visibleTexts(print);
        assertTrue(shown.toString(), shown.containsAll(List.of("Last selected: 00:1A:2B:3C:4D:5E",
                "Last selected: Sale tag", "Endcap E3 Promotions", "2")));

        print.findViewById(R.id.btn_print).performClick();
        Print sent = shadowOf(print).peekNextStartedService().getParcelableExtra(PrinterService.DATA_EXTRA.PRINT_PARAMS);
        // Gson writes fields in the Print class's declared order, so reordering those fields
        // breaks this string. The chosen modular location arrives split into category, section and
        // position.
        assertEquals("{\"GTIN\":\"00098765432109\",\"Quantity\":2,\"LabelFormat\":\"SALE\",\"PrinterId\":\"00:1A:2B:3C:4D:5E\","
                + "\"ModularCategory\":\"Promotions\",\"ModularSection\":\"E3\",\"ModularPosition\":\"2\"}",
                new com.google.gson.Gson().toJson(sent));
        Device.runServices();
        assertEquals("LABEL SENT TO PRINTER", WorkSession.toastText());
        // A successful print shows the toast and closes the print screen.
        assertTrue(print.isFinishing());
    }
}
