/*
 * Checks DSDCheckInUtility on a freshly restarted app. proximityCheck is tested on points placed
 * north of store 1021 with LocationMathUtil.destVincenty, in both the store and the
 * latitude/longitude forms. getCheckOutData is tested for the reason text and GUID of every
 * CheckOutType. The last test checks that a location fix with no store still sends no position.
 */
package com.zalnovo.sparc.imsbyod.domain.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.gson.JsonObject;
import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.StoreDevice;
import com.zalnovo.sparc.imsbyod.UserSteps;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest.CheckOutType;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.util.LocationMathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 2000 m check-in line and the reason each way of checking out sends in StoreCheckOut. */
@RunWith(RobolectricTestRunner.class)
public class DSDRulesTest {

    private DSDCheckInUtility mDsd;

    @Before
    public void setUp() {
        // Each test takes the utility from a newly restarted app, so no fix or store carries over
        // between tests.
        Device.restartApp();
        mDsd = IMSBYODAppliction.getInstance().getDSDCheckInUtility();
    }

    @After
    public void tearDown() {
        Device.endProcess();
    }

    private static Location north(StoreLocation store, double metres) {
        // The store's coordinates are strings. Bearing 0 is due north, and p holds the resulting
        // latitude and longitude.
        double[] p = LocationMathUtil.destVincenty(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()), 0, metres);
        return StoreDevice.at(p[0], p[1]);
    }

    @Test
    public void twoThousandMetresFromTheStoreIsTheCheckInLine() {
        StoreLocation store = UserSteps.store1021();
        // 1995 m and 2005 m sit 5 m on each side of the 2000 m line.
        assertTrue(mDsd.proximityCheck(north(store, 1995), store));
        assertFalse(mDsd.proximityCheck(north(store, 2005), store));
        assertFalse("no fix is never near", mDsd.proximityCheck(null, store));
        // The geofence left at the next alarm uses the same line around its centre.
        float lat = Float.parseFloat(store.getLatitude()), lng = Float.parseFloat(store.getLongitude());
        assertTrue(mDsd.proximityCheck(north(store, 1995), lat, lng));
        assertFalse(mDsd.proximityCheck(north(store, 2005), lat, lng));
    }

    @Test
    public void checkOutSendsTheReasonOfEachWay() {
        String[][] sent = {
            {"MANUAL", "Manual"}, {"DISTANCE", "Geofence"}, {"TIMER", "Timeout"},
            {"EXPIRED", "ExpiredSession"}, {"SERVER_401", "InvalidSession"}, {"ABANDONED", "Unknown"}};
        // The table must cover every CheckOutType, so a new constant fails here until it gets a
        // row.
        assertEquals(CheckOutType.values().length, sent.length);
        for (String[] way : sent) {
            JsonObject body = mDsd.getCheckOutData("guid-1", CheckOutType.valueOf(way[0]));
            // The enum name is the assertion message, so a failure names the constant whose reason
            // text differs.
            assertEquals(way[0], way[1], body.get("CheckOutType").getAsString());
            assertEquals("guid-1", body.get("GUID").getAsString());
        }
    }

    @Test
    public void withAFixButNoStoreCheckInAndOutSendNoPosition() {
        // Both location permissions are granted so that passiveUpdate can read the fix.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        StoreDevice.standAt(StoreDevice.at(StoreDevice.STORE_LAT, StoreDevice.STORE_LNG));
        mDsd.passiveUpdate();
        assertEquals(StoreDevice.STORE_LAT, mDsd.getLastBestKnownLocation().getLatitude(), 0);
        // With no store from a sign-in, the distance is -1 and the store latitude is 0, even
        // though a fix exists.
        assertEquals(-1, mDsd.getCheckInData().distanceFromStore, 0);
        assertEquals(0, mDsd.getCheckInData().storeLatitude, 0);
        // The check-out body likewise sends latitude 0 rather than the device's fix.
        assertEquals(0, mDsd.getCheckOutData("guid-1", CheckOutType.MANUAL).get("Latitude").getAsFloat(), 0);
    }
}
