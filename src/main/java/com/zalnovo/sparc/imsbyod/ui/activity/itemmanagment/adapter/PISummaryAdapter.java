/*
 * Renders a SimpleAdapter-bound list of time, adjustment, end and user columns, and styles rows
 * whose positions appear in the section list as grey header rows. The base class binds the text
 * first. getView then recolors each column for header or normal rows and hides the user column on
 * headers or when it is empty.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PISummaryAdapter extends SimpleAdapter {
        /**
         * Positions treated as section headers; the constructor replaces this with the caller's
         * list, which is kept by reference.
         */
        private ArrayList<Integer> mSectionIndexes = new ArrayList<Integer>();

        public PISummaryAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                        String[] from, int[] to, ArrayList<Integer> secs) {
                super(context, data, resource, from, to);
                mSectionIndexes = secs;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds the mapped data and may reuse convertView, so colors and
                // visibility are set in both branches to clear state left from a recycled row.
                View view = super.getView(position, convertView, parent);
                TextView col1 = (TextView) view.findViewById(R.id.tv_time);
                TextView col2 = (TextView) view.findViewById(R.id.tv_adj);
                TextView col3 = (TextView) view.findViewById(R.id.tv_end);
                TextView user = (TextView) view.findViewById(R.id.tv_user);
                
                if (isSection(position)) {
                        col1.setTextColor(Color.WHITE);
                        col1.setBackgroundColor(Color.GRAY);
                        col2.setTextColor(Color.WHITE);
                        col2.findViewById(R.id.tv_adj).setBackgroundColor(Color.GRAY);
                        col3.setTextColor(Color.WHITE);
                        col3.findViewById(R.id.tv_end).setBackgroundColor(Color.GRAY);
                        user.setVisibility(View.GONE);
                } else {
                        col1.setTextColor(Color.BLACK);
                        col1.setBackgroundColor(Color.WHITE);
                        col2.setTextColor(Color.BLACK);
                        col2.setBackgroundColor(Color.WHITE);
                        col3.setTextColor(Color.BLACK);
                        col3.setBackgroundColor(Color.WHITE);
                	// The user column is shown only when its bound text is non-empty; an empty
                	// value collapses it.
                	if (user.getText().toString().length()<1) {
                        	user.setVisibility(View.GONE);
                		}
                	else {
                        	user.setVisibility(View.VISIBLE);
                                user.setTextColor(Color.BLACK);
                                user.setBackgroundColor(Color.WHITE);
                		}                	
                }

                return view;
        }

        /**
         * Scans the whole section list on every call, so the cost grows with its size. For
         * example, with sections [0, 5], positions 0 and 5 are headers and position 3 is not.
         */
        public boolean isSection(int position) {
                
        	Boolean	answer = false;
        	
                for (Integer pos : mSectionIndexes) {
                        if (position == pos) {
                        	answer = true;
                        	break;}
                }
                return answer;
        }
}
