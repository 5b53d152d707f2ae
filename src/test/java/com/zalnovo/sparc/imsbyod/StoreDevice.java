package com.zalnovo.sparc.imsbyod;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.stub.server.StubServer;
import com.zalnovo.sparc.imsbyod.ui.activity.login.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's part for the store, check-in and geofence tests: a fresh process (the app's
 * singletons), the location the device reports, the geocoder, and signing in from the start.
 */
public final class StoreDevice {

    /** Store 1021 (Riverside Market, Columbus) in the stand-in data. */
    public static final double STORE_LAT = 39.9612, STORE_LNG = -82.9988;

    private StoreDevice() {
    }

    /** The geocoder: answers every name with the addresses set in {@link #sFound}. */
    @Implements(Geocoder.class)
    public static class Geo {
        public static List<Address> sFound = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return sFound;
        }
    }

    /**
     * A new process (the test class must create its application lazily, after the singletons of
     * an earlier test are gone): the application created, the server from its data, location
     * permission granted and a returning user (terms accepted), AsyncTasks run in place.
     */
    public static StubServer boot() {
        StubServer server = Device.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Geo.sFound = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_NOT_FIRST_LOGIN", true).commit();
        return server;
    }

    public static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    public static Location at(double lat, double lng) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(10);
        loc.setTime(System.currentTimeMillis());
        return loc;
    }

    /** A store as the server lists it, sanitized as the app reads it. */
    public static StoreLocation store(String number, double lat, double lng) {
        StoreLocation store = new Gson().fromJson("{\"StoreNumber\":\"" + number + "\",\"Latitude\":\"" + lat
                + "\",\"Longitude\":\"" + lng + "\"}", StoreLocation.class);
        store.sanitize();
        return store;
    }

    /** The device is at loc, with GPS on: a last fix, and loc for every request after. */
    public static void standAt(Location loc) {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    public static void locationOff() {
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locationManager().setProviderEnabled(p, false);
        }
    }

    /** The row of the listed store with that number, or null. */
    public static android.view.View row(ListView list, String storeNumber) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.tv_header);
            if (header.getText().toString().contains("#" + storeNumber + ")")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * From the start: the login screen, the store chosen in the store locator by the device's
     * location, user and password typed, "I have talked..." ticked, Sign In tapped. Returns the
     * login screen once the sign-in has answered and the device has its fix at {@code at} (null:
     * location is turned off once the store is chosen).
     */
    public static LoginActivity signIn(String user, String password, String storeNumber, Location at) {
        LoginActivity login = (LoginActivity) UserSteps.start();
        login.findViewById(R.id.btn_login_goto_locator).performClick();
        Activity locator = Device.next();
        if (row(locator.findViewById(R.id.list_storelocator_resulst), storeNumber) == null) {
            // No usable last fix: the locator asked for a new one.
            locationManager().simulateLocation(at(STORE_LAT, STORE_LNG));
            Device.runServices();
        }
        row(locator.findViewById(R.id.list_storelocator_resulst), storeNumber)
                .findViewById(R.id.btn_select).performClick();
        Device.handBack(login, locator);
        UserSteps.type(login, user, password, true);
        if (at == null) {
            locationOff();
        }
        UserSteps.tapSignIn(login);
        if (at != null) {
            locationManager().simulateLocation(at);
        }
        Device.idle();
        return login;
    }
}
