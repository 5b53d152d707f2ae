package com.zalnovo.sparc.imsbyod.ui.activity.parsenotifications;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ParseNotification;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.parsenotifications.adapter.NotificationAdapter;

/**
 * Lists stored notifications. Tapping a row opens the details screen.
 */
public class ParseNotificationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private NotificationAdapter notificationAdapter;
    private RecyclerView recyclerView;
    private boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse_notification_list);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_parse_note_list);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llManager);

        // This flag hides the login hint and decides which notifications the adapter loads.
        isLoggedIn = !LoginSessionSingleton.getInstance(getApplicationContext()).hasExpired();
        if (isLoggedIn) {
            findViewById(R.id.txt_parse_note_login_to_view).setVisibility(View.GONE);
        }

        notificationAdapter = new NotificationAdapter(getApplicationContext(), isLoggedIn);
        recyclerView.setAdapter(notificationAdapter);
        notificationAdapter.setOnItemClickListener(this);
    }

    /**
     * The base session check runs only when a session was live at creation, so visitors can still
     * browse.
     */
    @Override
    public void sessionCheck() {
        if (isLoggedIn) {
            super.sessionCheck();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database when returning from the details screen, so read state changed
        // there shows up. The adapter constructor already loads once.
        notificationAdapter.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for a position outside the list.
        ParseNotification note = notificationAdapter.getItem(position);
        Intent toDetails = new Intent(this, ParseNotificationDetailsActivity.class);
        toDetails.putExtra(ParseNotificationDetailsActivity.KEY_ARG_NOTE, note);
        startActivity(toDetails);
    }
}
