package com.zalnovo.sparc.imsbyod.ui.activity.parsenotifications.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.database.ParseNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.domain.model.ParseNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the list with rows from the database, with swipe-to-delete.
 */
public class NotificationAdapter extends RecyclerSwipeAdapter<NotificationViewHolder>
        implements NotificationViewHolder.RecyclerItemClickListener {

    private final Context appContext;
    private final ParseNotificationDBHelper dbHelper;
    private final LayoutInflater inflater;
    private final boolean isLoggedIn;

    private List<ParseNotification> notifications = new ArrayList<>();

    private AdapterView.OnItemClickListener mItemClickListener;

    public NotificationAdapter(Context context, boolean isLoggedIn) {
        // The application context is held so the adapter does not keep the activity alive.
        this.appContext = context.getApplicationContext();
        this.dbHelper = ParseNotificationDBHelper.fromContext(appContext);
        this.inflater = LayoutInflater.from(appContext);
        this.isLoggedIn = isLoggedIn;
        refresh();
    }

    public void refresh() {
        // Replaces the whole list and redraws every row.
        notifications = dbHelper.getNotifications(isLoggedIn);
        notifyDataSetChanged();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.listitem_parse_notification_item, parent, false);
        return new NotificationViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        ParseNotification note = notifications.get(position);
        holder.populate(note);
        // mItemManger tracks which swipe rows are open. It has to be bound on every bind, because
        // recycled rows must not keep another row's open state.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onItemClick(NotificationViewHolder holder, View view, int position) {
        // A row already removed, or not yet laid out, has no position and is ignored.
        if (position == RecyclerView.NO_POSITION) return;
        switch (view.getId()) {
            // The note is marked deleted in storage, then dropped from memory before
            // notifyItemRemoved, so the item count and positions agree.
            case R.id.delete:
                mItemManger.removeShownLayouts(holder.swipeLayout);
                ParseNotification note = notifications.get(position);
                dbHelper.markNotificationDeleted(note);
                notifications.remove(position);
                mItemManger.closeAllItems();
                notifyItemRemoved(position);
                break;
            default:
                if(mItemClickListener != null) {
                    // Forwards with a null parent and the position used as the id. The listener
                    // must not rely on parent.
                    mItemClickListener.onItemClick(null, view, position, position);
                }
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public ParseNotification getItem(int position) {
        if (position >= 0 && position < notifications.size()) {
            return notifications.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
