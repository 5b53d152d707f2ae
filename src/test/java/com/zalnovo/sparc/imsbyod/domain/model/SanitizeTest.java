package com.zalnovo.sparc.imsbyod.domain.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.domain.model.onhand.PendingOnHand;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicks;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicksByBin;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.GeneralHistory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The models the item, pick, print and on-hand jobs read: what the server leaves out is filled
 * with defaults, and what goes through a Parcel (between screens) comes back whole.
 */
@RunWith(RobolectricTestRunner.class)
public class SanitizeTest {

    private static final Gson GSON = new Gson();

    @After
    public void endProcess() {
        Device.endProcess();
    }

    private static <T extends Parcelable> T throughParcel(T model, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void missingFieldsGetDefaults() {
        ProductInformation item = GSON.fromJson("{\"GTIN\":\"00012345678905\",\"Locations\":[{\"Location\":\"Aisle 7\"}],"
                + "\"CrossReferenceChain\":[{}]}", ProductInformation.class);
        item.sanitize();
        assertEquals("{\"GTIN\":\"00012345678905\",\"ItemNumber\":\"\",\"Description\":\"\",\"Price\":0.0,"
                + "\"PriceCurrencyCode\":\"USD\",\"DepartmentId\":0,\"CrossReferenceInfo\":false,\"FeatureIndicator\":false,"
                + "\"OnHandQuantity\":0.0,\"Inventory\":[],\"Locations\":[{\"Location\":\"Aisle 7\",\"PlanId\":\"\","
                + "\"Category\":\"\",\"Section\":\"\",\"Position\":\"\"}],\"CrossReferenceChain\":[{\"ItemNumber\":\"\","
                + "\"GTIN\":\"\"}],\"BackroomLocations\":[],\"AisleLocations\":[],\"BackroomQuantity\":0,\"OscaScore\":\"\"}",
                GSON.toJson(item));

        PendingPicksByBin bin = GSON.fromJson("{\"Bin\":\"12\"}", PendingPicksByBin.class);
        bin.sanitize();
        assertEquals(Integer.valueOf(0), bin.getPickCount());
        assertEquals("", bin.getZone());
        PendingPicks pick = GSON.fromJson("{}", PendingPicks.class);
        pick.sanitize();
        assertEquals("{\"PickQty\":0,\"BinQty\":0,\"GTIN\":\"\",\"ItemNumber\":\"\",\"ItemName\":\"\"}", GSON.toJson(pick));
    }

    @Test
    public void modelsComeBackWholeThroughAParcel() {
        String item = "{\"GTIN\":\"00098765432109\",\"ItemNumber\":\"200456\",\"Description\":\"Paper Towels 6 Roll\","
                + "\"Price\":8.49,\"PriceCurrencyCode\":\"CAD\",\"DepartmentId\":31,\"CrossReferenceInfo\":true,"
                + "\"FeatureIndicator\":false,\"OnHandQuantity\":20.0,\"Inventory\":[{\"Value\":\"14\",\"Location\":\"Sales Floor\"}],"
                + "\"Locations\":[{\"Location\":\"Aisle 12\",\"PlanId\":\"P-1\",\"Category\":\"Paper\",\"Section\":\"12\","
                + "\"Position\":\"4\"}],\"CrossReferenceChain\":[{\"ItemNumber\":\"1\",\"GTIN\":\"2\"}],"
                + "\"BackroomLocations\":[{\"Bin\":\"04\"}],\"AisleLocations\":[{\"Aisle\":\"12\"}],\"BackroomQuantity\":30,"
                + "\"OscaScore\":\"78\"}";
        assertEquals(item, GSON.toJson(throughParcel(GSON.fromJson(item, ProductInformation.class), ProductInformation.CREATOR)));

        String bin = "{\"Zone\":\"C\",\"Aisle\":\"02\",\"Bin\":\"04\",\"Sgln\":\"0614141000029\",\"PickCount\":1,"
                + "\"FormattedBinNumber\":\"C-02-04\"}";
        assertEquals(bin, GSON.toJson(throughParcel(GSON.fromJson(bin, PendingPicksByBin.class), PendingPicksByBin.CREATOR)));

        String history = "{\"LastOnHandInfo\":[{\"Date\":\"d\",\"Adjustment\":\"+1\",\"EndQuantity\":\"3\",\"ModifiedBy\":\"m\"}],"
                + "\"LastShelfCapacity\":[],\"LastSaleInfo\":[],\"LastDelivery\":[]}";
        assertEquals(history, GSON.toJson(throughParcel(GSON.fromJson(history, GeneralHistory.class), GeneralHistory.CREATOR)));

        String pending = "{\"Days\":7,\"OnHandRequestHistoryItems\":[{\"OnHandRequest\":{\"Id\":2,\"Username\":\"sam\","
                + "\"DateCreated\":\"t\",\"QuantityFrom\":20,\"QuantityTo\":17,\"StoreNumber\":1021,\"ItemNumber\":\"200456\","
                + "\"GTIN\":\"00098765432109\",\"Description\":\"Paper Towels\"},\"LastChangeDate\":\"t\",\"IsProcessed\":false}]}";
        assertEquals(pending, GSON.toJson(throughParcel(GSON.fromJson(pending, PendingOnHand.class), PendingOnHand.CREATOR)));
    }
}
