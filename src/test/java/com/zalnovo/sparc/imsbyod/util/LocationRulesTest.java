package com.zalnovo.sparc.imsbyod.util;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.location.Location;

import com.zalnovo.sparc.imsbyod.StoreDevice;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The distance rules the check-in rests on: nearer store point, the 2000 m line, the body sent. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocationRulesTest {

    @Test
    public void distanceAndClosestPointTakeTheNearerPairAndSkipMissingOnes() {
        StoreLocation s = StoreDevice.store("1021", 40.0, -83.0);
        s.setGeoLookupLatitude("40.01");
        s.setGeoLookupLongitude("-83.0");
        Location user = StoreDevice.at(40.02, -83.0);
        // The geocoded pair is 1.1 km nearer than the listed one.
        assertEquals(1112, LocationMathUtil.getDistanceFromStore(user, s), 5);
        PointF p = LocationMathUtil.getClosestLatLngFromStore(user, s);
        assertEquals(40.01f, p.x, 1e-4);
        // A geocode that failed ("0.0", as sanitize leaves a missing one) is no point at all;
        // without a fix the listed pair stands.
        StoreLocation noGeo = StoreDevice.store("1021", 40.0, -83.0);
        assertEquals(2224, LocationMathUtil.getDistanceFromStore(user, noGeo), 5);
        assertEquals(40.0f, LocationMathUtil.getClosestLatLngFromStore(null, noGeo).x, 1e-4);
        assertEquals(-1, LocationMathUtil.getDistanceFromStore(null, s), 0);
    }

    @Test
    public void checkInRequestBodyNamesTheWayOfCheckingIn() throws Exception {
        JSONObject manual = new CheckInRequest("1021", 40, -83, 40.01, -83, 1112, CheckInRequest.CheckInType.MANUAL_CONTINUE).getJson();
        JSONObject fenced = new CheckInRequest("1021", 40, -83, 40.01, -83, 1112, CheckInRequest.CheckInType.GEOFENCED).getJson();
        assertEquals("Manual", manual.getString("CheckInType"));
        assertEquals("Geofence", fenced.getString("CheckInType"));
        assertEquals("1021", fenced.getString("StoreNumber"));
        assertEquals(40.01, fenced.getDouble("Latitude"), 1e-9);
    }
}
