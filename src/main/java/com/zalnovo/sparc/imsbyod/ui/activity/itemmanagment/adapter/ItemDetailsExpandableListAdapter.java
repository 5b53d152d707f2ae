/*
 * Builds the grouped rows of a product-details screen as an expandable list. The constructor
 * flattens one ProductInformation into group rows, each paired by index with a type code in a
 * parallel list. getGroupView shows each row's label and value plus an indicator chosen by type
 * and child count. getChildView shows mod locations, backroom bins, cross-reference GTINs or aisle
 * locations, read straight from the product info on each call. Mod and cross-reference clicks go
 * to the listener, and setXRefPreviousGTIN supplies the GTIN whose cross-reference child is
 * highlighted.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ProductInformation;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductInventory;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductLocation;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductXRef;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailsExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Child count that marks a group as having nothing to expand; getGroupView hides the indicator
     * for such groups.
     */
    private static final int NO_DETAILS = 0;
    /**
     * Type codes stored per group in mIntentoryEntryTypes; getChildType returns them and the view
     * methods branch on them.
     */
    public static final int TYPE_MODS = 0;
    public static final int TYPE_BACKROOM = 1;
    private static final int TYPE_OTHER = 2;
    private static final int TYPE_CROSS_REFERENCE = 3;
    public static final int TYPE_AISLE = 4;

    /**
     * The summary row has no children, since getChildrenCount falls to its default of 0, but
     * getGroupView still gives it a forward arrow.
     */
    public static final int TYPE_PI_SUMMARY = 5;
    

    /**
     * These codes select the single-button layout in newChildView and validateViewHolder.
     */
    private static final int TYPE_ONHAND = 10;
    private static final int TYPE_CAPACITY = 11;

 /**
  * Source of every child row, read on each getChildrenCount and getChildView call; the constructor
  * dereferences it and its location list, so neither may be null.
  */
 ProductInformation mInfo = null;
	
 // Previous GTIN are used to highlight the current GTIN
 // when products are called using the cross reference feature;
 // if the product is not called using a cross reference link, this
 // gets set to 0 and will not match any of the cross references 
 Long	mPreviousGTIN = 0L;
 
    LayoutInflater mInflater;

    /**
     * Group rows in display order; index i here pairs with index i in mIntentoryEntryTypes, so
     * both lists must always be appended together.
     */
    private List<ProductInventory> mInventoryEntries = new ArrayList<ProductInventory>();
    private List<Integer> mIntentoryEntryTypes = new ArrayList<Integer>();

    private final ItemDetailsExpandableListListener mListener;

    /**
     * Appends groups in a fixed order: mod row, optional backroom, one row per inventory entry,
     * optional cross references, optional aisle, then the summary row. For example, two locations,
     * a backroom list, three inventory entries and no cross references or aisles give six groups:
     * Mod with value "See All", Backroom, three inventory rows, and the summary.
     */
    public ItemDetailsExpandableListAdapter(Context context, ProductInformation info, ItemDetailsExpandableListListener listener) {
        mInfo = info;

        // With no locations, the mod row shows fixed text and its value is left unset;
        // getChildrenCount then returns 0 for it, so the indicator is hidden.
        if (!(mInfo.getLocations().size() > 0)) {
            ProductInventory mod = new ProductInventory();
            mod.setLocation("Mod: Unavailable");
            mInventoryEntries.add(mod);
            mIntentoryEntryTypes.add(TYPE_MODS);
        } else {
            ProductInventory mod = new ProductInventory();
            // More than one location shows the "See All" hint. A single location leaves the value
            // blank, and getGroupView gives that first row a forward arrow.
            if (mInfo.getLocations().size() > 1)
                mod.setValue("See All");
            else mod.setValue("");

            mod.setLocation("Mod: " + mInfo.getLocations().get(0).getLocation());
            mInventoryEntries.add(mod);
            mIntentoryEntryTypes.add(TYPE_MODS);
        }

        if (!(mInfo.getBackRoom() == null)) {
            ProductInventory backroom = new ProductInventory();
            backroom.setLocation("Backroom");
            // The row's value is the backroom quantity as text, while its children are the
            // individual backroom bins.
            backroom.setValue("" + mInfo.getBackroomQty());
            mInventoryEntries.add(backroom);
            mIntentoryEntryTypes.add(TYPE_BACKROOM);
        }

        // Inventory entries are shown as they are and typed TYPE_OTHER, so they never expand.
        mInventoryEntries.addAll(mInfo.getInventory());
        for (int i = 0; i < mInfo.getInventory().size(); i++)
            mIntentoryEntryTypes.add(TYPE_OTHER);

        // Cross-reference and aisle groups exist only when their list was non-null here, which
        // keeps getChildrenCount from dereferencing a null list for them.
        if (!(mInfo.getCrossReferenceChain() == null)) {
            ProductInventory xref = new ProductInventory();
            xref.setLocation("Cross References");
            xref.setValue("");
            mInventoryEntries.add(xref);
            mIntentoryEntryTypes.add(TYPE_CROSS_REFERENCE);
        }

        if (!(mInfo.getAisleLocations() == null)) {
            ProductInventory aisle = new ProductInventory();
            aisle.setLocation("Aisle Location");
            aisle.setValue("");
            mInventoryEntries.add(aisle);
            mIntentoryEntryTypes.add(TYPE_AISLE);        	
        }
        
        

   	 	// The summary row is added unconditionally, so it is always the final group.
   	 	ProductInventory piSummary = new ProductInventory();
   	 	piSummary.setLocation(context.getString(R.string.item_pisummary));
   	 	piSummary.setValue("");
   	 	mInventoryEntries.add(piSummary);
   	 	mIntentoryEntryTypes.add(TYPE_PI_SUMMARY);

        mListener = listener;

        mInflater = LayoutInflater.from(context.getApplicationContext());
    }

    @Override
    public int getChildTypeCount() {
        return 5;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type depends only on the group, so every child of a group shares one view type and
        // childPosition is ignored.
        return mIntentoryEntryTypes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mInventoryEntries.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come from the product-info list that matches the group's type. Inventory rows and
        // the summary row get 0.
        switch (getChildType(groupPosition, 0)) {
            case TYPE_OTHER:
                return 0;
            case TYPE_MODS:
                return mInfo.getLocations().size();
            case TYPE_BACKROOM:
                return mInfo.getBackRoom().size();
            case TYPE_CROSS_REFERENCE:
                return mInfo.getCrossReferenceChain().size();
            case TYPE_AISLE:
                return mInfo.getAisleLocations().size();

            default:
                return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mInventoryEntries.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds reports false, so rows are not tracked by id
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder = null;

        // A recycled view is reused only when its tag is a GroupViewHolder; otherwise a new row is
        // inflated and tagged.
        if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
            convertView = mInflater.inflate(R.layout.listitem_item_details_row, parent, false);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else viewHolder = (GroupViewHolder) convertView.getTag();

        ProductInventory item = mInventoryEntries.get(groupPosition);
        viewHolder.txt_item_details_feature_label.setText(item.getLocation());
        viewHolder.txt_item_details_feature_count.setText(item.getValue());
        
        // The summary row always gets a forward arrow. Otherwise, a group with no children hides
        // the indicator, the first group with exactly one child gets a forward arrow, and any
        // other expandable group gets the blue state-list arrow.
        if (getChildType(groupPosition, 0) == TYPE_PI_SUMMARY) {
            viewHolder.img_item_details_group_indicator.setImageResource(R.drawable.ic_grey_arrow_right);
            viewHolder.img_item_details_group_indicator.setVisibility(View.VISIBLE);        	
        } else {

        if (getChildrenCount(groupPosition) == NO_DETAILS) {
            viewHolder.img_item_details_group_indicator.setVisibility(View.GONE);
        } else if (groupPosition == 0 && getChildrenCount(groupPosition) == 1) {
            // Special case for the first row: with only one mod, show a forward arrow instead of the expand indicator
            viewHolder.img_item_details_group_indicator.setImageResource(R.drawable.ic_grey_arrow_right);
            viewHolder.img_item_details_group_indicator.setVisibility(View.VISIBLE);
        } else {
            
            // The indicator's enabled state mirrors isExpanded for the state-list drawable set
            // next.
            viewHolder.img_item_details_group_indicator.setEnabled(isExpanded);
            viewHolder.img_item_details_group_indicator.setImageResource(R.drawable.statelist_expand_ind_blue_arrow);
            viewHolder.img_item_details_group_indicator.setVisibility(View.VISIBLE);
        }

      }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The type comes from the group; when convertView's tag does not fit it, newChildView
        // inflates and tags a fresh row.
        int viewType = getChildType(groupPosition, childPosition);
        if (!validateViewHolder(viewType, convertView))
            convertView = newChildView(viewType, parent);

        switch (viewType) {
            case TYPE_MODS:
                CrossReferenceViewHolder modsRefHolder = (CrossReferenceViewHolder) convertView.getTag();
                modsRefHolder.txt_listview_item_details_cross_ref.setText(mInfo.getLocations().get(childPosition).getLocation());
                // Copied into a final local so the click listener can fetch the same location when
                // tapped.
                final int childIndex = childPosition;

                // A new listener is set on every bind, replacing the one left from an earlier
                // position of a reused view.
                modsRefHolder.txt_listview_item_details_cross_ref.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.onModClick(mInfo.getLocations().get(childIndex));
                    }
                });
                break;
            case TYPE_BACKROOM:
                CrossReferenceViewHolder binsRefHolder = (CrossReferenceViewHolder) convertView.getTag();

                binsRefHolder.txt_listview_item_details_cross_ref.setText("Bin " + mInfo.getBackRoom().get(childPosition).getBin());
                break;
            case TYPE_CROSS_REFERENCE:

                // Held in a final local so the click listener reports this exact cross reference.
                final ProductXRef crossRef = mInfo.getCrossReferenceChain().get(childPosition);

                CrossReferenceViewHolder crossRefHolder = (CrossReferenceViewHolder) convertView.getTag();

                crossRefHolder.txt_listview_item_details_cross_ref.setText(crossRef.getGTIN());

                crossRefHolder.txt_listview_item_details_cross_ref.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.onCrossReferenceClick(crossRef);
                    }
                });

                // Set the background if this current cross reference equals the previous GTIN
                //
                Long	currentXRef = Long.valueOf(0);
                
                 // Parses the trimmed GTIN so it can be compared numerically with mPreviousGTIN;
                 // for example, " 00123 " parses to 123 and matches a previous GTIN of 123.
                 try {
                     currentXRef = Long.parseLong(crossRef.getGTIN().trim());
                 	}
                 catch (Exception eWtf) {
                	 // An unparseable GTIN never matches the previous GTIN.
                 	currentXRef = Long.valueOf(-1);
                 	}
                
             	// The activated state marks the highlighted row. It is set on every bind, so a
             	// reused view drops an earlier highlight.
             	crossRefHolder.ll_root.setActivated(mPreviousGTIN.equals(currentXRef));
                break;
            case TYPE_AISLE:
                CrossReferenceViewHolder aislesRefHolder = (CrossReferenceViewHolder) convertView.getTag();
                aislesRefHolder.txt_listview_item_details_cross_ref.setText(mInfo.getAisleLocations().get(childPosition).getAisle());
                break;
            case TYPE_ONHAND:
                SingleButtonViewHolder onhandHolder = (SingleButtonViewHolder) convertView.getTag();
                onhandHolder.btn_listview_item_details_expanded_button.setText("Request On-Hand Count Change");

                onhandHolder.btn_listview_item_details_expanded_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.onOnHandClick();
                    }
                });
                break;
            case TYPE_CAPACITY:
                SingleButtonViewHolder capacityHolder = (SingleButtonViewHolder) convertView.getTag();
                capacityHolder.btn_listview_item_details_expanded_button.setText("Change Shelf Capacity");

                capacityHolder.btn_listview_item_details_expanded_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.onCapacityClick();
                    }
                });
                break;

            default:
                break;
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable; taps are handled by the click listeners set on their
        // views instead.
        return false;
    }

    /**
     * Inflates the child layout for a type and tags it with the matching holder; mod rows also
     * show the arrow view. TYPE_OTHER and unknown types return null.
     */
    private View newChildView(int viewType, ViewGroup parent) {
        View convertView = null;
        switch (viewType) {
            case TYPE_OTHER:
                break;
            case TYPE_MODS:
                convertView = mInflater.inflate(R.layout.listitem_item_details_generic_grey, parent, false);
                convertView.findViewById (R.id.iv_arrow).setVisibility (View.VISIBLE);
                convertView.setTag(new CrossReferenceViewHolder(convertView));
                break;
            case TYPE_BACKROOM:
                convertView = mInflater.inflate(R.layout.listitem_item_details_generic_grey, parent, false);
                convertView.setTag(new CrossReferenceViewHolder(convertView));
                break;
            case TYPE_CROSS_REFERENCE:
                convertView = mInflater.inflate(R.layout.listitem_item_details_generic_grey, parent, false);
                convertView.setTag(new CrossReferenceViewHolder(convertView));
                break;
            case TYPE_AISLE:
                convertView = mInflater.inflate(R.layout.listitem_item_details_generic_grey, parent, false);
                convertView.setTag(new CrossReferenceViewHolder(convertView));
                break;
            case TYPE_ONHAND:
            case TYPE_CAPACITY:
                convertView = mInflater.inflate(R.layout.listitem_item_details_expanded_button, parent, false);
                convertView.setTag(new SingleButtonViewHolder(convertView));
                break;

            default:
                break;
        }
        return convertView;
    }

    /**
     * Returns true only when convertView exists and its tag is the holder newChildView would
     * create for this type. Mods and TYPE_OTHER return false, so those rows are always inflated
     * fresh.
     */
    private boolean validateViewHolder(int viewType, View convertView) {
        if (convertView == null) return false;
        switch (viewType) {
            case TYPE_OTHER:
                break;
            case TYPE_MODS:
                break;
            case TYPE_BACKROOM:
                return convertView.getTag() instanceof CrossReferenceViewHolder;
            case TYPE_CROSS_REFERENCE:
                return convertView.getTag() instanceof CrossReferenceViewHolder;
            case TYPE_AISLE:
                return convertView.getTag() instanceof CrossReferenceViewHolder;
            case TYPE_ONHAND:
            case TYPE_CAPACITY:
                return convertView.getTag() instanceof SingleButtonViewHolder;

            default:
                return false;
        }
        return false;
    }

    /**
     * Callbacks for row actions; the adapter invokes each one only when a listener was supplied.
     */
    public interface ItemDetailsExpandableListListener {
        void onCrossReferenceClick(ProductXRef referenced);

        void onModClick(ProductLocation modItems);

        void onOnHandClick();

        void onCapacityClick();
        void onPISummaryClick();
    }

    /**
     * Holder shared by the mod, backroom, cross-reference and aisle child rows, which all use the
     * same generic layout; ll_root carries the activated highlight.
     */
    private class CrossReferenceViewHolder {
        TextView txt_listview_item_details_cross_ref;
       View ll_root;

        public CrossReferenceViewHolder(View view) {
            txt_listview_item_details_cross_ref = (TextView) view.findViewById(R.id.txt_listview_item_details_cross_ref);
            ll_root = view.findViewById(R.id.ll_root);
        }
    }

    private class SingleButtonViewHolder {
        Button btn_listview_item_details_expanded_button;

        public SingleButtonViewHolder(View view) {
            btn_listview_item_details_expanded_button = (Button) view.findViewById(R.id.btn_listview_item_details_expanded_button);
        }
    }

    /**
     * Cached in each group row's tag so getGroupView can skip the findViewById lookups when a row
     * is reused.
     */
    private class GroupViewHolder {
        private TextView txt_item_details_feature_label;
        private TextView txt_item_details_feature_count;
        private ImageView img_item_details_group_indicator;

        public GroupViewHolder(View view) {
            txt_item_details_feature_label = (TextView) view.findViewById(R.id.txt_item_details_feature_label);
            txt_item_details_feature_count = (TextView) view.findViewById(R.id.txt_item_details_feature_count);
            img_item_details_group_indicator = (ImageView) view.findViewById(R.id.img_item_details_group_indicator);
        }
    }

    // Set the GTIN so the cross reference list can highlight the current GTIN.
    //
    public void	setXRefPreviousGTIN (Long newGTIN)	{
    	// The new value takes effect only when child views are next bound. It must not be null,
    	// since getChildView calls equals on it.
    	this.mPreviousGTIN = newGTIN;
    	}
    
    }
