package com.zalnovo.sparc.imsbyod.ui.activity.parsenotifications;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.database.ParseNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.domain.model.ParseNotification;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows one notification passed in by the list screen. Opening the screen counts as reading the
 * note.
 */
public class ParseNotificationDetailsActivity extends BaseActivity {
    public static final String TAG = ParseNotificationDetailsActivity.class.getName();
    public static final String  KEY_ARG_NOTE = TAG + ".KEY_ARG_NOTE";
    /**
     * The pattern gives the month without a leading zero, a two-digit day and year, and a 12-hour
     * clock with an AM/PM marker. It matches the list rows.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yy, h:mm a");

    private ParseNotification note;
    private boolean isLoggedIn;
    private TextView txt_parse_note_detail_body;
    private TextView txt_parse_note_detail_date;
    private TextView txt_parse_note_detail_resolved;
    private TextView txt_parse_note_detail_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse_notification_details);

        // Read once here. sessionCheck relies on this snapshot, so a visitor who opened the screen
        // without a live session skips the base session check.
        isLoggedIn = !LoginSessionSingleton.getInstance(getApplicationContext()).hasExpired();

        txt_parse_note_detail_title = (TextView) findViewById(R.id.txt_parse_note_detail_title);
        txt_parse_note_detail_date = (TextView) findViewById(R.id.txt_parse_note_detail_date);
        txt_parse_note_detail_body = (TextView) findViewById(R.id.txt_parse_note_detail_body);
        txt_parse_note_detail_resolved = (TextView) findViewById(R.id.txt_parse_note_detail_resolved);

        // The note must arrive as a Parcelable extra under KEY_ARG_NOTE. Every step below reads
        // it.
        note = getIntent().getParcelableExtra(KEY_ARG_NOTE);
        ParseNotificationDBHelper helper = ParseNotificationDBHelper.fromContext(getApplicationContext());
        // Marked read before the menu is built, so opening the note alone changes its stored
        // state.
        helper.markNotificationReadState(note, true);

        if (note.hasBeenResolved) {
            txt_parse_note_detail_resolved.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the label's space, so the layout does not shift between
            // resolved and unresolved notes.
            txt_parse_note_detail_resolved.setVisibility(View.INVISIBLE);
        }

        txt_parse_note_detail_title.setText(note.title);
        txt_parse_note_detail_body.setText(note.body);
        txt_parse_note_detail_date.setText(dateFormat.format(new Date(note.createdTimeStamp)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The read/unread actions appear only for unresolved notes.
        if (!note.hasBeenResolved) {
            getMenuInflater().inflate(R.menu.parse_notifications, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ParseNotificationDBHelper helper = ParseNotificationDBHelper.fromContext(getApplicationContext());
        switch (item.getItemId()) {
            case R.id.menu_mark_read:
                helper.markNotificationReadState(note, true);
                break;
            case R.id.menu_mark_unread:
                helper.markNotificationReadState(note, false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void sessionCheck() {
        if (isLoggedIn) {
            super.sessionCheck();
        }
    }
}
