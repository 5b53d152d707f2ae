/*
 * Signs a vendor user into a chosen store and then routes them through location check-in to the
 * welcome screen. A tap on sign-in runs initLogin, validateFields, callLogin and then login, which
 * starts AuthenticationService; every later step arrives as a local broadcast handled by one of
 * the inner receiver classes. LoginReceiver updates the session and then either requests a
 * location fix or fakes a timeout. LocationReceiver then checks in directly or shows
 * CheckInDialogFragment, and both check-in routes end in successfulLogin. That method shows the
 * terms dialog on the first login and otherwise opens WelcomeActivity. Shared state includes
 * mStore, mOriginalStoreId, the session and device-settings singletons, and a default-preferences
 * flag recording that the terms were accepted.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.login;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.database.AppNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.domain.database.ParseNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.domain.model.AppNotification;
import com.zalnovo.sparc.imsbyod.domain.model.AuthenticationResponse;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.model.DeviceSettings;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.service.auth.AuthenticationService;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.domain.service.settings.SettingsService;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.domain.session.DeviceSettingsSingleton;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.parsenotifications.ParseNotificationListActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.storelocator.StoreLocatorLoginActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.WelcomeActivity;
import com.zalnovo.sparc.imsbyod.util.AutoRegisteredReceiverCollection;
import com.zalnovo.sparc.imsbyod.util.Log;
import com.zalnovo.sparc.imsbyod.util.location.BaseLocationUtility;

import java.util.List;

/**
 * All clickable views share the single onClick switch below, and the receivers added in onCreate
 * are the only way results from started services come back to this screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getName();
	
	/**
	 * Default-preferences key set to true only when the user accepts the terms in showTOS. It is
	 * read with a false default, so a device that has never accepted the terms sees the dialog.
	 */
	private static final String KEY_NOT_FIRST_LOGIN = "KEY_NOT_FIRST_LOGIN";

	private View mForgotPassword;
	private View mDontHaveAccount;
	private View mGotoLocator;
	private View mChangeStore;
	private Button mNotifications;

	private LoginReceiver mLoginReceiver;

	private View mLogin;
	private EditText mUserName;
	private EditText mPassword;
	/**
	 * Must be checked for validateFields to pass; there is no other use of it.
	 */
	private CompoundButton mTakedToStoreAssociate;
    /**
     * Store number held by the session when onCreate ran, or null if there was none. It is passed
     * with the newly chosen store to setStoreNumberDimension after login.
     */
    private String mOriginalStoreId;
	
	/**
	 * Null until restored from the session or returned by the store locator. callLogin,
	 * LoginReceiver success and LocationReceiver dereference it, so they rely on validateFields
	 * having rejected a null store first.
	 */
	private StoreLocation mStore = null;
	private SharedPreferences mPrefs;
	/**
	 * Request code shared by the locator button and the change-store frame, so onActivityResult
	 * treats both the same way.
	 */
	private static final int CHANGE_STORE_RESULT = 1;

	/**
	 * Holds -1 until onCreate queries Play Services; the result is only written to the log when
	 * the locator button is tapped.
	 */
	private int mGooglePlayResult = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// CICO broadcast receiver
		new CheckInDialogButtonReceiver(mRegisteredRecievers);
		
		// Reset on each creation so that showAppMessages can run handleAppNotifications once for
		// this instance.
		appMessagesShown = false;
		mGooglePlayResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// Initialze the Login Receiver , and register it to recieve updates.
		mLoginReceiver = new LoginReceiver();
		addBroadcastReciever(new BaseBroadcastReceiver(mLoginReceiver), AuthenticationService.ACTION.LOGIN);
		addBroadcastReciever(new BaseBroadcastReceiver(new SettingsReceiver()), SettingsService.ACTION.GET_SETTINGS);
		// The same receiver class is registered for both the location result and the location
		// timeout; onReceive tells them apart by the intent action.
		addBroadcastReciever(new LocationReceiver(), BaseLocationUtility.ACTION.ON_RESULT);
		addBroadcastReciever(new LocationReceiver(), BaseLocationUtility.ACTION.ON_TIMEOUT);
		addBroadcastReciever(new BaseBroadcastReceiver(new DSDCheckInServiceReceiver()), AuthenticationService.ACTION.CHECKIN);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// A store kept in the session is reused so the user need not pick it again, and its number
		// is remembered for the analytics store dimension.
		if (LoginSessionSingleton.getInstance(getApplicationContext()).getStore() != null) {
			mStore = LoginSessionSingleton.getInstance(getApplicationContext()).getStore();
			mOriginalStoreId = mStore.getStoreNumber();
		}

		// Intialize UI Elements
		mUserName = (EditText) findViewById(R.id.txt_login_username);
		mPassword = (EditText) findViewById(R.id.txt_login_password);

		// Try and grab the logged in login user name from the session
		LoginSessionSingleton loginSession = LoginSessionSingleton.getInstance(getApplicationContext());
		String userName = loginSession.getUserName();
		// Only a non-empty saved name is prefilled, so an empty session value leaves the field's
		// layout hint visible.
		if (userName != null && userName.length() > 0) {
			mUserName.setText(loginSession.getUserName());
		}

		mTakedToStoreAssociate = (CompoundButton) findViewById(R.id.chk_login_i_have_talked);
		// Adds 10 dp of left padding, converted to pixels and rounded. For example, density 2.0
		// gives (int)(20.5) = 20 extra pixels.
		float scale = getResources().getDisplayMetrics().density;
		mTakedToStoreAssociate.setPadding(
				mTakedToStoreAssociate.getPaddingLeft() + (int) (10.0f * scale + 0.5f), mTakedToStoreAssociate.getPaddingTop(),
				mTakedToStoreAssociate.getPaddingRight(), mTakedToStoreAssociate.getPaddingBottom());

		mForgotPassword = findViewById(R.id.btn_login_reset_password);
		mDontHaveAccount = findViewById(R.id.btn_login_dont_have_account);
		mGotoLocator = findViewById(R.id.btn_login_goto_locator);
		mChangeStore = findViewById(R.id.frame_change_store);
		mNotifications = (Button) findViewById(R.id.btn_login_notifications);

		updateNotifications();

		// Bind listeners
		mForgotPassword.setOnClickListener(this);
		mDontHaveAccount.setOnClickListener(this);
		mNotifications.setOnClickListener(this);
		mGotoLocator.setOnClickListener(this);
		mChangeStore.setOnClickListener(this);

		mLogin = findViewById(R.id.btn_login_signin);
		mLogin.setOnClickListener(this);

		// Set App Version
		String appVersion = "???";
		try {
			final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}
		TextView mAppVersion = (TextView) findViewById(R.id.label_login_version);
		mAppVersion.setText(String.format("v%s", appVersion));
	}

	private DSDCheckInUtility getCheckInUtility() {
		return IMSBYODAppliction.getInstance().getDSDCheckInUtility();
	}

	/**
	 * A zero unread count shows the plain button label; any other count is fed to the format
	 * string. For example, 3 unread entries produce the format string filled with 3. The false
	 * argument selects the count kept in loggedOutCount.
	 */
	private void updateNotifications() {
		ParseNotificationDBHelper helper = ParseNotificationDBHelper.fromContext(getApplicationContext());
		int loggedOutCount = helper.getUnreadNotificationCount(false);
		if (loggedOutCount != 0) {
			mNotifications.setText(getString(R.string.button_login_notifications_format, loggedOutCount));
		} else {
			mNotifications.setText(R.string.button_login_notifications);
		}
	}

	/**
	 * With no store the views keep their layout visibility. With a store, the locator button is
	 * hidden and the change-store frame shows "City, State (#number)", for example "Springfield,
	 * IL (#123)".
	 */
	private void setStoreUI() {
		if (mStore != null) {
			mGotoLocator.setVisibility(View.GONE);
			mChangeStore.setVisibility(View.VISIBLE);

			// Show store detail
			String storeFormat = String.format("%s, %s (#%s)", mStore.getAddress().getCity(), mStore.getAddress().getState(),
											   mStore.getStoreNumber());
			TextView store_details = (TextView) mChangeStore.findViewById(R.id.txt_store_detail);
			store_details.setText(storeFormat);
		}
	}

	@Override
	protected boolean canTriggerSessionTimeout() {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Now that I am visible, send a screen activity to google analytics tracker
		mAnalytics.sendView("Login");
	}

	@Override
	public void onPause() {
		// The progress dialog is removed before the screen stops being visible, so it does not
		// outlive the activity's window.
		dismissProgressDialog();
		super.onPause();
	}

	private boolean appMessagesShown = false;
	/**
	 * Limits the enable-location prompt to once per activity instance, even though onResume runs
	 * on every return to the screen.
	 */
	private boolean promptEnableLocationServicesShown = false;

	private void showAppMessages() {
		if (!appMessagesShown) {
			appMessagesShown = true;
			handleAppNotifications();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// onActivityResult only assigns mStore; the store row is redrawn here, which runs after a
		// result is delivered.
		setStoreUI();
		updateNotifications();

		// When a refresh is due, fallback settings are installed first so that getSettings has
		// values while the request is pending. Any open progress dialog is dismissed before a new
		// one is shown so they do not stack. App messages wait for SettingsReceiver, which only
		// shows them on success.
		if (DeviceSettingsSingleton.getInstance(getApplicationContext()).checkNeedsSettingsRefresh()) {

			dismissProgressDialog();
			DeviceSettingsSingleton.getInstance(getApplicationContext()).setFallbackSettings(getString(R.string.default_device_settings));
			showProgressDialog();

			// Make a call to get the settings for later
			Intent getSettings = new Intent(this, SettingsService.class);
			getSettings.setAction(SettingsService.ACTION.GET_SETTINGS);
			startService(getSettings);

		} else {
			showAppMessages();
		}

		// The prompt is shown only when location is off and it has not yet been shown by this
		// instance.
		if(!getCheckInUtility().locationEnabled()) {
			if(!promptEnableLocationServicesShown) {
				DialogFragment newFragment = EnableLocServicesDialogFragment.newInstance();
				newFragment.show(getFragmentManager(), "enablelocdialog1");
				promptEnableLocationServicesShown = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_goto_locator:
			Log.i(TAG, "GP AVAILABLE=" + mGooglePlayResult);
			Intent i = new Intent(this, StoreLocatorLoginActivity.class);
			startActivityForResult(i, CHANGE_STORE_RESULT);

			break;
		case R.id.frame_change_store:
			Intent j = new Intent(this, StoreLocatorLoginActivity.class);
			startActivityForResult(j, CHANGE_STORE_RESULT);
			break;
		case R.id.btn_login_signin:
			initLogin();

			break;
		case R.id.btn_login_notifications:
			Intent toNotifications = new Intent(this, ParseNotificationListActivity.class);
			startActivity(toNotifications);
			break;
		case R.id.btn_login_reset_password:
			getGoogleAnalytics().sendEvent(getResources().getString(R.string.analytics_login_category),
					getResources().getString(R.string.analytics_reset_pwd_action),
					getResources().getString(R.string.analytics_reset_pwd_label), null);
			Intent forgotPassword = new Intent(this, ForgotPasswordActivity.class);
			startActivity(forgotPassword);
			break;
		case R.id.btn_login_dont_have_account:
			getGoogleAnalytics().sendEvent(getResources().getString(R.string.analytics_login_category),
					getResources().getString(R.string.analytics_tap_no_account_action),
					getResources().getString(R.string.analytics_tap_no_account_label), null);
			showNoAccountDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the locator replaces the store, so backing out keeps the previous
		// one. data is expected to carry the STORE_CHANGED_KEY extra.
		if (requestCode == CHANGE_STORE_RESULT && resultCode == RESULT_OK) {
			mStore = data.getExtras().getParcelable("STORE_CHANGED_KEY");
		}
	}

	private void initLogin() {

		String username = mUserName.getText().toString();
		String password = mPassword.getText().toString();
		// callLogin reads the text fields again, after validation has passed.
		if (validateFields(username, password, mStore)) {
			callLogin();
		}
	}

	private void callLogin() {
		String username = mUserName.getText().toString() ;
		String password = mPassword.getText().toString();
		String storeid = mStore.getStoreNumber();
		
		login(username, password, storeid);
	}

	/**
	 * Every check runs, so all problems are flagged in one pass.
	 */
	private boolean validateFields(final String username, final String password, final StoreLocation store) {

		// Username and password problems mark the fields themselves, while a missing store and an
		// unchecked box each raise an alert. If both fail, showAlertDialog is called twice.
		boolean isValid = true;
		if (username == null || username.length() == 0) {
			mUserName.setError("Please enter a User Name          ");
			isValid = false;
		}
		if (password == null || password.length() == 0) {
			mPassword.setError("Please enter a Password           ");
			isValid = false;
		}
		if (store == null || store.getStoreNumber() == null || store.getStoreNumber().length() == 0) {
			showAlertDialog("Please select a store number to log in.");
			isValid = false;
		}
		if (!mTakedToStoreAssociate.isChecked()) {
			isValid = false;
			showAlertDialog(getString(R.string.dialog_login_please_see_store_associate_message));
		}

		return isValid;
	}

	/**
	 * Any earlier progress dialog is dismissed before a new one is shown, so repeated taps do not
	 * stack them. The store id is handed to the receiver before the service starts so the success
	 * handler can use it as the analytics label. The domain is always "VENDOR".
	 */
	private void login(final String username, final String password, final String storeid) {
		dismissProgressDialog();
        showProgressDialog();
		Intent loginIntent = new Intent(this, AuthenticationService.class);
		loginIntent.putExtra(AuthenticationService.DATA_EXTRA.USER_NAME, username);
		loginIntent.putExtra(AuthenticationService.DATA_EXTRA.PASSWORD, password);
		loginIntent.putExtra(AuthenticationService.DATA_EXTRA.STORE_NUMBER, storeid);
		loginIntent.putExtra(AuthenticationService.DATA_EXTRA.DOMAIN, "VENDOR");
		loginIntent.setAction(AuthenticationService.ACTION.LOGIN);
		mLoginReceiver.setSessionData(storeid);
		startService(loginIntent);
	}

	private final void successfulLogin() {
		// Depends on the flag that only showTOS sets. Until the terms are accepted once, every
		// successful login shows them again.
		boolean loggedInBefore = mPrefs.getBoolean(KEY_NOT_FIRST_LOGIN, false);
		if (loggedInBefore) {
			gotoHomeScreen();
		} else {
			showTOS();
		}
	}

	private void gotoHomeScreen() {
		// Marks the session as having reached home and finishes this activity, so Back from the
		// welcome screen does not return to login.
		LoginSessionSingleton.getInstance(getApplicationContext()).setReachedHome(true);
		Intent mFirstLaunch = new Intent(this, WelcomeActivity.class);
		mFirstLaunch.putExtra(WelcomeActivity.KEY_LAUNCH, true);
		startActivity(mFirstLaunch);
		finish();
	}

	/**
	 * Loads the terms page from the device settings into a WebView inside the dialog. OK stays
	 * disabled until the agree box is checked; accepting stores the preference flag and goes home.
	 * Cancel and Back both cancel the dialog, which logs the user out.
	 */
	private final void showTOS() {
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		final View view = getLayoutInflater().inflate(R.layout.alertdialog_tos, null);

		final DeviceSettings settings = DeviceSettingsSingleton.getInstance(this).getSettings();

		final WebView wvTOS = (WebView) view.findViewById(R.id.webview_tos);
		wvTOS.setWebViewClient(new WebViewClient());
		wvTOS.loadUrl(settings.getTermsAndPrivacyUrl());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getGoogleAnalytics().sendEvent(getResources().getString(R.string.analytics_terms_category),
						getResources().getString(R.string.analytics_terms_action),
						getResources().getString(R.string.analytics_terms_label), null);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean(KEY_NOT_FIRST_LOGIN, true);
				editor.apply();

				gotoHomeScreen();
			}

		});
		// dismissDialog calls cancel rather than dismiss, so pressing Cancel also reaches the
		// OnCancelListener below and logs out.
		builder.setNegativeButton(android.R.string.cancel, dismissDialog);
		final AlertDialog alertDialog = builder.create();
		showAlertDialog(alertDialog);
		mAnalytics.sendView("Terms and Privacy");
		// The positive button is looked up only after the dialog is handed to showAlertDialog;
		// AlertDialog creates its buttons when it is shown.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the terms undoes the login just made, using the manual check-out
				// type.
				logout(CheckInRequest.CheckOutType.MANUAL);
			}
		});

		float scale = getResources().getDisplayMetrics().density;
		final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_agree_terms);
		cb.setPadding(cb.getPaddingLeft() + (int) (10.0f * scale + 0.5f), cb.getPaddingTop(), cb.getPaddingRight(),
				cb.getPaddingBottom());
		// The enabled state of OK follows the checkbox in both directions, so unticking the box
		// disables acceptance again.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				} else {
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				}
			}
		});
	}
	

	private void showNoAccountDialog() {
		final View vTitle = getLayoutInflater().inflate(R.layout.alertdialog_custom_title, null);
		final TextView tvTitle = (TextView) vTitle.findViewById(R.id.custom_title);
		tvTitle.setText(getString(R.string.dialog_login_dont_have_account_title));

		final View vMessage = getLayoutInflater().inflate(R.layout.alertdialog_custom_message, null);
		final TextView tvMessage = (TextView) vMessage.findViewById(R.id.custom_message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(vMessage);
		builder.setCustomTitle(vTitle);
		builder.setNegativeButton(android.R.string.cancel, dismissDialog);

		final String noAccountUrl = DeviceSettingsSingleton.getInstance(this).getSettings().getNoAccountUrl();
		// Only an http or https URL from the settings gets a Continue button that opens a browser;
		// otherwise the dialog shows only the alternative message and Cancel.
		boolean isValidUrl = URLUtil.isNetworkUrl(noAccountUrl);

		if (isValidUrl) {
			tvMessage.setText(getString(R.string.dialog_login_dont_have_account_message_learn_more));
			builder.setPositiveButton(getString(R.string.dialog_button_continue), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getGoogleAnalytics().sendEvent(getResources().getString(R.string.analytics_login_category),
							getResources().getString(R.string.analytics_tap_no_account_continue_action),
							getResources().getString(R.string.analytics_tap_no_account_continue_label), null);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(noAccountUrl));
					startActivity(intent);
				}

			});
		} else {
			tvMessage.setText(getString(R.string.dialog_login_dont_have_account_message));
		}

		showAlertDialog(builder.create());
	}

	/**
	 * Shown for the 403 / 1000 login failure. A network app-store URL gives Later and Upgrade now
	 * buttons, and Upgrade now opens the URL. Without one, there is only a Dismiss button and the
	 * message with no link.
	 */
	private void showUpgradeRequired() {

		final View vTitle = getLayoutInflater().inflate(R.layout.alertdialog_custom_title, null);
		((TextView) vTitle.findViewById(R.id.custom_title)).setText(R.string.dialog_login_upgrade_required_title);

		final View vMessage = getLayoutInflater().inflate(R.layout.alertdialog_custom_message, null);
		final TextView tvMessage = (TextView) vMessage.findViewById(R.id.custom_message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(vMessage);
		builder.setCustomTitle(vTitle);

		final DeviceSettings settings = DeviceSettingsSingleton.getInstance(this).getSettings();
		final String url = settings.getAppStoreUrl();
		if (URLUtil.isNetworkUrl(url)) {
			tvMessage.setText(R.string.dialog_login_upgrade_required_w_url_message);
			builder.setNegativeButton(R.string.dialog_login_upgrade_required_later, dismissDialog);
			builder.setPositiveButton(R.string.dialog_login_upgrade_required_upgrade_now, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}

			});
		} else {
			tvMessage.setText(R.string.dialog_login_upgrade_required_w_o_url_message);
			builder.setNegativeButton(R.string.dialog_login_upgrade_required_dismiss, dismissDialog);
		}

		showAlertDialog(builder.create());
	}

	/**
	 * Shared by several dialogs. It cancels rather than dismisses, so any OnCancelListener, such
	 * as the logout in showTOS, still runs.
	 */
	private final DialogInterface.OnClickListener dismissDialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	private void handleAppNotifications() {
		AppNotificationDialogBuilder builder = new AppNotificationDialogBuilder(this, mAnalytics);
		builder.checkLoginNotification();
	}

	/**
	 * On success the fetched settings replace the singleton's, any app notifications in them are
	 * stored, and the deferred app messages and notification count are refreshed. On failure only
	 * the progress dialog is removed, so the fallback settings from onResume stay in effect and
	 * app messages are not shown.
	 */
	private class SettingsReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {

		@Override
		public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {
			dismissProgressDialog();
			final DeviceSettings settings = intent.getBundleExtra("DATA").getParcelable(
					"DATA");
			DeviceSettingsSingleton.getInstance(getApplicationContext()).setNewDeviceSettings(settings);
			List<AppNotification> notes = settings.getAppNotifications();
			if(notes != null) {
				AppNotificationDBHelper noteDB = AppNotificationDBHelper.fromContext(getApplicationContext());
				noteDB.updateAppNotifications(notes);
			}
			showAppMessages();
			updateNotifications();
		}

		@Override
		public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
			dismissProgressDialog();
		}
	}
	
	/**
	 * Handles the two choices of the check-in dialog. View only completes the login at once in
	 * READ_ONLY state. Check in sets CHECK_IN and calls checkin without finishing the login here;
	 * that waits for a CHECKIN broadcast to reach DSDCheckInServiceReceiver.
	 */
	private class CheckInDialogButtonReceiver extends CheckInDialogFragment.CheckInDialogReciever{
		
		public CheckInDialogButtonReceiver(AutoRegisteredReceiverCollection receiverCollection) {
			super(receiverCollection);
		}

		@Override
		public void onViewOnlySelected() {
			DSDCheckInUtility mCheckInUtility = getCheckInUtility();
			mCheckInUtility.setCheckInState(DSDCheckInUtility.CheckInState.READ_ONLY);
			successfulLogin();

			int ga_cat = R.string.analytics_cat_dsd_checkin;
			int ga_act = R.string.analytics_act_dsd_checkin;
			int ga_lbl = R.string.analytics_lbl_dsd_checkin_view_only;

			mAnalytics.sendEvent(ga_cat, ga_act, ga_lbl);
		}

		@Override
		public void onCheckInSelected() {
			
			DSDCheckInUtility mCheckInUtility = getCheckInUtility();
			mCheckInUtility.setCheckInState(DSDCheckInUtility.CheckInState.CHECK_IN);
			getCheckInUtility().checkin();
		}
	}

	/**
	 * Success and failure are handled the same way, so a failed check-in never blocks the user
	 * from reaching the terms or home screen. successfulLogin runs before postLogin in both cases.
	 */
	private class DSDCheckInServiceReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {
		@Override
		public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {
			successfulLogin();
			getCheckInUtility().postLogin();
		}

		@Override
		public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
			successfulLogin();
			getCheckInUtility().postLogin();
		}
	}

	/**
	 * Login Receiver
	 */
	private class LoginReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {

        /**
         * Set by login just before the service starts, and used only as the label of the login
         * analytics event.
         */
        private String mStoreId;

		public void setSessionData(final String storeId) {
            mStoreId = storeId;
		}

		@Override
		public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {

			// Create and update the login session object to reflect the current login.
			AuthenticationResponse response = intent.getBundleExtra("DATA").getParcelable(
					"DATA");
			LoginSessionSingleton loginSession = LoginSessionSingleton.getInstance(getApplicationContext());
			// The session is updated with the response before the expiry check, so hasExpired
			// judges the new login. On expiry the progress dialog is closed and the flow stops
			// with an error alert.
			loginSession.update(mStore, response);
			loginSession.setUserName(mUserName.getText().toString());
			final BaseLocationUtility loc = IMSBYODAppliction.getInstance().getLocationUtility();
			//break any existing fences
			loc.clearGeofences();
			if(loginSession.hasExpired()) { // Expired
				dismissProgressDialog();
				showAlertDialog("Error authenticating user. Session still invalid");
			} else { // Authenticated

				// Reset GA and set store number dimension to new store

                int ga_cat = R.string.analytics_login_action;
                int ga_act = R.string.analytics_act_login_is_dsd;
                // The event label is "Yes" for a DSD user and "No" otherwise.
                String lbl = loginSession.isDSDUser() ? "Yes" : "No";

                mAnalytics.sendEvent(ga_cat, ga_act, lbl);

				List<AppNotification> notes = response.getAppNotifications();
				if(notes != null) {
					AppNotificationDBHelper noteDB = AppNotificationDBHelper.fromContext(getApplicationContext());
					noteDB.updateUserNotifications(notes);
				}
				loginSession.setStore(mStore);
				
				// mOriginalStoreId is null when the session had no store at onCreate, so the first
				// store chosen on this screen is passed alongside null.
				getGoogleAnalytics().setStoreNumberDimension(mOriginalStoreId, mStore.getStoreNumber());
				getGoogleAnalytics().sendEvent(getResources().getString(R.string.analytics_login_category),
									getResources().getString(R.string.analytics_login_action), String.valueOf(mStoreId), Long.valueOf(1));
				
				// The progress dialog stays up here and is closed by LocationReceiver. 15000 ms is
				// a 15 second limit on the fix. When location is off, a local broadcast sends the
				// flow down the same path as a real timeout.
				if (getCheckInUtility().locationEnabled()) {
					loc.requestLocationUpdateWithTimeout(15000L);
				}//if
				else { // location services disabled: report a timeout right away
					LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
					Intent timeout = new Intent(BaseLocationUtility.ACTION.ON_TIMEOUT);
					lbm.sendBroadcast(timeout);
				}//else
			}//else
		}//onServiceSuccess

		@Override
		public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
			dismissProgressDialog();

			ErrorResponse error = intent.getBundleExtra("DATA").getParcelable(
					"DATA");

			// Status 403 together with JSON code 1000 selects the upgrade dialog; any other
			// failure shows the error's toString. The payload is expected to be present.
			if (error.getStatusCode() == 403 && error.getJsonCode() == 1000) {
				showUpgradeRequired();
			} else {
				String errMessage = error.toString();

				showAlertDialog("Error", errMessage);
			}
		}
	}

	/**
	 * Runs for both a location result and a timeout. Only a timeout changes the check-in state
	 * before the requirement test, while a result leaves the state as it was.
	 */
	private class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Kill the pregress dialog
			dismissProgressDialog();
			DSDCheckInUtility mCheckInUtility = getCheckInUtility();
			if(BaseLocationUtility.ACTION.ON_TIMEOUT.equals(intent.getAction())) {

				// A timeout sets NO_LOCATION; the view only choice comes after, in the dialog below.
				// (READ_ONLY is also the state every session starts in, so it can't stand for it.)
				mCheckInUtility.setCheckInState(DSDCheckInUtility.CheckInState.NO_LOCATION);
			}
			
			// A negative distance is not reported. Otherwise the value is treated as meters and
			// converted at 1609 per mile; for example, 804.5 gives "0.5000 miles". String.format
			// uses the default locale, so the decimal separator may vary.
			double dist = IMSBYODAppliction.getInstance().getDSDCheckInUtility().getDistanceFromStore(mStore);
			
			//Store Distance
			if(dist >= 0) {
				int ga_cat = R.string.analytics_cat_geo_critical_geofencing;
				int ga_act = R.string.analytics_act_geo_store_distance;
				
				final String val = String.format("%.4f", (dist / 1609.0) );
				getGoogleAnalytics().sendEvent(ga_cat, ga_act, val + " miles");
			}

			// Check in directly when the location requirement is met, otherwise show the check-in dialog
			if(CheckInDialogFragment.verifyCheckInRequirement(getApplicationContext(), mStore)) {
				// If the requirement passes after a timeout, GEOFENCED replaces the NO_LOCATION
				// set above.
				getCheckInUtility().setCheckInState(DSDCheckInUtility.CheckInState.GEOFENCED);
				getCheckInUtility().checkin(); // NOTE: this is like clicking check in on the dialog
			} else{
					// The user's choice in this dialog comes back through
					// CheckInDialogButtonReceiver.
					DialogFragment newFragment = CheckInDialogFragment.newInstance(mStore);
					newFragment.show(getFragmentManager(), "checkindialog1");
			}
		}

	}

}
