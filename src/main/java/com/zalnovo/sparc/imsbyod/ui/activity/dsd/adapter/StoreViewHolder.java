/*
 * Holds the views of one store row and fills them from a StoreLocation on each bind. Clicks on the
 * select button and on the delete view go through onClick to the listener passed in, which
 * StoreAdapter sets to itself, along with the holder's current adapter position. The geofence
 * drawable and two text colors are resolved once per holder in the constructor and reused on every
 * bind.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.dsd.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.model.storelocation.StoreAddress;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;

/**
 * Layout item for each StoreLocation in the store list.
 */
class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final SwipeLayout swipeLayout;

    public final TextView buttonDelete;

    public final View root;

    private final Context mAppContext;

    private final TextView header;
    private final TextView line1;
    private final TextView line2;
    private final TextView distance;

    private final Button button;

    private final RecyclerItemClickListener mClickListener;

    private final Drawable DRAWABLE_GEO_INDICATOR;

    private final int TEXT_LIGHT_GRAY;
    private final int TEXT_GEOFENCE_GREEN;

    public StoreViewHolder(View view, RecyclerItemClickListener listener) {
        super(view);

        this.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
        this.buttonDelete = (TextView) view.findViewById(R.id.delete);
        this.root = view.findViewById(R.id.ll_dsd_root);
        this.mAppContext = view.getContext().getApplicationContext();

        this.header = (TextView) view.findViewById(R.id.tv_header);
        this.line1 = (TextView) view.findViewById(R.id.tv_line1);
        this.line2 = (TextView) view.findViewById(R.id.tv_line2);
        this.distance = (TextView) view.findViewById(R.id.tv_distance);
        this.button = (Button) view.findViewById(R.id.btn_select);

        this.mClickListener = listener;

        this.button.setOnClickListener(this);
        this.buttonDelete.setOnClickListener(this);

        // Resolved here rather than in populate, so binding a recycled row does no resource
        // lookups.
        this.DRAWABLE_GEO_INDICATOR = mAppContext.getResources().getDrawable(R.drawable.geofence_indicator);

        this.TEXT_LIGHT_GRAY = mAppContext.getResources().getColor(R.color.text_light_gray);
        this.TEXT_GEOFENCE_GREEN = mAppContext.getResources().getColor(R.color.locator_geofence_green);

    }

    @Override
    public void onClick(View v) {
        if (this.mClickListener != null) {
            // getAdapterPosition can be NO_POSITION for a row that is being removed, so the
            // listener must check it, as StoreAdapter does.
            this.mClickListener.onItemClick(this, v, this.getAdapterPosition());
        }
    }

    /**
     * @param store to load data from
     */
    public void populate(final StoreLocation store, final DSDCheckInUtility checkInUtility) {

        // Set on every bind because holders are reused across rows.
        this.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        final StoreAddress address = store.getAddress();
        // A store named Store A with number 42 gives the header "Store A (#42)", and line2 reads
        // like "Springfield, IL 62701".
        this.header.setText(store.getStoreName() + " (#" + store.getStoreNumber() + ")");
        this.line1.setText(address.getStreet());
        this.line2.setText(address.getCity() + ", " + address.getState() + " " + address.getZip());

        // Set Distance and Geofence Indicator
        boolean isGeofenced = checkInUtility.proximityCheck(store);
        // The distance is printed as-is, followed by " miles"; only proximityCheck decides the
        // indicator, not this number.
        this.distance.setText(store.getDistance() + " miles");

        // Both branches set the drawable and the color, because a recycled holder may still carry
        // the green indicator from a geofenced store bound earlier.
        if (isGeofenced) {
            this.distance.setCompoundDrawablesWithIntrinsicBounds(null, null, DRAWABLE_GEO_INDICATOR, null);
            this.distance.setTextColor(TEXT_GEOFENCE_GREEN);
        } else {
            this.distance.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.distance.setTextColor(TEXT_LIGHT_GRAY);
        }

    }

    /**
     * Lets the holder report which view was clicked without depending on a concrete adapter class.
     */
    public interface RecyclerItemClickListener {
        public void onItemClick(StoreViewHolder holder, View v, int position);
    }

}
