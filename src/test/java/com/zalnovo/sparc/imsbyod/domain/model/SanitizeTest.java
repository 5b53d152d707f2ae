/*
 * Parses partial server JSON with Gson into the item, pick and on-hand models, calls sanitize, and
 * checks that every field the JSON left out has become a default rather than null. The item and
 * pick results are compared as re-serialized JSON. The on-hand result is also written to a Parcel
 * and read back through its CREATOR.
 */
package com.zalnovo.sparc.imsbyod.domain.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;
import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.domain.model.onhand.PendingOnHand;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicks;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicksByBin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models the item and pick jobs read: what the server leaves out is filled with defaults. */
@RunWith(RobolectricTestRunner.class)
public class SanitizeTest {

    private static final Gson GSON = new Gson();

    @After
    public void endProcess() {
        Device.endProcess();
    }

    @Test
    public void missingFieldsGetDefaults() {
        // The single location and the empty cross-reference entry check that sanitize also reaches
        // into list elements.
        ProductInformation item = GSON.fromJson("{\"GTIN\":\"00012345678905\",\"Locations\":[{\"Location\":\"Aisle 7\"}],"
                + "\"CrossReferenceChain\":[{}]}", ProductInformation.class);
        item.sanitize();
        // Gson leaves out null fields by default, so any field sanitize missed would be absent
        // from this string. Gson writes fields in declaration order, so the string also fixes that
        // order. The defaults are empty strings, zeros, false, empty lists and "USD" for the
        // currency code.
        assertEquals("{\"GTIN\":\"00012345678905\",\"ItemNumber\":\"\",\"Description\":\"\",\"Price\":0.0,"
                + "\"PriceCurrencyCode\":\"USD\",\"DepartmentId\":0,\"CrossReferenceInfo\":false,\"FeatureIndicator\":false,"
                + "\"OnHandQuantity\":0.0,\"Inventory\":[],\"Locations\":[{\"Location\":\"Aisle 7\",\"PlanId\":\"\","
                + "\"Category\":\"\",\"Section\":\"\",\"Position\":\"\"}],\"CrossReferenceChain\":[{\"ItemNumber\":\"\","
                + "\"GTIN\":\"\"}],\"BackroomLocations\":[],\"AisleLocations\":[],\"BackroomQuantity\":0,\"OscaScore\":\"\"}",
                GSON.toJson(item));

        PendingPicksByBin bin = GSON.fromJson("{\"Bin\":\"12\"}", PendingPicksByBin.class);
        bin.sanitize();
        // The count is a boxed Integer, so it is compared with Integer.valueOf(0) rather than the
        // int 0.
        assertEquals(Integer.valueOf(0), bin.getPickCount());
        assertEquals("", bin.getZone());
        PendingPicks pick = GSON.fromJson("{}", PendingPicks.class);
        pick.sanitize();
        assertEquals("{\"PickQty\":0,\"BinQty\":0,\"GTIN\":\"\",\"ItemNumber\":\"\",\"ItemName\":\"\"}", GSON.toJson(pick));

        // A count request the server sent without its numbers still goes through a parcel.
        PendingOnHand pending = GSON.fromJson("{\"OnHandRequestHistoryItems\":[{\"OnHandRequest\":{\"ItemNumber\":\"100234\"}}]}",
                PendingOnHand.class);
        pending.sanitize();
        // Without sanitize the missing numbers would be null boxed values going into the parcel.
        Parcel parcel = Parcel.obtain();
        pending.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is reset to 0 before the CREATOR reads.
        parcel.setDataPosition(0);
        PendingOnHand.OnHandRequestHistoryItem.OnHandRequest request =
                PendingOnHand.CREATOR.createFromParcel(parcel).getOnHandHistoryItems().get(0).getOnHandRequest();
        assertEquals("100234", request.getItemNumber());
        // To was absent from the JSON and comes back from the parcel as 0.
        assertEquals(Integer.valueOf(0), request.getTo());
    }
}
