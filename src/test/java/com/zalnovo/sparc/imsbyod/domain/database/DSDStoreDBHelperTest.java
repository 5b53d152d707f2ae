/*
 * Saves stores for two users through the helper, one second apart, and checks each user's list
 * order, a per-user delete, and the order once the device has a location fix. Each test starts
 * with the app's singletons made afresh and ends the process, so no helper or check-in state
 * carries over.
 */
package com.zalnovo.sparc.imsbyod.domain.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.StoreDevice;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Each user's saved DSD stores: their own rows, one a store, newest first, nearest first with a fix. */
@RunWith(RobolectricTestRunner.class)
public class DSDStoreDBHelperTest {

    private Application mApp;

    @Before
    public void setUp() {
        Device.restartApp();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Device.endProcess();
    }

    private static List<String> numbers(List<StoreLocation> stores) {
        List<String> out = new ArrayList<>();
        for (StoreLocation s : stores) {
            out.add(s.getStoreNumber());
        }
        return out;
    }

    @Test
    public void rowsArePerUserNewestFirstAndNearestFirstOnceThereIsAFix() {
        DSDStoreDBHelper db = DSDStoreDBHelper.fromContext(mApp);
        db.addStoreLocation("dana", StoreDevice.store("2207", 41.4993, -81.6944));
        // Spaces the saves apart in time, so each later save is the newer one.
        SystemClock.sleep(1000);
        db.addStoreLocation("dana", StoreDevice.store("1021", 39.9612, -82.9988));
        SystemClock.sleep(1000);
        db.addStoreLocation("dana", StoreDevice.store("1034", 40.0995, -83.0177));
        SystemClock.sleep(1000);
        db.addStoreLocation("sam", StoreDevice.store("1021", 39.9612, -82.9988));
        // Saved again: one row, moved to the top.
        db.addStoreLocation("dana", StoreDevice.store("2207", 41.4993, -81.6944));

        // 2207 was saved first but saved again last, so it moves up; then 1034, then 1021.
        assertEquals(List.of("2207", "1034", "1021"), numbers(db.getStoreLocations("dana")));
        db.deleteStoreLocation("dana", "1021");
        assertEquals(List.of("2207", "1034"), numbers(db.getStoreLocations("dana")));
        assertEquals(List.of("1021"), numbers(db.getStoreLocations("sam")));

        // With a fix in Worthington the nearest comes first.
        org.robolectric.Shadows.shadowOf(mApp).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix sits on store 1034 (distance zero). 1021 is about 0.14° of latitude away, 2207
        // about 1.4°.
        StoreDevice.standAt(StoreDevice.at(40.0995, -83.0177));
        IMSBYODAppliction.getInstance().getDSDCheckInUtility().passiveUpdate();
        // In newest-first order this save would put 1021 on top. Expecting it second shows that
        // distance now sets the order.
        db.addStoreLocation("dana", StoreDevice.store("1021", 39.9612, -82.9988));
        assertEquals(List.of("1034", "1021", "2207"), numbers(db.getStoreLocations("dana")));
    }
}
