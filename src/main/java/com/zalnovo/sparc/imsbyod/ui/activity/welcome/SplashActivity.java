package com.zalnovo.sparc.imsbyod.ui.activity.welcome;

import android.content.Intent;
import android.text.TextUtils;

import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.login.LoginActivity;

/**
 * Handles the initial launch of the IMS application.
 * The SplashActivity is used basically to delegate control to other activites.
 *
 */
public class SplashActivity extends BaseActivity { 	
	
	@Override 
	public void onStart() {
		super.onStart();
		mAnalytics.sendView("Splash");
    }
	
	@Override
    public void onResume(){
		super.onResume();
		navigateToApp();
	}
	
    /**
     * The splash only routes to another screen, so it is excluded from the session timeout.
     */
    @Override
    protected boolean canTriggerSessionTimeout() {
    	return false;
    }

    /**
     * Navigate to either the login or welcome activity based on whether the user
     * previously had an active session.
     * Always terminate the SplashActivity once navigation has occured.
     */
    private void navigateToApp() {

    	LoginSessionSingleton loginSession = LoginSessionSingleton.getInstance(getApplicationContext());

		// An expired session, or one that never reached the home screen, always goes back to
		// login.
		if(loginSession.hasExpired() || !loginSession.hasReachedHome() ) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			if(!TextUtils.isEmpty(loginSession.getCheckInToken())){
				//If we had still had a checkin token in our session then the user didnt checkout before 
				//terminating the app. So to be safe lets checkout the employee now.
				loginSession.logout(CheckInRequest.CheckOutType.ABANDONED);
			}
				
			
			Intent mFirstLaunch = new Intent(this, WelcomeActivity.class);
			// The true flag makes WelcomeActivity run the user notification check once, on its
			// first start.
			mFirstLaunch.putExtra(WelcomeActivity.KEY_LAUNCH, true);
			startActivity(mFirstLaunch);
		}
		// Finishing in both branches keeps Back from landing on the splash and stops onResume from
		// routing again.
		finish();
	}
}
