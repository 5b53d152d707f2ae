/*
 * Checks two things in item lookup. BARCODE_TYPE.fromDigiMarcFormat maps detector format names to
 * types. The FETCH_ITEM_DETAILS action of ItemsService cuts codes only for the UNKNOWN type. The
 * lookups are sent as intents through WorkSession after a sign-in, and the results are read back
 * as parcelables under "DATA".
 */
package com.zalnovo.sparc.imsbyod.domain.service.items;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.ProductInformation;
import com.zalnovo.sparc.imsbyod.domain.service.items.ItemsService.BARCODE_TYPE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The barcode type mapping and the 13-digit cut the item lookup rests on. */
@RunWith(RobolectricTestRunner.class)
public class ItemsServiceTest {

    @After
    public void endProcess() {
        Device.endProcess();
    }

    @Test
    public void detectorFormatsMapToBarcodeTypes() {
        // The match is on the exact string, prefixes such as "DMS_" and "Image_" included.
        assertEquals(BARCODE_TYPE.UPCA, BARCODE_TYPE.fromDigiMarcFormat("UPCA"));
        assertEquals(BARCODE_TYPE.UPCE, BARCODE_TYPE.fromDigiMarcFormat("DMS_UPCE"));
        assertEquals(BARCODE_TYPE.EAN13, BARCODE_TYPE.fromDigiMarcFormat("EAN13"));
        assertEquals(BARCODE_TYPE.EAN8, BARCODE_TYPE.fromDigiMarcFormat("Image_EAN8"));
        assertEquals(BARCODE_TYPE.CODE128, BARCODE_TYPE.fromDigiMarcFormat("CODE128"));
        assertEquals(BARCODE_TYPE.CODE39, BARCODE_TYPE.fromDigiMarcFormat("CODE39"));
        // Case and spelling count; anything else, or nothing, is unknown.
        assertEquals(BARCODE_TYPE.UNKNOWN, BARCODE_TYPE.fromDigiMarcFormat("upca"));
        assertEquals(BARCODE_TYPE.UNKNOWN, BARCODE_TYPE.fromDigiMarcFormat("QR"));
        // A null name maps to UNKNOWN instead of throwing.
        assertEquals(BARCODE_TYPE.UNKNOWN, BARCODE_TYPE.fromDigiMarcFormat(null));
    }

    /**
     * A null type puts a null extra, which the service treats as an unknown type.
     */
    private static Intent lookUp(String code, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), ItemsService.class)
                .setAction(ItemsService.ACTION.FETCH_ITEM_DETAILS)
                .putExtra(ItemsService.DATA_EXTRA.UPC, code)
                .putExtra(ItemsService.DATA_EXTRA.BARCODE_TYPE, type);
    }

    @Test
    public void onlyAnUnknownTypeKeepsTheLastThirteenDigits() {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        // 14 digits of unknown type: the leading 9 is cut, leaving the item's code.
        ProductInformation cut = WorkSession.call(lookUp("90012345678905", null)).getParcelable("DATA");
        assertEquals("100234", cut.getItemNumber());

        // A known type keeps every digit, so the server finds no such item.
        Intent whole = WorkSession.answer(lookUp("90012345678905", "EAN13"));
        ErrorResponse error = whole.getBundleExtra("DATA").getParcelable("DATA");
        assertEquals(404, error.getStatusCode());
        // The message repeats the whole 14-digit code, which shows no digit was cut.
        assertEquals("Item 90012345678905 was not found.", error.toString());

        // Codes of 13 digits or fewer pass unchanged.
        ProductInformation upc = WorkSession.call(lookUp("012345678912", "UNKNOWN")).getParcelable("DATA");
        assertEquals("100235", upc.getItemNumber());
    }
}
