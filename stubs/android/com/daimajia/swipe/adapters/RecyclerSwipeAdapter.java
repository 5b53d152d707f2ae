/*
 * Stand-in for com.daimajia.swipe.adapters.RecyclerSwipeAdapter of the "swipe" library
 * (com.daimajia.swipe:library), which no package registry serves. Our own small version: a
 * RecyclerView adapter whose item manager (field mItemManger, spelled as the app uses it) keeps
 * at most one row open and closes rows on request.
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager mItemManger = new ItemManager();

    /**
     * @return the id of the SwipeLayout inside the row at this position
     */
    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Tracks the SwipeLayouts of bound rows by position, and which position is open, so a recycled
     * row does not keep another row's open state.
     */
    public class ItemManager {
        private final Map<SwipeLayout, Integer> mShownLayouts = new HashMap<SwipeLayout, Integer>();
        private int mOpenPosition = RecyclerView.NO_POSITION;

        private final SwipeLayout.SwipeListener mListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                Integer position = mShownLayouts.get(layout);
                mOpenPosition = position == null ? RecyclerView.NO_POSITION : position;
                // Opening one row closes any other.
                for (SwipeLayout other : new ArrayList<SwipeLayout>(mShownLayouts.keySet())) {
                    if (other != layout && other.isOpen()) {
                        other.close(true);
                    }
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {
                Integer position = mShownLayouts.get(layout);
                if (position != null && position == mOpenPosition) {
                    mOpenPosition = RecyclerView.NO_POSITION;
                }
            }
        };

        public void bindView(View itemView, int position) {
            SwipeLayout layout = (SwipeLayout) itemView.findViewById(getSwipeLayoutResourceId(position));
            if (layout == null) {
                return;
            }
            layout.setSwipeListener(mListener);
            mShownLayouts.put(layout, position);
            if (position == mOpenPosition) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }

        public void removeShownLayouts(SwipeLayout layout) {
            mShownLayouts.remove(layout);
        }

        public void closeAllItems() {
            mOpenPosition = RecyclerView.NO_POSITION;
            for (SwipeLayout layout : mShownLayouts.keySet()) {
                layout.close(true);
            }
        }
    }
}
