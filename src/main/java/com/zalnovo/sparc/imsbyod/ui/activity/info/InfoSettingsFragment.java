/*
 * Builds the settings screen: store number, app version, unread notification count, a
 * keypad-layout switch and buttons that open other screens or dialogs. onCreateView wires every
 * button to the single onClick switch. The switch state is read from default shared preferences
 * when the view is built and written back in onPause. onResume refreshes the store label and
 * notification count. A store picked in the change-store or DSD screen comes back through
 * onActivityResult, which saves it to the login session and returns to the welcome screen.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.database.AppNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.domain.database.ParseNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.model.DeviceSettings;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.domain.session.DeviceSettingsSingleton;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseFragment;
import com.zalnovo.sparc.imsbyod.ui.activity.dsd.DSDStoreListActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.parsenotifications.ParseNotificationListActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.scan.PrinterScannerActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.storelocator.StoreLocatorSettingsActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.web.WebViewActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.welcome.WelcomeActivity;
import com.zalnovo.sparc.imsbyod.ui.view.BaseKeyboardView;
import com.zalnovo.sparc.imsbyod.util.Log;

public class InfoSettingsFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = InfoSettingsFragment.class.getName();

    /**
     * Request code shared by the change-store and DSD list launches, so onActivityResult handles a
     * result from either screen the same way.
     */
    private static final int CHANGE_STORE = 1;

	private TextView mVersionNumber;
	private TextView mStoreId;

	/**
	 * Holds -1 until onCreateView stores the Play services availability code; it is only written
	 * to the log when Change Store is tapped.
	 */
	private int mGooglePlayResult = -1;

	/**
	 * Assigned in onCreateView and used again in onPause, so onPause relies on the view having
	 * been created first.
	 */
	private SharedPreferences prefs;
	private CompoundButton switchKeypadLayout;
	private TextView mNotifications;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_info_settings, container, false);

		mGooglePlayResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

		mStoreId = (TextView) rootView.findViewById(R.id.store_num);
		
		switchKeypadLayout = (CompoundButton) rootView.findViewById(R.id.switch_preferences_keypad_layout);

		rootView.findViewById(R.id.btn_preferences_tos).setOnClickListener(this);
		rootView.findViewById(R.id.btn_preferences_logout).setOnClickListener(this);
		rootView.findViewById(R.id.btn_preferences_osha).setOnClickListener(this);
		rootView.findViewById(R.id.btn_preferences_change_store).setOnClickListener(this);
		rootView.findViewById(R.id.btn_preferences_help).setOnClickListener(this);
		rootView.findViewById(R.id.btn_preferences_printerlabel).setOnClickListener(this);
		rootView.findViewById(R.id.btn_preferences_notification_reset).setOnClickListener(this);
		rootView.findViewById(R.id.btn_preferences_sparc_link).setOnClickListener(this);
		rootView.findViewById(R.id.txt_preference_logo).setOnClickListener(this);
		
		// Change Store is only shown in read only mode.
		DSDCheckInUtility checkInUtility = IMSBYODAppliction.getInstance().getDSDCheckInUtility();
		// INVISIBLE rather than GONE keeps the button's space in the layout, so the other rows do
		// not shift when it is hidden.
		if (checkInUtility.getState() != DSDCheckInUtility.CheckInState.READ_ONLY) {
			(rootView.findViewById(R.id.btn_preferences_change_store)).setVisibility(View.INVISIBLE);
		}


        mNotifications = (TextView) rootView.findViewById(R.id.btn_preferences_sparc_notifications);
        mNotifications.setOnClickListener(this);
        // The count is filled in here so the label is correct on first display; onResume repeats
        // this after returning from other screens.
        updateNotifications();

        mVersionNumber = (TextView) rootView.findViewById(R.id.version_number);
		// Shown as the version if the package lookup fails, giving "Android - ???".
		String appVersion = "???";
		try {
			appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(InfoAboutFragment.class.getName(), e);
		}
		mVersionNumber.setText("Android - " + appVersion);

        prefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        // Defaults to checked when the preference has never been saved.
        switchKeypadLayout.setChecked(prefs.getBoolean(BaseKeyboardView.PREF_USE_TELXON_KEYBOARD,true));

        // The listener only reports the choice to analytics; the new value is not saved until
        // onPause.
        switchKeypadLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    mAnalytics.sendEvent(getResources().getString(R.string.analytics_settings_category),
                            getResources().getString(R.string.analytics_keyboard_action),
                            getResources().getString(R.string.analytics_keyboard_calc_label), null);
                }else{
                    mAnalytics.sendEvent(getResources().getString(R.string.analytics_settings_category),
                            getResources().getString(R.string.analytics_keyboard_action),
                            getResources().getString(R.string.analytics_keyboard_phone_label), null);
                }


            }
        });

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		mAnalytics.sendView("Settings");
	}
	
	@Override
	public void onPause() {
        // commit writes synchronously, so the switch state is stored before the fragment pauses
        // and the next onCreateView reads it back.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(BaseKeyboardView.PREF_USE_TELXON_KEYBOARD,switchKeypadLayout.isChecked());
        editor.commit();
        super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Both labels are refreshed here because the store or unread count can change while
		// another screen launched from here is in front.
		updateStoreNumber();
        updateNotifications();
	}
	
	private void updateStoreNumber() {
		String storeId = LoginSessionSingleton.getInstance(mAppContext).getStoreNumber();
		mStoreId.setText("Store #" + storeId);
	}

    /**
     * Reads the unread count from the Parse notification store with the flag set to true. A
     * non-zero count uses the format string, so 3 unread gives the label with 3 filled in; zero
     * falls back to the plain label.
     */
    private void updateNotifications() {
        ParseNotificationDBHelper helper = ParseNotificationDBHelper.fromContext(mAppContext);
        int loggedInCount = helper.getUnreadNotificationCount(true);
        if (loggedInCount != 0) {
            mNotifications.setText(getString(R.string.button_login_notifications_format, loggedInCount));
        } else {
            mNotifications.setText(R.string.button_login_notifications);
        }
    }

	@Override
	public void onClick(View v) {
		// Fetched on every click; only the terms and help branches use it.
		DeviceSettings settings = DeviceSettingsSingleton.getInstance(getActivity().getApplicationContext()).getSettings();
		switch (v.getId()) {
		case R.id.btn_preferences_change_store:

			mAnalytics.sendEvent(getResources().getString(R.string.analytics_settings_category),
					getResources().getString(R.string.analytics_change_store_action),
					getResources().getString(R.string.analytics_change_store_label), null);

			Log.i(TAG, "GP AVAILABLE=" + mGooglePlayResult);
			Intent toChangeStore = new Intent(getActivity(), StoreLocatorSettingsActivity.class);
			startActivityForResult(toChangeStore, CHANGE_STORE);
			break;

		case R.id.btn_preferences_osha:
			Intent toDSD = new Intent(getActivity(), DSDStoreListActivity.class);
			startActivityForResult(toDSD, CHANGE_STORE);
			break;

		case R.id.btn_preferences_tos:
			mAnalytics.sendEvent(getResources().getString(R.string.analytics_settings_category),
					getResources().getString(R.string.analytics_terms_privacy_action),
					getResources().getString(R.string.analytics_terms_privacy_label), null);

			// Only an http or https URL opens the web view; otherwise the tap sends its analytics
			// event and nothing else happens.
			if (URLUtil.isNetworkUrl(settings.getTermsAndPrivacyUrl())) {
				try {
					mAnalytics.sendView("Terms and Privacy");

					Intent toTOS = new Intent(getActivity(), WebViewActivity.class);

					toTOS.putExtra("TITLE", "Terms and Privacy");
					toTOS.putExtra("URL", settings.getTermsAndPrivacyUrl());

					// Any exception while building or starting the intent is logged and swallowed,
					// so a failed launch leaves the user on this screen.
					startActivity(toTOS);
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}
			break;

		case R.id.btn_preferences_help:
			mAnalytics.sendEvent(getResources().getString(R.string.analytics_settings_category),
					getResources().getString(R.string.analytics_help_action),
					getResources().getString(R.string.analytics_help_label), null);

			// The help dialog is shown only when the content is non-null and non-empty; otherwise
			// the tap does nothing beyond analytics.
			if (settings.getHelpAlertContent() != null && settings.getHelpAlertContent().length() > 0) {
				showAlertDialog(settings.getHelpAlertContent());
			}
			break;

		case R.id.btn_preferences_printerlabel:
			startActivity(new Intent(getActivity(), PrinterScannerActivity.class));
			break;

        case R.id.btn_preferences_sparc_link:
            // The constant URL is checked the same way as the terms URL before the web view is
            // opened with it as the title and URL extras.
            if (URLUtil.isNetworkUrl("https://files.example/docs/index.htm")) {
                try {
                    mAnalytics.sendView(getActivity().getString(R.string.preferences_button_sparc_link));

                    Intent toTOS = new Intent(getActivity(), WebViewActivity.class);

                    toTOS.putExtra("TITLE", getActivity().getString(R.string.preferences_button_sparc_link));
                    toTOS.putExtra("URL", "https://files.example/docs/index.htm");

                    startActivity(toTOS);
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
            break;

        case R.id.btn_preferences_notification_reset:
            AppNotificationDBHelper helper = AppNotificationDBHelper.fromContext(mAppContext);
            // Resets the unread count in the app notification database, which is a different
            // helper from the Parse one that feeds the notification label, then confirms with a
            // dialog.
            helper.resetUnreadCount();
            showAlertDialog(R.string.preferences_dialog_notification_reset_title,
                    R.string.preferences_dialog_notification_reset_body);
            break;

        case R.id.btn_preferences_sparc_notifications:
            Intent toNotifications = new Intent(getActivity(), ParseNotificationListActivity.class);
            startActivity(toNotifications);
            break;

            case R.id.txt_preference_logo:
                // Opens the page through the web view activity's custom tab helper instead of
                // launching the web view with extras.
                WebViewActivity.openCustomTab(getActivity(), "Studio Example", Uri.parse("http://studio.example"));
                break;

            case R.id.btn_preferences_logout:
                promptLogout();
                break;

		}
	}

	/**
	 * Asks for confirmation before logging out. Cancel only dismisses the dialog. OK dismisses it,
	 * sends the logout analytics event and calls logout with a MANUAL check-out type. The cast
	 * requires the host activity to be a BaseActivity.
	 */
	private void promptLogout() {
		Dialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        mAnalytics.sendEvent(getResources().getString(R.string.analytics_settings_category),
                                getResources().getString(R.string.analytics_logout_action),
                                getResources().getString(R.string.analytics_logout_label), null);
                        ((BaseActivity) getActivity()).logout(CheckInRequest.CheckOutType.MANUAL);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setTitle("Log Out").setMessage("You will be logged out.").create();
		// The dialog is handed to the base fragment's showAlertDialog rather than shown directly.
		showAlertDialog(dialog);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or any result other than RESULT_OK, are ignored.
		if (requestCode == CHANGE_STORE && resultCode == Activity.RESULT_OK) {
			// The chosen store comes back as a parcelable extra under "STORE_CHANGED_KEY".
			StoreLocation storeDetails = data.getExtras().getParcelable("STORE_CHANGED_KEY");
			// The store number must be longer than one character, so "7" is ignored and "12" is
			// accepted.
			if (storeDetails != null && storeDetails.getStoreNumber().length() > 1) {

				// The session is updated first because updateStoreNumber reads the store number
				// back from the same singleton.
				LoginSessionSingleton.getInstance(getActivity()).setStore(storeDetails);

				updateStoreNumber();

				Intent clearToWelecomeActivity = new Intent(getActivity(), WelcomeActivity.class);
				// With CLEAR_TOP, if WelcomeActivity is already in the task, the activities above
				// it are finished and the user lands there with the new store.
				clearToWelecomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Clear back stack
				startActivity(clearToWelecomeActivity);
			}
		}
	}
}
