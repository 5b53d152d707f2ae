/*
 * Lets the user choose a print label format for the saved printer. On creation it records the
 * stored format, registers a receiver for the label-types reply and asks PrinterService for the
 * types, showing a progress dialog until the reply arrives. A successful reply fills the list and
 * highlights the stored format. Tapping a row saves that row's code and description as the printer
 * label format, reports the choice to analytics and finishes with RESULT_OK. A failure reply is
 * shown in an alert.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.printer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.PrintLabelType;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.printer.PrinterService;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;
import com.zalnovo.sparc.imsbyod.ui.view.PrinterUtilities;
import com.zalnovo.sparc.imsbyod.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ChooseLabelActivity extends BaseActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ChooseLabelActivity.class.getName();
    private static final String RESULT_LABEL_EXTRA = "Label_Extra";

    private ListView mLabelsList;
    private PrintLabelTypesReceiver mPrintLabelTypesReceiver;
    private PrinterUtilities mPrinterUtilities;

    /**
     * Starts empty and is replaced by the service's list on success; row positions index into it.
     */
    private List<PrintLabelType> mJsonResponse = new ArrayList<PrintLabelType>();
    /**
     * Read once in onCreate, before any new choice is saved, and used by the adapter to mark the
     * active row.
     */
    private String mPreviousLabelFormat = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_print_choose_label);

        postSetTitleText(R.string.activity_label_item_details);
        setSelectedTab(0);

        mPrintLabelTypesReceiver = new PrintLabelTypesReceiver();
        mPrinterUtilities = PrinterUtilities.getInstance(getApplicationContext());

        // Registered before the request is sent, so the reply has a receiver waiting for it.
        addBroadcastReciever(new BaseBroadcastReceiver(mPrintLabelTypesReceiver), PrinterService.ACTION.GET_LABEL_TYPES);

        mLabelsList = (ListView)findViewById(R.id.lv_label_list);


        mPreviousLabelFormat = mPrinterUtilities.getPrinterLabelFormat();

        getPrinterLabelTypes();

    }

    private void getPrinterLabelTypes() {

        showProgressDialog();

        Intent printerIntent = new Intent(this, PrinterService.class);
        printerIntent.setAction(PrinterService.ACTION.GET_LABEL_TYPES);
        // The service looks up label types for this printer id, which is taken from the saved
        // printer settings.
        String currentPrinterId = mPrinterUtilities.getSavedPrinterId();

        printerIntent.putExtra(PrinterService.DATA_EXTRA.PRINTERID, currentPrinterId);
        startService(printerIntent);


    }


    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.sendView("Print Choose Label");
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {

            // The position maps straight into mJsonResponse because the adapter was built over
            // that same list.
            String labelCode = mJsonResponse.get(position).getCode();
            String labelDescription = mJsonResponse.get(position).getDescription();
            mPrinterUtilities.setPrinterLabelFormat(labelCode, labelDescription);

            mAnalytics.sendEvent(getString(R.string.analytics_choose_label_category), getString(R.string.analytics_choose_label_action), labelDescription, null);

            // The caller sees RESULT_OK only after the new format has been saved.
            setResult(RESULT_OK);
            finish();
        }
        catch (NullPointerException e) {
            // Any NullPointerException from the lookup, the save or the analytics call ends here;
            // the screen stays open and no result is set.
            Log.d(TAG, "NPE caught on itemclick");
        }
    }

    // On Click event handler method
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch(view.getId()) {

            // Back finishes without setting a result, so the caller gets the default canceled
            // result.
            case R.id.txt_back:
                finish();
                break;

            default:
                break;
        }

    }

    private class PrintLabelTypesReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {

        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {

            dismissProgressDialog();
            // The service packs its payload in a bundle stored under "DATA", and the list or error
            // sits in that bundle under the same key.
            Bundle bundle = intent.getBundleExtra("DATA");

            mJsonResponse = bundle.getParcelableArrayList("DATA");
            LabelsArrayAdapter adapter = new LabelsArrayAdapter(ChooseLabelActivity.this, mJsonResponse);
            mLabelsList.setAdapter(adapter);

            // Item clicks are wired only once data is present, so taps cannot index an unfilled
            // list.
            mLabelsList.setOnItemClickListener(ChooseLabelActivity.this);
        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {

            dismissProgressDialog();
            Bundle bundle = intent.getBundleExtra("DATA");

            ErrorResponse errorResp = bundle.getParcelable("DATA");
            // The alert text is the error object's toString output.
            String errMessage = errorResp.toString();

            showAlertDialog("Error", errMessage);

        }
    }

    /**
     * Renders each label type as a single TextView row showing its description.
     */
    public class LabelsArrayAdapter extends ArrayAdapter<PrintLabelType> {
        private final Activity mContext;
        private final List<PrintLabelType> mList;

        public LabelsArrayAdapter(Activity context, List<PrintLabelType> list) {
            super(context, R.layout.listitem_printer_label, list);
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            // Reuse is limited to TextViews because the row is cast to TextView below, so the
            // inflated layout must also have a TextView root.
            if(convertView != null && convertView instanceof TextView) {
                // Reuse the old view
                view = convertView;
            } else {
                // Create a new view
                LayoutInflater inflater = mContext.getLayoutInflater();
                view = inflater.inflate(R.layout.listitem_printer_label, null);
            }

            String description = mList.get(position).getDescription();
            // The code, not the description, is compared with the stored format to decide which
            // row is activated.
            String formatCode = mList.get(position).getCode();
            // set the text label to the row
            TextView tv = (TextView)view;
            tv.setText(description);

            // Mark the currently selected label format
            view.setActivated(mPreviousLabelFormat.equals(formatCode));

            return view;
        }
    }
}
