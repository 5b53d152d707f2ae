/*
 * Collects the printer, label format, module location and quantity for one product (its GTIN comes
 * from the launching intent), then starts PrinterService with the print job and waits for its
 * broadcast reply. The printer and label choices are stored in PrinterUtilities and read back by
 * initPrintPrefs. That method runs on every resume, after the keyboard closes and after a module
 * pick, and it decides which buttons are enabled. Printer and label are chosen in separate
 * activities started for a result, the module through a spinner opened from code, and the quantity
 * on a keyboard view added to a frame. On success the activity shows a toast and finishes; on
 * failure it shows an alert.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.printer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.Print;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductLocation;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.printer.PrinterService;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.PrinterScannerActivity;
import com.zalnovo.sparc.imsbyod.ui.view.BaseKeyboardView;
import com.zalnovo.sparc.imsbyod.ui.view.PrinterUtilities;

import java.util.ArrayList;
import java.util.List;

public class PrintActivity extends BaseActionBarActivity implements View.OnClickListener {

	private static final String TAG = PrintActivity.class.getName();

	/**
	 * Intent extra keys: onCreate reads the GTIN as a String and the module locations as a
	 * parcelable ArrayList of ProductLocation.
	 */
	public static final String DATA_EXTRA_GTIN = TAG + ".GTIN";
	public static final String DATA_MODULE_LOCATIONS = TAG + ".MODULE_LOCATIONS";

	private String mGTIN;
	private List<ProductLocation> mBinLocations;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int GET_PRINTER_ADDRESS = 1;
	private static final int GET_LABEL_TYPE = 2;

	private static final String RESULT_PRINTER_ADDRESS_EXTRA = TAG + ".Printer_Address_Extra";
	private static final String RESULT_LABEL_EXTRA = TAG + ".Label_Extra";

	private FrameLayout frameKeyboardContainer;
	private SelectQuantityView keyboardSelectQuantityView;

	private PrinterUtilities mPrinterUtilities;
	private Button mBtnSelectPrinter;
	private Button mBtnPrint;
	private Button mBtnTypes;
	private Button mBtnQuantity;
	private Button mBtnModule;


	private Spinner mModuleSpinner;
	private String mPrinterId;
	private String mLabelType;
	private ProductLocation mSelectedModuleLocation;

	private TextView mModuleName;
	private TextView mModuleLabel;

	private TextView mPrinterName;
	private TextView mPrinterLabel;

	private TextView mPrinterFormatName;
	private TextView mPrinterFormatLabel;

	private TextView mPrinterQuantitytLabel;
	private TextView mPrinterQuantity;


	/**
	 * Starts at 1 and is only replaced by a parsed value greater than zero.
	 */
	private Integer mQuantity = 1;
	private boolean isKeyboardVisible = false;

	private SendToPrinterReceiver mSendToPrinterReceiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_print_label);
		postSetTitleText(R.string.activity_label_print_shelf_label);

		mSendToPrinterReceiver = new SendToPrinterReceiver();
		// Service results for the PRINT_LABEL action are routed to SendToPrinterReceiver, which
		// closes the progress dialog shown when printing starts.
		addBroadcastReciever(new BaseBroadcastReceiver(mSendToPrinterReceiver), PrinterService.ACTION.PRINT_LABEL);

		mBtnSelectPrinter = (Button) findViewById(R.id.btn_select_printer);
		mBtnSelectPrinter.setOnClickListener(this);

		mBtnPrint = (Button) findViewById(R.id.btn_print);
		mBtnPrint.setOnClickListener(this);
		// Print, label and module buttons start disabled; initPrintPrefs, run from onResume,
		// decides their real state.
		mBtnPrint.setEnabled(false);

		mBtnTypes = (Button) findViewById(R.id.btn_select_label);
		mBtnTypes.setOnClickListener(this);
		mBtnTypes.setEnabled(false);


		mPrinterUtilities = PrinterUtilities.getInstance(getApplicationContext());

		mBtnModule = (Button) findViewById(R.id.btn_select_module);
		mBtnModule.setOnClickListener(this);
		mBtnModule.setEnabled(false);

		mModuleLabel = (TextView) findViewById(R.id.txt_select_module);
		mModuleName = (TextView) findViewById(R.id.txt_module_name);

		mPrinterLabel = (TextView) findViewById(R.id.txt_select_printer);
		mPrinterName = (TextView) findViewById(R.id.txt_printer_name);

		mPrinterFormatLabel = (TextView) findViewById(R.id.txt_select_label);
		mPrinterFormatName = (TextView) findViewById(R.id.txt_label_name);

		mPrinterQuantitytLabel = (TextView) findViewById(R.id.txt_select_quantity);
		mPrinterQuantity = (TextView) findViewById(R.id.txt_label_quantity);
		mPrinterQuantity.setText("" + mQuantity);
		mBtnQuantity = (Button) findViewById(R.id.btn_select_quantity);
		mBtnQuantity.setOnClickListener(this);

		frameKeyboardContainer = (FrameLayout) findViewById(R.id.frame_keyboard_container);
		keyboardSelectQuantityView = new SelectQuantityView(this);
		keyboardSelectQuantityView.setBaseKeyboardHandler(new BaseKeyboardView.BaseKeyboardHandler() {
			@Override
			public void onEnterKeyPressed(String key) {
				// Input that is not a number or does not fit in an int throws, and the exception
				// is swallowed. Zero and negative values are ignored, so "0" keeps the old
				// quantity and "12" sets 12. The keyboard is dismissed in every case.
				try {
					int qty = Integer.parseInt(key);
					if (qty > 0) {
						PrintActivity.this.mQuantity = qty;
						mPrinterQuantity.setText("" + String.valueOf(mQuantity));
					}
				} catch (Exception e) {
				}

				dismissKeyboard();
			}
		});


		Bundle args = getIntent().getExtras();
		if (args != null) {
			mGTIN = args.getString(DATA_EXTRA_GTIN);
			mBinLocations = args.getParcelableArrayList(DATA_MODULE_LOCATIONS);
		}
		// Empty list instead of null so the size checks in initPrintPrefs and the loop below work
		// when the intent has no locations.
		if (mBinLocations == null) mBinLocations = new ArrayList<ProductLocation>();


		mModuleSpinner = (Spinner) findViewById(R.id.spinner_module);

		final ArrayList<String> moduleList = new ArrayList<String>();

		for (ProductLocation loc : mBinLocations) {
			moduleList.add(loc.getLocation());
		}

		// Trailing empty entry is hidden from the list and serves as the initial "nothing selected" item
		moduleList.add("");
		@SuppressWarnings("unchecked")
		ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_spinner_item, moduleList) {
			// Reports one item fewer than the list holds, so the trailing empty entry never
			// appears in the dropdown; with three locations the adapter holds four strings but
			// shows three rows.
			@Override
			public int getCount() {
				return super.getCount() - 1;
			}
		};

		adapter.setDropDownViewResource(
				R.layout.listitem_printer_product_location);

		mModuleSpinner.setAdapter(adapter);

		// Selects the hidden empty entry (index 3 of 4 in the example above). No item listener is
		// attached yet, so this selection does not call onModuleSelected.
		mModuleSpinner.setSelection(moduleList.size() - 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		initPrintPrefs();
	}

	@Override
	public void onStart() {
		super.onStart();
		mAnalytics.sendView("Print Shelf Label");
	}

	/**
	 * Expects both saved values to be non-null, since length() is called on them. With no printer,
	 * both print and label choice are disabled; with no label, only print is disabled. A missing
	 * module never blocks printing.
	 */
	private void initPrintPrefs() {
		mPrinterId = mPrinterUtilities.getSavedPrinterId();
		mLabelType = mPrinterUtilities.getPrinterLabelDescription();

		boolean enablePrint = true;
		boolean enableTypes = true;

		if (mPrinterId.length() == 0) {
			mPrinterName.setText(
					String.format(getString(R.string.fragment_print_last_selected),
							getString(R.string.fragment_print_none_selected)));
			mPrinterLabel.setText(R.string.fragment_print_select_printer_none);
			enablePrint = false;
			enableTypes = false;
		} else {
			mPrinterName.setText(String.format(getString(R.string.fragment_print_last_selected), mPrinterId));
			mPrinterLabel.setText(R.string.fragment_print_select_printer);
		}

		if (mLabelType.length() == 0) {
			mPrinterFormatName.setText(
					String.format(getString(R.string.fragment_print_last_selected),
							getString(R.string.fragment_print_none_selected)));
			mPrinterFormatLabel.setText(R.string.fragment_print_select_label_none);
			enablePrint = false;
		} else {
			mPrinterFormatName.setText(String.format(getString(R.string.fragment_print_last_selected), mLabelType));
			mPrinterFormatLabel.setText(R.string.fragment_print_select_label);

		}

		boolean enableModules;
		// With no locations the module stays null and "Default Module" is shown. With exactly one,
		// it is picked automatically. With more, the user must choose, and "None" is shown until
		// they do.
		if (mBinLocations.size() == 0) {
			enableModules = false;
			mModuleName.setText("Default Module");
			mModuleLabel.setText(R.string.fragment_print_select_module);
		} else if (mBinLocations.size() == 1) {
			mSelectedModuleLocation = mBinLocations.get(0);
			enableModules = false;
			mModuleName.setText(mSelectedModuleLocation.getLocation());
			mModuleLabel.setText(R.string.fragment_print_select_module);
		} else {
			enableModules = true;
			String module;
			if (mSelectedModuleLocation != null) {
				module = mSelectedModuleLocation.getLocation();
				mModuleLabel.setText(R.string.fragment_print_select_module);
			} else {
				module = "None";
				mModuleLabel.setText(R.string.fragment_print_select_module_none);
			}
			mModuleName.setText(module);
		}
		mBtnModule.setEnabled(enableModules);
		mBtnPrint.setEnabled(enablePrint);
		mBtnTypes.setEnabled(enableTypes);
		// Re-enables the buttons that showKeyboard turned off.
		mBtnQuantity.setEnabled(true);
		mBtnSelectPrinter.setEnabled(true);
	}

	/**
	 * Stores the chosen location, then refreshes the labels and button states from it.
	 */
	private void onModuleSelected(ProductLocation location) {
		mSelectedModuleLocation = location;
		initPrintPrefs();
	}

	/**
	 * Updates only the label text, and only for a non-empty code. Button states are refreshed when
	 * onResume runs initPrintPrefs again after the result arrives.
	 */
	private void setLabelType(String code) {
		TextView labelName = (TextView) findViewById(R.id.txt_label_name);
		if (code.length() > 0) {
			labelName.setText(String.format(getString(R.string.fragment_print_last_selected), code));
		}
	}

	private void setPrinterAddress(String address) {
		TextView printerName = (TextView) findViewById(R.id.txt_printer_name);
		if (address.length() > 0) {
			printerName.setText(
					String.format(getString(R.string.fragment_print_last_selected), address));
		}
	}

	/**
	 * Turns off every button while the keyboard is shown, so nothing else can start until
	 * dismissKeyboard restores them.
	 */
	private void showKeyboard(BaseKeyboardView keyboardView) {
		keyboardView.setFocus();
		frameKeyboardContainer.addView(keyboardView);
		isKeyboardVisible = true;

		mBtnModule.setEnabled(false);
		mBtnPrint.setEnabled(false);
		mBtnTypes.setEnabled(false);
		mBtnQuantity.setEnabled(false);
		mBtnSelectPrinter.setEnabled(false);
	}

	public void dismissKeyboard() {
		if (frameKeyboardContainer.getChildCount() > 0) {
			frameKeyboardContainer.removeAllViews();
		}
		// Clears typed text so the next opening starts empty.
		keyboardSelectQuantityView.clearTextEntryView();
		isKeyboardVisible = false;
		initPrintPrefs();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open keyboard and only leaves the activity when no keyboard is
		// shown.
		if (frameKeyboardContainer.getChildCount() > 0) {
			dismissKeyboard();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Other request codes and cancelled results are ignored, so the shown text stays as it
		// was.
		switch (requestCode) {
			case GET_PRINTER_ADDRESS:
				if (resultCode == RESULT_OK) {
					setPrinterAddress(mPrinterUtilities.getSavedPrinterId());
				}
				break;
			case GET_LABEL_TYPE:
				if (resultCode == RESULT_OK) {
					setLabelType(mPrinterUtilities.getPrinterLabelDescription());
				}
				break;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;

		switch (v.getId()) {

			case R.id.btn_select_module:
				mAnalytics.sendView("Print Select Modular");
				// Opens the dropdown, then attaches a new listener on each click, replacing the
				// previous one. Spinner positions 0 to n-1 match mBinLocations order, so a
				// position indexes the list directly.
				mModuleSpinner.performClick();
				mModuleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Computed once, when the listener is created, not on each selection.
					String modularLabel = (mModuleSpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) ? "Select Modular" : "Change Modular";

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						getGoogleAnalytics().sendEvent(getString(R.string.analytics_print_label_category), getString(R.string.analytics_print_label_action),
								modularLabel, null);
						onModuleSelected(mBinLocations.get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				break;
			case R.id.btn_select_printer:
				// Tells a first choice from a change by comparing the shown printer text with the
				// formatted "none selected" string that initPrintPrefs writes when no printer is
				// saved.
				String printerAction = (!mPrinterName.getText().equals(String.format(getString(R.string.fragment_print_last_selected),
						getString(R.string.fragment_print_none_selected)))) ? "Change Printer" : "Select Printer";
				getGoogleAnalytics().sendEvent(getString(R.string.analytics_print_label_category), getString(R.string.analytics_print_label_action),
						printerAction, null);
				Intent scanPrinter = new Intent(this, PrinterScannerActivity.class);
				startActivityForResult(scanPrinter, GET_PRINTER_ADDRESS);
				break;
			case R.id.btn_select_label:
				// Same test for the label, using the prompt text that initPrintPrefs sets when no
				// label is saved.
				String labelAction = (!mPrinterFormatLabel.getText().toString().equals(getString(R.string.fragment_print_select_label_none))) ? "Change Label" : "Select Label";
				getGoogleAnalytics().sendEvent(getString(R.string.analytics_print_label_category), getString(R.string.analytics_print_label_action),
						labelAction, null);
				Intent chooseLabel = new Intent(this, ChooseLabelActivity.class);
				startActivityForResult(chooseLabel, GET_LABEL_TYPE);
				break;
			case R.id.btn_select_quantity:
				showKeyboard(keyboardSelectQuantityView);
				break;
			case R.id.btn_print:
				// The progress dialog stays up until one of the receiver callbacks dismisses it.
				showProgressDialog();
				getGoogleAnalytics().sendEvent(getString(R.string.analytics_print_label_category), getString(R.string.analytics_print_label_action),
						"Print Label", null);
				getGoogleAnalytics().sendEvent(getString(R.string.analytics_print_label_type_category), getString(R.string.analytics_print_label_type_action),
						mPrinterUtilities.getPrinterLabelDescription(), null);
				intent = new Intent(this, PrinterService.class);
				intent.setAction(PrinterService.ACTION.PRINT_LABEL);
				// The module location may be null when there are no locations or none has been
				// chosen yet, and it is passed on as is.
				Print params = mPrinterUtilities.buildPrintParameters(mGTIN, mQuantity, mSelectedModuleLocation);
				intent.putExtra(PrinterService.DATA_EXTRA.PRINT_PARAMS, params);
				startService(intent);
				break;
		}
	}

	/**
	 * Handles the service's broadcast reply for a print request.
	 */
	private class SendToPrinterReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {
		@Override
		public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {
			dismissProgressDialog();
			Toast toast = Toast.makeText(PrintActivity.this, "LABEL SENT TO PRINTER", Toast.LENGTH_SHORT);
			toast.show();
			// Closes the screen after a successful send.
			finish();
		}

		@Override
		public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
			dismissProgressDialog();
			// Reads the ErrorResponse stored as parcelable "DATA" inside the bundle extra also
			// named "DATA".
			ErrorResponse errorResponse = intent.getBundleExtra("DATA").getParcelable("DATA");
			String message = errorResponse.toString();
			showAlertDialog("Error", message);
		}
	}
}
