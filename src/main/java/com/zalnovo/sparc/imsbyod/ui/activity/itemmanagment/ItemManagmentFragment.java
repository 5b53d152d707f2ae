/*
 * Shows one product passed as a parcelable argument: a header with UPC, item number, price,
 * department, featured flag and OSCA score, above an expandable list of inventory groups. Print
 * sends the product to PrintActivity, and scan opens the barcode scanner tab. Create pick opens a
 * numeric keyboard whose entry is sent to ItemsService, and CreatePickReceiver logs the outcome
 * using the quantity kept in mCreatePickQty. A cross-reference tap asks ItemsService for another
 * product. FetchItemDetailsReceiver then replaces mInfo in place and redraws, remembering the old
 * GTIN for the adapter. Module and summary taps replace this fragment on the back stack, and
 * onStart redraws it when Back returns here.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.ProductInformation;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductLocation;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductXRef;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.items.ItemsService;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseFragment;
import com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.adapter.ItemDetailsExpandableListAdapter;
import com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.view.ChangeCapacityView;
import com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.view.CreatePickView;
import com.zalnovo.sparc.imsbyod.ui.activity.printer.PrintActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.ItemDetailsBarcodeScannerActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.PrinterScannerActivity;
import com.zalnovo.sparc.imsbyod.ui.view.BaseKeyboardView;
import com.zalnovo.sparc.imsbyod.ui.view.StoreNumberWidget;
import com.zalnovo.sparc.imsbyod.ui.view.Utilities;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;

public class ItemManagmentFragment extends BaseFragment implements android.view.View.OnClickListener,
        ItemDetailsExpandableListAdapter.ItemDetailsExpandableListListener {

    /**
     * Built from the class name; the hosting activity's onNewIntent checks for this same key, and
     * onCreateView reads the ProductInformation parcelable stored under it.
     */
    public static final String KEY_ARGS_PRODUCT_INFO = ItemManagmentFragment.class.getName() + "_Product_Info";
    
    /**
     * Read by ItemManagmentActivity.onBackPressed; showKeyboard sets it and dismissKeyboard clears
     * it.
     */
    public boolean isKeyboardVisible = false;
    
    private View mProductHeader;
    private Button btnPrintLabel, btnCreatePick;

    // Keyboard popup window
    private FrameLayout frameKeyboardContainer;
    /**
     * Both keyboard views are created only when arguments carry product info; onResume
     * dereferences them.
     */
    private ChangeCapacityView keyboardChangeCapacityView = null;
    private CreatePickView keyboardCreatePickView = null;

    private ExpandableListView mListViewFeatures = null;

    /**
     * Starts from the arguments and is replaced by each cross-reference fetch result; it stays on
     * the fragment instance while the view is rebuilt after Back.
     */
    private ProductInformation mInfo;

    // Broadcast receivers
    private FetchItemDetailsReceiver mFetchItemDetailsReceiver;
    private CreatePickReceiver mCreatePickReceiver;
    /**
     * Text of the last submitted pick quantity, kept so CreatePickReceiver can build its analytics
     * label; it is null until a pick is entered.
     */
    private String mCreatePickQty;
    private StoreNumberWidget mStoreNumberWidget;
    
    private View mScan;

    /**
     * GTIN of the product shown before the latest cross-reference fetch, or 0 when there was none
     * or it did not parse as a number.
     */
    private Long mPreviousGTIN = new Long(0);

    /*
     * onCreateView()
     * (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.activity_item_details, container, false);
        mProductHeader = inflater.inflate(R.layout.listitem_item_details_header, null);

        mStoreNumberWidget = (StoreNumberWidget) v.findViewById(R.id.storenumber_widget);

        // Setup title text
        ((BaseActionBarActivity) getActivity()).postSetTitleText(R.string.activity_label_item_details);

        // Setup listview
        mListViewFeatures = (ExpandableListView) v.findViewById(android.R.id.list);

        // Setup buttons
        btnPrintLabel = (Button) v.findViewById(R.id.btn_item_print);
        btnCreatePick = (Button) v.findViewById(R.id.btn_item_create_pick);
        mScan = v.findViewById(R.id.btn_scan);
        // Disable restricted functionality based on login type
        LoginSessionSingleton.getInstance(getApp()).diableIfReadOnly(btnPrintLabel, btnCreatePick);
        btnPrintLabel.setOnClickListener(this);
        btnCreatePick.setOnClickListener(this);
        mScan.setOnClickListener(this);

        // Add headers to listview
        mListViewFeatures.addHeaderView(mProductHeader);

        // Without product info nothing can be shown, so the else branch opens the scanner tab and
        // finishes the host; the keyboard views stay null in that case.
        if (getArguments() != null && getArguments().containsKey(KEY_ARGS_PRODUCT_INFO)) {

            // Setup the product information. A view rebuilt on Back keeps the item shown last (a
            // cross-reference may have replaced the one in the arguments) and its receivers.
            if (mInfo == null) {
                mInfo = getArguments().getParcelable(KEY_ARGS_PRODUCT_INFO);

                // Helper to register receiver
                mFetchItemDetailsReceiver = new FetchItemDetailsReceiver();
                // Two receivers are registered: one for FETCH_ITEM_DETAILS results from
                // cross-reference taps, and one for CREATE_PICK responses.
                addBroadcastReciever(new BaseBroadcastReceiver(
                        mFetchItemDetailsReceiver), ItemsService.ACTION.FETCH_ITEM_DETAILS);

                // Helper to register receiver
                mCreatePickReceiver = new CreatePickReceiver();
                addBroadcastReciever(new BaseBroadcastReceiver(
                        mCreatePickReceiver), ItemsService.ACTION.CREATE_PICK);
            }

            frameKeyboardContainer = (FrameLayout) v.findViewById(R.id.frame_keyboard_container);
            // These views are rebuilt with each new view but stay detached until showKeyboard adds
            // one to frameKeyboardContainer.
            keyboardCreatePickView = new CreatePickView(getActivity());
            keyboardChangeCapacityView = new ChangeCapacityView(getActivity());
            // Enter on the capacity keyboard sends a CHANGE_CAPACITY request, and Enter on the
            // pick keyboard sends CREATE_PICK.
            keyboardChangeCapacityView.setChangeCapacityHandler(new ItemChangeCapacityHandler());
            keyboardCreatePickView.setBaseKeyboardHandler(new CreatePickHandler());

            mStoreNumberWidget.updateToCurrentClub();
            
        } else {
        	((BaseActionBarActivity)getActivity()).startTabActivity(ItemDetailsBarcodeScannerActivity.class);
        	getActivity().finish();
        }

        return v;
    }

    /*
     * onStart()
     * (non-Javadoc)
     * @see android.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();

        // Check if we have any args.
        if (mInfo != null) {
            // Done in onStart rather than onCreateView so the header and adapter are refilled
            // whenever the fragment becomes visible again, such as after Back from modular
            // details.
            setupProductInformation();
        }
    }

    /*
     * setupProductInformation()
     */
    private void setupProductInformation() {
        // Setup the product information header
        setupProductInfoHeader(mProductHeader, mInfo);
        // Without inventory only the header is filled; no adapter or group click handler is set.
        if (mInfo.getInventory() != null) {
            // Setup the expandable list adapter
            final ItemDetailsExpandableListAdapter adapter = new ItemDetailsExpandableListAdapter(
                    getActivity(), mInfo, this);
            // Set before the adapter reaches the list so the first draw already knows the
            // previously shown GTIN.
            adapter.setXRefPreviousGTIN(mPreviousGTIN);
            mListViewFeatures.setAdapter(adapter);
            mListViewFeatures.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                        long id) {
                    // The type of a group's first child identifies what kind of group was tapped.
                    int type = adapter.getChildType(groupPosition, 0);
                    boolean handleResult = false;
                    switch (type)  {
                        // Module location group
                        case ItemDetailsExpandableListAdapter.TYPE_MODS:
                            // With several locations the click is not consumed, so the list
                            // expands to show each one. With exactly one it opens modular details
                            // directly. With none it also returns false.
                            if (mInfo.getLocations().size() > 1) {
                                handleResult = false;
                            } else if (mInfo.getLocations().size() > 0){
                                onModClick(mInfo.getLocations().get(0));
                                handleResult = true;
                            }
                            break;
                        // Product info summary group
                        case ItemDetailsExpandableListAdapter.TYPE_PI_SUMMARY:
                            handleResult = true;
                            onPISummaryClick();
                    }
                    // Returning true tells ExpandableListView the click is consumed, so the group
                    // does not expand or collapse.
                    return handleResult;
                }
            });
        }

        // Analytics
        String itemNumber = mInfo.getItemNumber();
        if (itemNumber != null) {
            // Item 12345 is reported as the view name "Details 12345".
            mAnalytics.sendView("Details" + " " + itemNumber);
        }
        else {
            mAnalytics.sendView("Details");
        }
    }

    /**
     * setupProductInfoHeader(View header, ProductInformation info)
     * 
     * @param header The list header view to fill
     * @param info The item information to display
     */
    private void setupProductInfoHeader(View header, ProductInformation info) {

        // Get all the views for the item list header
        TextView tvUPC = (TextView) header.findViewById(R.id.txt_item_detail_item_upc);
        TextView tvItemNum = (TextView) header.findViewById(R.id.txt_item_detail_item_number);
        TextView tvDescription = (TextView) header.findViewById(R.id.txt_item_detail_item_desc);
        TextView tvCost = (TextView) header.findViewById(R.id.txt_item_detail_price);
        TextView tvDept = (TextView) header.findViewById(R.id.txt_item_detail_department);
        TextView tvFeatured = (TextView) header.findViewById(R.id.txt_item_detail_featured);

        tvUPC.setText("UPC #: " + info.getGTIN());
        tvItemNum.setText("Item: " + info.getItemNumber());
        tvDescription.setText(info.getDescription());

        // Use the currency formatter
        NumberFormat currencyFormat = DecimalFormat.getCurrencyInstance();
        // Currency.getInstance throws for a code that is not a known ISO 4217 currency. With code
        // "USD" and a US default locale, a price of 4.5 prints "$4.50".
        currencyFormat.setCurrency(Currency.getInstance(info.getPriceCurrencyCode()));
        tvCost.setText(currencyFormat.format(info.getPrice()));

        tvDept.setText("Dept. " + info.getDepartmentId());

        // Show or hide featured label
        tvFeatured.setVisibility(info.getFeatureIndicator() ? View.VISIBLE: View.INVISIBLE);

        // osca score
        TextView tvOSCA = (TextView) header.findViewById(R.id.txt_item_detail_osca);

        // TextUtils.isEmpty treats both null and "" as empty, so the OSCA line is removed from
        // layout in either case.
        if (!TextUtils.isEmpty(info.getOscaScore())) {
            String label = String.format("OSCA: %s", info.getOscaScore());

            tvOSCA.setText(label);

            tvOSCA.setVisibility(View.VISIBLE);
        } else {
            tvOSCA.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update the keyboards if needed
        keyboardCreatePickView.updateKeyboardIfNeeded(mAppContext);
        keyboardChangeCapacityView.updateKeyboardIfNeeded(mAppContext);
        // When the pick keyboard is not attached to the container, its old entry is cleared so a
        // stale quantity does not show next time.
        if (keyboardCreatePickView.getParent() != frameKeyboardContainer) {
            keyboardCreatePickView.clearTextEntryView();
        }

        if (keyboardCreatePickView.getParent() != frameKeyboardContainer) {
            keyboardCreatePickView.clearTextEntryView();
        }
    }

    /*
     * onOnHandClick()
     * (non-Javadoc)
     * @see ItemDetailsExpandableListAdapter.ItemDetailsExpandableListListener#onOnHandClick()
     */
    @Override
    public void onOnHandClick() {
    }

    /*
     * onCapacityClick()
     * (non-Javadoc)
     * @see ItemDetailsExpandableListAdapter.ItemDetailsExpandableListListener#onCapacityClick()
     */
    @Override
    public void onCapacityClick() {
    }
    
    @Override
    public void onCrossReferenceClick(ProductXRef productXRef) {
        
        String upc = productXRef.getGTIN();
        
        // A cross-reference without a GTIN cannot be looked up, so the tap is ignored.
        if (upc != null && upc.length() > 0) {
            
            // Item 123 referencing item 456 gives the label "123referenced456".
            String label = mInfo.getItemNumber() + "referenced" + productXRef.getItemNumber();
            
            // Analytics
            mAnalytics.sendEvent(getString(R.string.analytics_item_details_category),
                    getString(
                            R.string.analytics_item_details_xref_action), label, null);
            
            // Dismissing first leaves at most one progress dialog open if taps repeat.
            dismissProgressDialog();
            showProgressDialog();

            Intent searchItemDetails = new Intent(mAppContext, ItemsService.class);

            // Set the UPC and the barcode type
            searchItemDetails.putExtra(ItemsService.DATA_EXTRA.UPC, upc);
            searchItemDetails.putExtra(ItemsService.DATA_EXTRA.BARCODE_TYPE,
                    "UNKNOWN");

            // Set the action
            searchItemDetails.setAction(ItemsService.ACTION.FETCH_ITEM_DETAILS);

            // The reply arrives in FetchItemDetailsReceiver, which shows the referenced product in
            // this same fragment instead of pushing a new one.
            getActivity().startService(searchItemDetails);
        }
        
    }
    
    @Override
    public void onModClick(ProductLocation modName) {
        // The single location is wrapped in a list because the modular screen reads a parcelable
        // ArrayList under DATA_EXTRA_MOD_LOCATION.
        ArrayList<ProductLocation> productLocs = new ArrayList<ProductLocation>();
        productLocs.add(modName);
        Fragment modularDetails = new ModularDetailActivity();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ModularDetailActivity.DATA_EXTRA_MOD_LOCATION, productLocs);
        args.putString(ModularDetailActivity.DATA_EXTRA_GTIN, mInfo.getGTIN());
        args.putString(ModularDetailActivity.DATA_EXTRA_ITEM_NUMBER, mInfo.getItemNumber());
        modularDetails.setArguments(args);
        FragmentTransaction toModularDetails = getFragmentManager().beginTransaction();
        // getId() is the container this fragment was added to, so the new fragment takes its
        // place. Back pops to this fragment, whose onStart redraws mInfo.
        toModularDetails.replace(getId(), modularDetails);
        toModularDetails.addToBackStack(null);
        toModularDetails.commit();
    }
    
    @Override
    public void onPISummaryClick() {
        Fragment piSummary = new ProductInfoSummaryFragment();
        Bundle args = new Bundle();
        // Only the item number is passed; the summary fragment works from that alone.
        args.putString(ProductInfoSummaryFragment.KEY_ARGS_ITEM_NUMBER, mInfo.getItemNumber());
        piSummary.setArguments(args);
        FragmentTransaction toSummary = getFragmentManager().beginTransaction();
        toSummary.replace(getId(), piSummary);
        toSummary.addToBackStack(null);
        toSummary.commit();
    }

    /*
     * onClick(View v)
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Any keyboard is removed first so showKeyboard below adds into an empty container;
        // Android throws if a view that already has a parent is added again.
        frameKeyboardContainer.removeAllViews();

        switch (v.getId()) {
            case R.id.btn_item_print:
                 // Funnel
                mAnalytics.sendEvent(R.string.analytics_cat_geo_critical_functionality,
                        R.string.analytics_act_geo_success, R.string.analytics_lbl_geo_print_label);
                Intent print = new Intent(getActivity(), PrintActivity.class);
                print.putExtra(PrintActivity.DATA_EXTRA_GTIN, mInfo.getGTIN());
                print.putParcelableArrayListExtra(PrintActivity.DATA_MODULE_LOCATIONS,
                        new ArrayList<ProductLocation>(mInfo.getLocations()));
                startActivity(print);
                break;

            case R.id.btn_item_create_pick:
                // Funnel
                mAnalytics.sendEvent(R.string.analytics_cat_geo_critical_functionality,
                        R.string.analytics_act_geo_success, R.string.analytics_lbl_geo_create_pick);
                // showKeyboard disables both buttons, so they cannot be tapped again until
                // dismissKeyboard.
                showKeyboard(keyboardCreatePickView);
                mAnalytics.sendEvent("Eaches Key In", "tap", "key in", 0l);
                break;
            case R.id.btn_scan:
            	((BaseActionBarActivity)getActivity()).startTabActivity(ItemDetailsBarcodeScannerActivity.class);
            	break;
        }
    }

    /**
     * Shows the keyboard, hides the scan view
     * 
     * @param keyboardView The keyboard to show
     */
    private void showKeyboard(BaseKeyboardView keyboardView) {
        // Focus is set before the view is attached; the scan button is hidden while a keyboard is
        // up.
        keyboardView.setFocus();
        mScan.setVisibility(View.GONE);
        btnPrintLabel.setEnabled(false);
        btnCreatePick.setEnabled(false);
        
        frameKeyboardContainer.addView(keyboardView);
        // From here the activity's Back closes the keyboard instead of leaving the screen.
        isKeyboardVisible = true;
    }


    /**
     * Dismisses the keyboard, shows the scan view again
     */
    public void dismissKeyboard() {
        // Sends a cancel event labelled, for example, "0-12345" for item 12345. This runs every
        // time dismissKeyboard runs, including after a submit and after a fetch success.
        String label = "0" + "-" + mInfo.getItemNumber();
        // analytics
        mAnalytics.sendEvent(getString(R.string.analytics_create_pick_category),
                getString(R.string.analytics_create_pick_cancel_action), label, null);
        
        // The scan button returns only if a keyboard was actually shown; buttons, entries and the
        // flag are reset either way.
        if (frameKeyboardContainer.getChildCount() > 0) {
            frameKeyboardContainer.removeAllViews();
            mScan.setVisibility(View.VISIBLE);
        }
        btnPrintLabel.setEnabled(true);
        btnCreatePick.setEnabled(true);
        keyboardCreatePickView.clearTextEntryView();
        keyboardChangeCapacityView.clearTextEntryView();
        isKeyboardVisible = false;
    }

    public void onBackPressed() {
        // Closes a shown keyboard; otherwise the call goes on to the activity's Back handling.
        if (frameKeyboardContainer.getChildCount() > 0) {
            dismissKeyboard();
        } else {
            getActivity().onBackPressed();
        }
    }

    /*
     * Called when the item details return
     */
    private class FetchItemDetailsReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {

        /**
         * onServiceSuccess()
         */
        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context,
                Intent intent) {
            // The keyboard is closed because the product it would act on is about to change.
            dismissKeyboard();
            dismissProgressDialog();
            try {
                // parseLong throws for a null or non-numeric GTIN, which falls back to 0;
                // "0001234" becomes 1234, losing leading zeros.
                mPreviousGTIN = Long.parseLong(mInfo.getGTIN());
            }
            catch(Exception e){
                // ignore
                mPreviousGTIN = new Long(0);
            }

            // The service reply carries a bundle extra "DATA" holding the parcelable under the
            // same key; the redraw that follows builds a new adapter for it.
            mInfo = intent.getBundleExtra("DATA").getParcelable(
                    "DATA");
            setupProductInformation();
            
            mStoreNumberWidget.updateToCurrentClub();
            
        }

        /**
         * onServiceFailure()
         */
        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver, Context context,
                Intent intent) {

            dismissProgressDialog();

            final ErrorResponse error = intent
                    .getBundleExtra("DATA")
                    .getParcelable("DATA");

            String errorMessage = error.toString();

            // The dismiss listener below is attached after this call, to whatever dialog
            // mAlertDialog then holds.
            showAlertDialog("Error", errorMessage);

            // On Dismiss logout
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a 401 logs the user out on dismiss; any other status just closes the
                    // dialog.
                    if (error.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                        ((BaseActivity) getActivity()).
                                logout(CheckInRequest.CheckOutType.SERVER_401);

                }
            });
        }
    }

    /*
     * Called when the create pick request returns
     */
    private class CreatePickReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {

        /**
         * onServiceSuccess()
         */
        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {

            // analytics
            String label = mCreatePickQty + "-" + mInfo.getItemNumber();
            // With quantity "3" and item 12345 the label is "3-12345".
            mAnalytics.sendEvent(getString(R.string.analytics_create_pick_category),
                    getString(R.string.analytics_create_pick_add_action), label, null);
        }

        /**
         * onServiceFailure()
         */
        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            // Get the error response
            ErrorResponse error = intent.getBundleExtra("DATA").getParcelable(
                    "DATA");
            // Status 500 with quantity "3" gives the label "Error 500-3-12345"; the action matches
            // the success event, so the label prefix tells them apart.
            String statusCode = "" + error.getStatusCode();

            // analytics
            String label = "Error " + statusCode + "-" + mCreatePickQty + "-" + mInfo.getItemNumber();
            mAnalytics.sendEvent(getString(R.string.analytics_create_pick_category),
                    getString(R.string.analytics_create_pick_add_action), label, null);
        }
    }

    private class ItemChangeCapacityHandler implements ChangeCapacityView.ChangeCapacityHandler {

        @Override
        public void onChangePrinterClicked() {
            // Opens the printer scanner so the user can choose a different printer.
            startActivity(new Intent(getActivity(), PrinterScannerActivity.class));

            mAnalytics.sendEvent("Change Printer", "Tap", "Change", 0l);
        }

        @Override
        public void onEnterKeyPressed(String text) {
            
            Intent changeCapacity = new Intent(getActivity(), ItemsService.class);

            // Attach the action for the service request
            changeCapacity.setAction(ItemsService.ACTION.CHANGE_CAPACITY);
            changeCapacity.putExtra(ItemsService.DATA_EXTRA.UPC, mInfo.getGTIN());
            changeCapacity.putExtra(ItemsService.DATA_EXTRA.ITEMID, mInfo.getItemNumber());
            // Long.parseLong throws NumberFormatException for empty or non-digit text, so this
            // entry must hold digits.
            changeCapacity.putExtra(ItemsService.DATA_EXTRA.QUANTITY, Long.parseLong(text));
            getActivity().startService(changeCapacity);
            
            // Set our keyboard/button
            dismissKeyboard();
            
            // Provide feedback
            Toast green = Utilities.getCustomToast(getActivity(),
                    "Capacity Updated Submitted. Item may have multiple locations.");
            green.show();
            
            mAnalytics.sendEvent("Change Shelf Capacity Updated", "Capacity Changed",
                    mInfo.getDescription(), 0l);
            
            // Always clear the keyboard
            keyboardChangeCapacityView.clearTextEntryView();
            
        }
    }

    private class CreatePickHandler implements BaseKeyboardView.BaseKeyboardHandler {
        @Override
        public void onEnterKeyPressed(String text) {
            // Empty entry is ignored and the keyboard stays open.
            if (text.length() != 0) {
                
                // Kept for CreatePickReceiver, which labels its analytics event with this text
                // once the service replies.
                mCreatePickQty = text;
                
                Intent createPick = new Intent(getActivity(), ItemsService.class);

                // Attach the action for the service request
                createPick.setAction(ItemsService.ACTION.CREATE_PICK);
                // The whole product parcelable goes to the service, not only its GTIN.
                createPick.putExtra(ItemsService.DATA_EXTRA.PRODUCT, mInfo);
                createPick.putExtra(ItemsService.DATA_EXTRA.QUANTITY, Long.parseLong(text));
                getActivity().startService(createPick);
                
                // Set our keyboard/button
                dismissKeyboard();
                
                // Provide feedback
                Toast green = Utilities.getCustomToast(mAppContext,
                        "Pick has been submitted");
                green.show();
                
                // Always clear the keyboard
                keyboardCreatePickView.clearTextEntryView();
            }
        }
    }
}
