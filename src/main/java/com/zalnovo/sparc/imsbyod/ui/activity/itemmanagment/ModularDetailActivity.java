/*
 * Shows the products stocked at one module location and lets the user open or print any of them,
 * with all loading done through ItemsService. onCreateView reads the location list, GTIN and item
 * number from the fragment arguments, registers one receiver per service action, then requests
 * module details by plan ID. ModDetailReceiver fills the list and scrolls near the row whose GTIN
 * matches the opening product. Tapping a row requests item details by that row's GTIN, and
 * FetchItemDetailsReceiver then swaps this fragment for ItemManagmentFragment. A row's print
 * button opens PrintActivity with that GTIN and the whole location list.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.ProductInformation;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductInLocation;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductLocation;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.items.ItemsService;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseFragment;
import com.zalnovo.sparc.imsbyod.ui.activity.itemmanagment.adapter.ModItemArrayAdapter;
import com.zalnovo.sparc.imsbyod.ui.activity.printer.PrintActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ModularDetailActivity extends BaseFragment implements
        AdapterView.OnItemClickListener, ModItemArrayAdapter.ModItemPrintClickListener {

    /**
     * Argument keys; the MOD_LOC entry holds a parcelable list of ProductLocation, not a string,
     * and only its first entry supplies the location and plan ID.
     */
    public static String DATA_EXTRA_MOD_LOCATION = "MOD_LOC";
    public static String DATA_EXTRA_GTIN = "GTIN";
    public static String DATA_EXTRA_ITEM_NUMBER = "ITEM_NUMBER";

    private ListView mListView;
    private TextView mModCount;

    private String mModLocation;
    private String mPlanId;
    /**
     * The GTIN of the product this screen was opened for, compared as a number against each row's
     * GTIN string to choose the first scroll position.
     */
    private Long mGTIN;
    /**
     * Kept whole so print requests can forward every location, not just the first.
     */
    private ArrayList<ProductLocation> mProdLocs;

    /**
     * Null unless arguments were supplied; it is only used to name the analytics view.
     */
    String mItemNumber = null;


    /**
     * Created only when module details arrive, so list rows and item clicks exist only after it is
     * set.
     */
    private ModItemArrayAdapter mModItemArrayAdapter;

    /**
     * Each service action has its own receiver, so success and failure for module details and for
     * item details are handled separately.
     */
    private ModDetailReceiver mModDetailReceiver;
    private FetchItemDetailsReceiver mFetchItemDetailsReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_item_details_mod, container, false);
        ((BaseActionBarActivity) getActivity())
                .postSetTitleText(R.string.activity_label_item_details);

        Bundle args = getArguments();

        // With arguments present, get(0) needs at least one location and Long.parseLong throws
        // NumberFormatException for a non-numeric GTIN; without arguments mPlanId stays null and
        // is still sent to the service.
        if (args != null) {
            mProdLocs = args.getParcelableArrayList(DATA_EXTRA_MOD_LOCATION);
            mModLocation = mProdLocs.get(0).getLocation();
            mPlanId = mProdLocs.get(0).getPlanId();
            mGTIN = Long.parseLong(args.getString(DATA_EXTRA_GTIN));
            mItemNumber = new String(args.getString(DATA_EXTRA_ITEM_NUMBER));
        }

        mModCount = (TextView) v.findViewById(R.id.txt_modcount);
        mListView = (ListView) v.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);

        mModDetailReceiver = new ModDetailReceiver();
        // Both receivers are registered before getModDetails starts the service, so a listener is
        // in place before any reply.
        addBroadcastReciever(new BaseBroadcastReceiver(mModDetailReceiver),
                ItemsService.ACTION.GET_MODULE_DETAILS);

        mFetchItemDetailsReceiver = new FetchItemDetailsReceiver();
        addBroadcastReciever(new BaseBroadcastReceiver(mFetchItemDetailsReceiver),
                ItemsService.ACTION.FETCH_ITEM_DETAILS);

        getModDetails();

        if (mModLocation != null) {
            TextView modLoc = (TextView) v.findViewById(R.id.txt_modloc);
            modLoc.setText(mModLocation);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mItemNumber != null)
            mAnalytics.sendView("Modular Details " + mItemNumber);
    }

    /**
     * The progress dialog shown here is dismissed by ModDetailReceiver on either success or
     * failure.
     */
    private void getModDetails() {
        showProgressDialog(getResources().getString(R.string.dialog_generic_message));

        Intent modDetails = new Intent(mAppContext, ItemsService.class);
        modDetails.setAction(ItemsService.ACTION.GET_MODULE_DETAILS);
        modDetails.putExtra(ItemsService.DATA_EXTRA.PLAN_ID, mPlanId);
        getActivity().startService(modDetails);
    }

    /**
     * A null or empty code does nothing; otherwise any open dialog is dismissed first so only one
     * progress dialog shows, and the reply goes to FetchItemDetailsReceiver.
     */
    private void searchUPC(String upc, String barcodeType) {
        if (upc != null && upc.length() > 0) {
            dismissProgressDialog();
            showProgressDialog(getResources().getString(R.string.dialog_generic_message));

            // Show a progress dialog and perform the search
            Intent searchItemDetails = new Intent(mAppContext, ItemsService.class);
            searchItemDetails.putExtra(ItemsService.DATA_EXTRA.UPC, upc);
            searchItemDetails.putExtra(ItemsService.DATA_EXTRA.BARCODE_TYPE, barcodeType);
            searchItemDetails.setAction(ItemsService.ACTION.FETCH_ITEM_DETAILS);
            getActivity().startService(searchItemDetails);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        ProductInLocation product = mModItemArrayAdapter.getItem(position);
        // Row taps reuse the barcode search with the row's GTIN and the literal barcode type
        // UNKNOWN.
        searchUPC(product.getGTIN(), "UNKNOWN");
    }

    @Override
    public void onModItemPrintClicked(ProductInLocation product) {

        mAnalytics.sendEvent(getString(R.string.analytics_mod_details_category),
                getString(R.string.analytics_mod_details_action),
                getString(R.string.analytics_mod_details_label),
                null);

        Intent print = new Intent(mAppContext, PrintActivity.class);
        print.putExtra(PrintActivity.DATA_EXTRA_GTIN, product.getGTIN());  // Barcode
        print.putParcelableArrayListExtra(PrintActivity.DATA_MODULE_LOCATIONS, mProdLocs);
        startActivity(print);
    }

    private class ModDetailReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {
        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            dismissProgressDialog();
            // The reply bundle and the payload inside it both use the key DATA.
            Bundle bundle = intent.getBundleExtra("DATA"); // HARDCODE STRING

            ArrayList<ProductInLocation> products = bundle.getParcelableArrayList("DATA");

            String itemsLabel;
            // Only counts above one are plural: 3 shows "3 Items", while 1 and 0 show "1 Item" and
            // "0 Item".
            if (products.size() > 1)
                itemsLabel = " Items";
            else
                itemsLabel = " Item";
            mModCount.setText(products.size() + itemsLabel);
            mModItemArrayAdapter = new ModItemArrayAdapter(mAppContext, products, mGTIN, ModularDetailActivity.this);
            mListView.setAdapter(mModItemArrayAdapter);

            // Scrolls to the row before the first GTIN match, 20 pixels from the top, so the match
            // shows as the second visible row; a match at index 4 gives setSelectionFromTop(3,
            // 20), one at index 0 stays at 0, and with no match the list stays at the top.
            // Changing i is harmless because the loop breaks right after, and a non-numeric row
            // GTIN makes parseLong throw.
            for (int i = 0; i < products.size(); i++) {
                if (mGTIN.equals(Long.parseLong(products.get(i).getGTIN()))) {
                    if (i > 0)
                        i--;

                    mListView.setSelectionFromTop(i, 20);

                    break;
                }
            }
        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            // The alert text is the ErrorResponse's toString().
            dismissProgressDialog();
            Bundle b = intent.getBundleExtra("DATA"); //HARDCODE STRING
            ErrorResponse error = b.getParcelable("DATA");
            String errMessage = error.toString();
            showAlertDialog("Error", errMessage);
        }
    }

    private class FetchItemDetailsReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {
        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            dismissProgressDialog();
            Bundle b = intent.getBundleExtra("DATA"); //HARDCODE STRING

            ProductInformation info = b.getParcelable("DATA");

            Bundle args = new Bundle();
            args.putParcelable(ItemManagmentFragment.KEY_ARGS_PRODUCT_INFO, info);

            // Replaces the container this fragment sits in (getId()) with ItemManagmentFragment
            // tagged ITEM_DETAILS; the back-stack entry lets Back return to this list.
            FragmentTransaction initialTransaction = getFragmentManager().beginTransaction();
            Fragment itemManagment = new ItemManagmentFragment();
            itemManagment.setArguments(args);
            initialTransaction.addToBackStack(null);
            initialTransaction.replace(getId(), itemManagment, "ITEM_DETAILS");
            initialTransaction.commit();
        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            dismissProgressDialog();
            Bundle b = intent.getBundleExtra("DATA"); //HARDCODE STRING
            final ErrorResponse error = b.getParcelable("DATA");
            String errorMessage = error.toString();
            showAlertDialog("Error", errorMessage);

            // The logout waits until the user closes the alert and happens only for HTTP 401,
            // using the SERVER_401 checkout type; other status codes just close the alert.
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (error.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        ((BaseActivity) getActivity()).logout(CheckInRequest.CheckOutType.SERVER_401);
                    }
                }
            });
        }
    }

}
