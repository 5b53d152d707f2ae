/*
 * Checks the two notification stores on a Robolectric application. The first test fills the
 * notification store with updateAppNotifications, then marks notes read, unread or deleted and
 * re-reads the unread counts and the ordered lists for both values of the boolean flag. The second
 * test does the same for the app message store, including marking twice, a refresh in a new order
 * and resetUnreadCount. The ids helper turns each result into a bracketed string, so order is
 * asserted along with membership, and Device.endProcess runs after every test.
 */
package com.zalnovo.sparc.imsbyod.domain.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.domain.model.AppNotification;
import com.zalnovo.sparc.imsbyod.domain.model.ParseNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** Unread counts and lists of the two notification stores. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCountsTest {

    @After
    public void tearDown() {
        Device.endProcess();
    }

    /**
     * The title and body are "t" and "b" plus the id, and both timestamps are created. Lists come
     * back newest first, so created 3, 2, 1 for m, d, a gives "[m, d, a]".
     */
    private static ParseNotification note(String id, boolean forAll, boolean resolved, long created) {
        return new ParseNotification(id, "t" + id, "b" + id, forAll, resolved, created, created);
    }

    @Test
    public void parseCountsSkipReadDeletedResolvedAndOthersWhenSignedOut() {
        Application app = RuntimeEnvironment.getApplication();
        ParseNotificationDBHelper db = ParseNotificationDBHelper.fromContext(app);
        ParseNotification all = note("a", true, false, 1), mine = note("m", false, false, 3), done = note("d", true, true, 2);
        db.updateAppNotifications(Arrays.asList(all, mine, done));
        // With true all three notes are candidates, and the count of 2 leaves out the resolved d.
        // With false only the forAll note a counts, because m is not for all.
        assertEquals(2, db.getUnreadNotificationCount(true));
        assertEquals(1, db.getUnreadNotificationCount(false));
        // Lists keep the resolved d, which the counts skip. The false list also drops m, which is
        // not for all.
        assertEquals("[m, d, a]", ids(db.getNotifications(true), n -> n.id));
        assertEquals("[d, a]", ids(db.getNotifications(false), n -> n.id));

        // Now a is the only note that counts. d is unread but does not count because it is
        // resolved.
        db.markNotificationReadState(mine, true);
        db.markNotificationReadState(done, false);
        assertEquals(1, db.getUnreadNotificationCount(true));
        // m is unread again and a is deleted, so the true count is still 1 (m alone) and the false
        // count falls to 0.
        db.markNotificationReadState(mine, false);
        db.markNotificationDeleted(all);
        assertEquals(1, db.getUnreadNotificationCount(true));
        assertEquals(0, db.getUnreadNotificationCount(false));
        assertEquals("[m, d]", ids(db.getNotifications(true), n -> n.id));

        // A refresh keeps the read and deleted marks of the notes that come back, a resolved one's too.
        db.markNotificationDeleted(done);
        // a and d come back deleted and stay out, while the new n is unread. The list is n
        // (created 4) then m, and the count is 2.
        db.updateAppNotifications(Arrays.asList(all, mine, done, note("n", true, false, 4)));
        assertEquals("[n, m]", ids(db.getNotifications(true), n -> n.id));
        assertEquals(2, db.getUnreadNotificationCount(true));
    }

    @Test
    public void appMessagesStayUnreadUntilMarkedAndResetMarksAllUnread() {
        // Messages are built from three strings, the first of which is the id the assertions read.
        AppNotificationDBHelper db = AppNotificationDBHelper.fromContext(RuntimeEnvironment.getApplication());
        AppNotification one = new AppNotification("1", "one", "u1"), two = new AppNotification("2", "two", "u2");
        // The third message has a null second field, and it never shows in the unread list below.
        db.updateAppNotifications(Arrays.asList(one, two, new AppNotification("3", null, "u3")));
        // The user list holds only two, so the user list and the app list are separate sets of
        // rows.
        db.updateUserNotifications(Arrays.asList(two));
        // Marking the same message twice must leave the same state as marking it once. Afterwards
        // two is gone from both unread lists.
        db.markNotificationRead(two);
        db.markNotificationRead(two);
        assertEquals("[1]", ids(db.getUnreadAppNotifications(), n -> n.id));
        assertEquals("[]", ids(db.getUnreadUserNotifications(), n -> n.id));

        // The refresh puts two first, and its read mark survives. Only 1 stays unread.
        db.updateAppNotifications(Arrays.asList(two, one));
        assertEquals("[1]", ids(db.getUnreadAppNotifications(), n -> n.id));
        // After the reset every stored message is unread again. The app list follows the last
        // refresh order, [2, 1], and the user list regains two.
        db.resetUnreadCount();
        assertEquals("[2, 1]", ids(db.getUnreadAppNotifications(), n -> n.id));
        assertEquals("[2]", ids(db.getUnreadUserNotifications(), n -> n.id));
    }

    /** The notes' ids, as "[a, b]". */
    private static <T> String ids(List<T> notes, Function<T, String> id) {
        // This relies on List.toString, which gives "[a, b]" and gives "[]" for an empty list.
        return notes.stream().map(id).collect(Collectors.toList()).toString();
    }
}
