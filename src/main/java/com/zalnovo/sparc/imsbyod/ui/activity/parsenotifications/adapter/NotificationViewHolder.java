package com.zalnovo.sparc.imsbyod.ui.activity.parsenotifications.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ParseNotification;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Binds one row. Taps on the body and on the delete button both reach the adapter with this
 * holder.
 */
class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yy, h:mm a");

    public final SwipeLayout swipeLayout;
    public final TextView buttonDelete;
    public final View root;

    private final TextView txt_parse_note_list_title;
    private final TextView txt_parse_note_list_date;
    private final TextView txt_parse_note_list_body;
    private final TextView txt_parse_note_list_resolved;

    private final RecyclerItemClickListener mClickListener;

    public interface RecyclerItemClickListener {
        void onItemClick(NotificationViewHolder holder, View v, int position);
    }

    public NotificationViewHolder(View view, RecyclerItemClickListener listener) {
        super(view);
        swipeLayout = (SwipeLayout) (view.findViewById(R.id.swipe));
        buttonDelete = (TextView) view.findViewById(R.id.delete);
        root = view.findViewById(R.id.rl_parse_notification_item);
        txt_parse_note_list_title = (TextView) view.findViewById(R.id.txt_parse_note_list_title);
        txt_parse_note_list_date = (TextView) view.findViewById(R.id.txt_parse_note_list_date);
        txt_parse_note_list_body = (TextView) view.findViewById(R.id.txt_parse_note_list_body);
        txt_parse_note_list_resolved = (TextView) view.findViewById(R.id.txt_parse_note_list_resolved);

        mClickListener = listener;
        root.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(mClickListener != null) {
            // The position is read at click time, not bind time, so it reflects rows removed above
            // this one.
            mClickListener.onItemClick(this, view, getAdapterPosition());
        }
    }

    public void populate(ParseNotification note) {
        // LayDown keeps the delete button beneath the row, uncovered as the row slides aside.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // The activated state marks unread rows, so drawables keyed on activation can highlight
        // them.
        root.setActivated(!note.isRead());

        if (note.hasBeenResolved) {
            txt_parse_note_list_resolved.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space so rows line up whether resolved or not.
            txt_parse_note_list_resolved.setVisibility(View.INVISIBLE);
        }
        txt_parse_note_list_title.setText(note.title);
        txt_parse_note_list_body.setText(note.body);
        txt_parse_note_list_date.setText(dateFormat.format(new Date(note.createdTimeStamp)));
    }
}
