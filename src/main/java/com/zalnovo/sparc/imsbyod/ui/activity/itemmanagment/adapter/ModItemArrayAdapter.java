/*
 * Lists the products stored in one mod, showing each product's GTIN with a print button. getView
 * reuses a row when its tag is this adapter's ViewHolder. It highlights the row whose parsed GTIN
 * equals the GTIN given at construction and hands the tapped row's product to the print listener.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductInLocation;

import java.util.List;

public class ModItemArrayAdapter extends ArrayAdapter<ProductInLocation> {

    private final LayoutInflater mLayoutInflater;
    private final ModItemPrintClickListener mListener;
    private final List<ProductInLocation> mList;
	/**
	 * GTIN of the current item, compared against every row; getView calls equals on it, so it must
	 * be non-null.
	 */
	private final Long mGTIN;

    public ModItemArrayAdapter(Context context, List<ProductInLocation> list, Long gtin, ModItemPrintClickListener listener) {
        super(context, R.layout.listitem_printer_label, list);
        mLayoutInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.mList = list;
        this.mGTIN = gtin;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            // Inflated with no parent, so layout parameters from the layout root's attributes are
            // not applied.
            view = mLayoutInflater.inflate(R.layout.listitem_item_details_mod_detail, null);
            ViewHolder holder = new ViewHolder();
            holder.mModRoot = (LinearLayout) view.findViewById(R.id.mod_row_root);
            holder.mModItemName = (TextView) view.findViewById(R.id.txt_mod_item_name);
            holder.mPrint = (Button) view.findViewById(R.id.print);

            
            view.setTag(holder);
        }
        // The highlight check below compares numerically: a row GTIN of "00042" parses to 42 and
        // activates the row when mGTIN is 42. Activation is reset on every bind, so reused rows
        // lose a stale highlight.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Highlight the row whose GTIN matches the current item
        if ( this.mGTIN.equals( Long.parseLong( mList.get(position).getGTIN() ))	)
        	holder.mModRoot.setActivated(true);
        else
        	holder.mModRoot.setActivated(false);

        // The displayed name is the GTIN string exactly as stored, not the parsed number.
        holder.mModItemName.setText(mList.get(position).getGTIN());        
        // The listener captures the position and looks the product up only when tapped, so it
        // reports whatever mList holds at that index at that moment.
        holder.mPrint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

                if (mListener != null) mListener.onModItemPrintClicked(mList.get(position));				
			}
		});

        return view;
        

	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		LinearLayout  mModRoot;
	    TextView mModItemName;
	    Button mPrint;	    
	}


	public static interface ModItemPrintClickListener {
	    void onModItemPrintClicked(ProductInLocation productInLocation);
	}
}
