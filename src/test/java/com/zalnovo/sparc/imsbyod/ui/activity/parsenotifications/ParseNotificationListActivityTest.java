/*
 * Runs the Parse notification list end to end under Robolectric, with a fresh app process started
 * before each test and ended after it. A test reaches the list either signed out from the login
 * screen or signed in through the info screen's button. It then reads the row titles from the
 * RecyclerView and checks unread counts directly in the notification database. Deleting, opening
 * and the details menu all change those counts.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.parsenotifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.UserSteps;
import com.zalnovo.sparc.imsbyod.domain.database.ParseNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.ui.activity.info.InfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The Parse notifications, from the login screen and from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ParseNotificationListActivityTest {

    @Before
    public void setUp() {
        Device.newProcess();
    }

    @After
    public void tearDown() {
        Device.endProcess();
    }

    /**
     * Collects the title of every adapter position in order; callers compare its toString form, so
     * order and exact text matter. Idling first lets pending list changes, such as a delete,
     * settle before the item count is read.
     */
    private static List<String> titles(Activity list) {
        RecyclerView rows = list.findViewById(R.id.recycler_parse_note_list);
        Device.idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.txt_parse_note_list_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Lays out the activity first because findViewHolderForAdapterPosition returns null for a
     * position with no bound holder, and the itemView access would then throw.
     */
    private static android.view.View row(Activity list, int position) {
        Device.layout(list);
        RecyclerView rows = list.findViewById(R.id.recycler_parse_note_list);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void signedOutUsersSeeTheMessagesForAll() {
        Activity login = UserSteps.start();
        login.findViewById(R.id.btn_login_notifications).performClick();
        Activity list = Device.next();
        // Signed out, only the two messages for everyone are listed; the signed-in list further
        // down adds a third.
        assertEquals("[Scheduled maintenance, Label printing delays]", titles(list).toString());
    }

    @Test
    public void deleteHidesOneOpeningMarksReadAndTheMenuMarksUnread() {
        UserSteps.signIn(UserSteps.READER, UserSteps.READER_PASSWORD, false);
        ParseNotificationDBHelper db = ParseNotificationDBHelper.fromContext(org.robolectric.RuntimeEnvironment.getApplication());
        Activity more = Device.open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), InfoActivity.class));
        Device.idle();
        more.findViewById(R.id.btn_preferences_sparc_notifications).performClick();
        Activity list = Device.next();
        assertEquals("[New pick lists, Scheduled maintenance, Label printing delays]", titles(list).toString());
        // Two of the three are unread at the start, and deleting the first row drops the count to
        // one, so the deleted row was unread.
        assertEquals(2, db.getUnreadNotificationCount(true));

        android.view.View delete = row(list, 0).findViewById(R.id.delete);
        delete.performClick();
        // A second tap on the row on its way out deletes nothing more.
        delete.performClick();
        assertEquals("[Scheduled maintenance, Label printing delays]", titles(list).toString());
        assertEquals(1, db.getUnreadNotificationCount(true));

        // Opening the first remaining row marks that message read, bringing the count to zero; the
        // two menu items then toggle the same message.
        row(list, 0).findViewById(R.id.rl_parse_notification_item).performClick();
        ParseNotificationDetailsActivity details = (ParseNotificationDetailsActivity) Device.next();
        assertEquals("Scheduled maintenance", ((TextView) details.findViewById(R.id.txt_parse_note_detail_title)).getText().toString());
        assertEquals(0, db.getUnreadNotificationCount(true));

        shadowOf(details).clickMenuItem(R.id.menu_mark_unread);
        assertEquals(1, db.getUnreadNotificationCount(true));
        shadowOf(details).clickMenuItem(R.id.menu_mark_read);
        assertEquals(0, db.getUnreadNotificationCount(true));
    }
}
