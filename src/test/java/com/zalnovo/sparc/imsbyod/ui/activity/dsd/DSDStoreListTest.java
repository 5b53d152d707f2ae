/*
 * Runs the DSD store list screen end to end under Robolectric, with the location shadow registered
 * so the test can set where the device is. Before each test the device is booted, placed at the
 * store and signed in to store 1021, and the sign-in must end on WelcomeActivity. The single test
 * opens settings, starts the store list from it and adds three stores through the locator. It then
 * checks that the rows are sorted by distance rather than by the order they were added, deletes
 * one row by swiping it open, and selects another to change the session's store.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.dsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.StoreDevice;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.info.InfoActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** DSD store list from settings: add through the locator, nearest first, swipe to delete, select. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreDevice.Geo.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DSDStoreListTest {

    /**
     * Taken after StoreDevice.boot so that it is the application of the current test's
     * environment; the test uses it as the context for its InfoActivity and DSDStoreListActivity
     * intents.
     */
    private Application mApp;

    @Before
    public void signedInNearStore1021() throws Exception {
        StoreDevice.boot();
        mApp = RuntimeEnvironment.getApplication();
        // The device itself stands at the store, while the sign-in gets a position 0.005 degrees
        // of latitude north, about 0.56 km away.
        StoreDevice.standAt(StoreDevice.at(StoreDevice.STORE_LAT, StoreDevice.STORE_LNG));
        assertTrue(Device.follow(StoreDevice.signIn("dana.driver", "Deliver2day!", "1021",
                StoreDevice.at(StoreDevice.STORE_LAT + 0.005, StoreDevice.STORE_LNG))) instanceof WelcomeActivity);
    }

    @After
    public void tearDown() throws Exception {
        // Ends the process that boot started, so the next test does not inherit this one's session
        // or screens.
        Device.endProcess();
    }

    /**
     * Taps add, opens the activity the list started for a result (the locator), taps select on the
     * row for the given store number, and passes the locator's result back to the list through
     * Device.handBack.
     */
    private static void add(Activity list, String storeNumber) {
        list.findViewById(R.id.btn_dsd_store_list_add).performClick();
        Activity locator = Device.open(shadowOf(list).peekNextStartedActivityForResult().intent);
        StoreDevice.row(locator.findViewById(R.id.list_storelocator_resulst), storeNumber)
                .findViewById(R.id.btn_select).performClick();
        Device.handBack(list, locator);
    }

    /**
     * Device.layout runs first so the RecyclerView has attached children to read. getChildCount
     * counts only the rows that are currently laid out, so a row off screen would not be in the
     * result.
     */
    private static List<View> rows(Activity list) {
        Device.layout(list);
        RecyclerView recycler = list.findViewById(R.id.recycler_dsd_store_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    /**
     * Reads each row's header in on-screen order, which is the order the test compares against to
     * check sorting.
     */
    private static List<String> headers(Activity list) {
        List<String> headers = new ArrayList<>();
        for (View row : rows(list)) {
            headers.add(((TextView) row.findViewById(R.id.tv_header)).getText().toString());
        }
        return headers;
    }

    /**
     * Sends a synthetic horizontal swipe at y=10: down at fromX, a move to the midpoint, a move to
     * toX, then up, with events 50 ms apart. For example, drag(swipe, 400, 40) goes 400 → 220 →
     * 40, a 360 px drag to the left. Device.idle then lets posted UI work run.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 10, 0));
        Device.idle();
    }

    @Test
    public void addedStoresNearestFirstSwipeDeleteAndSelectChangesTheStore() {
        InfoActivity info = (InfoActivity) Device.open(new Intent(mApp, InfoActivity.class));
        // The osha preferences button starts the store list for a result, and that result is later
        // handed back to the settings screen.
        info.findViewById(R.id.btn_preferences_osha).performClick();
        Activity list = Device.open(shadowOf(info).peekNextStartedActivityForResult().intent);

        // Stores are added as 2207, 1021, 1034, but the expected headers start with 1021, so the
        // list does not keep the order of insertion.
        for (String store : new String[] {"2207", "1021", "1034"}) {
            add(list, store);
        }
        assertEquals(List.of("Riverside Market (#1021)", "Northgate Market (#1034)", "Lakeview Market (#2207)"), headers(list));

        // Index 1 of the sorted rows is Northgate (#1034); dragging it left reveals its delete
        // button.
        SwipeLayout swipe = rows(list).get(1).findViewById(R.id.swipe);
        drag(swipe, 400, 40);
        swipe.findViewById(R.id.delete).performClick();
        // A second tap before the list is laid out again deletes nothing more.
        swipe.findViewById(R.id.delete).performClick();
        Device.idle();
        assertEquals(List.of("Riverside Market (#1021)", "Lakeview Market (#2207)"), headers(list));
        // Deleted from the user's saved list, not only from the screen.
        assertEquals(List.of("Riverside Market (#1021)", "Lakeview Market (#2207)"),
                headers(Device.open(new Intent(mApp, DSDStoreListActivity.class))));

        // After the delete, index 1 is Lakeview (#2207). Handing the list's result back to
        // settings is what sets the session's store number to 2207 and starts WelcomeActivity.
        rows(list).get(1).findViewById(R.id.btn_select).performClick();
        Device.handBack(info, list);
        assertEquals("2207", LoginSessionSingleton.getInstance(mApp).getStoreNumber());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
