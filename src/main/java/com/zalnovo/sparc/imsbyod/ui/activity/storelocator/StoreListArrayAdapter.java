/*
 * Binds a list of store locations to rows showing name and number, street, city line and distance.
 * Tapping a row's select button reports that store to the listener. A row's distance text turns
 * green with an indicator icon when DSDCheckInUtility's proximity check passes for that store.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.storelocator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.model.storelocation.StoreAddress;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;

import java.util.ArrayList;

public class StoreListArrayAdapter extends ArrayAdapter<StoreLocation> {

    /**
     * Same list handed to the ArrayAdapter constructor; getView and the click listener read stores
     * from it by position.
     */
    private final ArrayList<StoreLocation> stores;
    private final StoreListSelectedListener mListener;
    private final LayoutInflater mLayoutInflater;
    private final DSDCheckInUtility mDSDCheckInUtility;
    private final Drawable mGeoIndicator;

    public interface StoreListSelectedListener {

        public enum GeoFenceState {
            IN_RANGE,
            OUT_OF_RANGE,
            UNKNOWN_LOCATION
        }
        public void onStoreClicked(StoreLocation selectedStoreLocation);
    }

    public StoreListArrayAdapter(Context context, ArrayList<StoreLocation> storeDetails, StoreListSelectedListener listener) {
        super(context, R.layout.listitem_storelocator_row, storeDetails);
        this.stores = storeDetails;
        mListener = listener;
        mLayoutInflater = LayoutInflater.from(context);
        mDSDCheckInUtility = IMSBYODAppliction.getInstance().getDSDCheckInUtility();
        // Loaded once and shared by every in-range row.
        mGeoIndicator = context.getResources().getDrawable(R.drawable.geofence_indicator);
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        // reuse views
        ViewHolder viewHolder;
        // A recycled view without a ViewHolder tag is treated like no view, and a new row is
        // inflated.
        if (rowView == null || !(rowView.getTag() instanceof ViewHolder)) {
            rowView = mLayoutInflater.inflate(R.layout.listitem_storelocator_row, null);
            viewHolder = new ViewHolder();
            viewHolder.header = (TextView) rowView.findViewById(R.id.tv_header);
            viewHolder.line1 = (TextView) rowView.findViewById(R.id.tv_line1);
            viewHolder.line2 = (TextView) rowView.findViewById(R.id.tv_line2);
            viewHolder.distance = (TextView) rowView.findViewById(R.id.tv_distance);
            viewHolder.button = (Button) rowView.findViewById(R.id.btn_select);

            rowView.setTag(viewHolder);
        }

        // fill data
        final int index = position;
        viewHolder = (ViewHolder) rowView.getTag();
        StoreLocation store = stores.get(position);
        StoreAddress address = store.getAddress();

        // For example, name "Main" and number 42 give "Main (#42)", and the second line reads like
        // "Springfield, IL 62701".
        viewHolder.header.setText(store.getStoreName() + " (#"+ store.getStoreNumber()+")");
        viewHolder.line1.setText(address.getStreet());
        viewHolder.line2.setText(address.getCity() + ", " + address.getState() + " " + address.getZip());
        boolean isGeofenced = mDSDCheckInUtility.proximityCheck(store);

        // For example, a distance of 3.2 shows "3.2 miles".
        viewHolder.distance.setText(stores.get(position).getDistance() + " miles");
        // Both branches set the drawable and the color, so a recycled row never keeps the previous
        // store's in-range look.
        if (isGeofenced) {
            viewHolder.distance.setCompoundDrawablesWithIntrinsicBounds(null,null,mGeoIndicator,null);
            viewHolder.distance.setTextColor(getContext().getResources().getColor(R.color.locator_geofence_green));
        }
        else{
            viewHolder.distance.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            viewHolder.distance.setTextColor(getContext().getResources().getColor(R.color.text_light_gray));
        }

        // A new listener is set on each bind, so a recycled button reports the store at its
        // current position.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onStoreClicked(stores.get(index));
            }
        });

        return rowView;
    }

    class ViewHolder {
        private TextView header;
        private TextView line1;
        private TextView line2;
        private TextView distance;
        private Button button;
    }
}
