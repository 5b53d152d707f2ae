package com.zalnovo.sparc.imsbyod.ui.activity.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.ItemDetailsBarcodeScannerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrintLabelTest {

    @After
    public void endProcess() {
        WorkSession.endProcess();
    }

    @Test
    public void explore() {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        Activity scan = Robolectric.buildActivity(ItemDetailsBarcodeScannerActivity.class).setup().get();
        WorkSession.handScan(scan, "00098765432109");
        Activity item = Device.next();
        item.findViewById(R.id.btn_item_print).performClick();
        Activity print = Device.next();
        WorkSession.layout(print);
        System.out.println("A " + Device.visibleTexts(print));
        print.findViewById(R.id.btn_select_printer).performClick();
        Intent pi = shadowOf(print).getNextStartedActivityForResult().intent;
        Activity printer = Device.open(pi);
        WorkSession.handScan(printer, "00:1A:2B:3C:4D");
        System.out.println("B " + WorkSession.alertText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Device.idle();
        WorkSession.handScan(printer, "00:1A:2B:3C:4D:5E");
        shadowOf(print).receiveResult(pi, shadowOf(printer).getResultCode(), shadowOf(printer).getResultIntent());
        Device.idle();
        print.findViewById(R.id.btn_select_label).performClick();
        Intent li = shadowOf(print).getNextStartedActivityForResult().intent;
        Activity labels = Device.open(li);
        WorkSession.tapRow(labels, "Sale tag");
        shadowOf(print).receiveResult(li, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        Device.idle();
        print.findViewById(R.id.btn_select_module).performClick();
        ((Spinner) print.findViewById(R.id.spinner_module)).setSelection(1);
        Device.idle();
        print.findViewById(R.id.btn_select_quantity).performClick();
        WorkSession.keypad(print.findViewById(R.id.frame_keyboard_container), R.id.keyboard_calculator, "2\n");
        WorkSession.layout(print);
        System.out.println("C " + Device.visibleTexts(print));
        print.findViewById(R.id.btn_print).performClick();
        Device.runServices();
        System.out.println("D " + WorkSession.toastText() + " " + print.isFinishing());
    }
}
