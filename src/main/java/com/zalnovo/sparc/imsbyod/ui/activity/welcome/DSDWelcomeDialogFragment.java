/*
 * Builds a centered alert that reminds DSD users of their check-in, with the store number from the
 * login session filled into the message. Both buttons dismiss the dialog and send an analytics
 * event with the same category and action but a different label. Only "Don't Show Again" also
 * clears the session's show-information flag, which the welcome screen checks before showing this
 * dialog again. onCreate must run before the buttons are clicked, because their listeners use the
 * analytics instance it sets.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.welcome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.util.Analytics;

/*
 * Dialog fragment that serves as a reminder to DSD users.
 */
public class DSDWelcomeDialogFragment extends DialogFragment {

	Analytics mAnalytics;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAnalytics = Analytics.getInstance(getActivity());
	}
	
	/**
	 * The argument bundle stays empty, so each value the dialog shows is read from the session
	 * when the dialog is built.
	 */
	public static DialogFragment newInstance() {
		Bundle args = new Bundle();
		DialogFragment theFragment = new DSDWelcomeDialogFragment();
		theFragment.setArguments(args);
		return theFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LoginSessionSingleton loginSession = LoginSessionSingleton.getInstance(getActivity());
		String storeNum = loginSession.getStoreNumber();
		// The store number fills the placeholder in the reminder string resource.
		String msg = getActivity().getString(R.string.dsd_welcome_user_reminader_msg, storeNum);
		
		builder.setMessage(msg);
		builder.setNegativeButton("Don't Show Again", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Setting this to false makes shouldShowInformationDialog fail in
				// WelcomeActivity.onResume, so later resumes stop showing this reminder.
				LoginSessionSingleton.getInstance(getActivity()).setShouldShowInformationDialog(false);
				int ga_lbl = R.string.analytics_lbl_dsd_reminder_prompt_dont_show;
				mAnalytics.sendEvent(R.string.analytics_cat_dsd_checkin, 
									 R.string.analytics_act_dsd_reminder_prompt, ga_lbl);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int ga_lbl = R.string.analytics_lbl_dsd_reminder_prompt_okay;
				mAnalytics.sendEvent(R.string.analytics_cat_dsd_checkin, 
						 			 R.string.analytics_act_dsd_reminder_prompt, ga_lbl);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		
		// The window exists once create() has run, so the gravity can be set before the dialog is
		// shown.
		alert.getWindow().setGravity(Gravity.CENTER);
		return alert;
	}
}
