/*
 * Runs authentication-related web calls in the background: login, store change, password reset,
 * and store check-in and check-out. onHandleIntent sends each intent to one handler chosen by its
 * action string. Each handler builds a JSON POST from an ApiUrls path, runs it through
 * BaseWebService and reports back with a broadcast tagged with the same action. Check-in saves the
 * server's GUID as the check-in token in LoginSessionSingleton, and a successful check-out sets
 * that token to empty, so the two calls share that session state. Intents with any other action
 * are ignored without a broadcast.
 */
package com.zalnovo.sparc.imsbyod.domain.service.auth;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.AuthenticationResponse;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.model.EmptyResponse;
import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseIntentService;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseWebService;
import com.zalnovo.sparc.imsbyod.domain.service.base.request.BaseWebRequest;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.util.Log;

public class AuthenticationService
		extends	BaseIntentService
{
	/**
	 * A tag for log output from this service.
	 */
	private static final String TAG = "AuthenticationService";

	// ### Internal structures

	/**
	 * Lists the actions each service will handle.
	 */
	public static class ACTION
	{
		/**
		 * A caller sets one of these strings as the intent action. Each one is matched in
		 * onHandleIntent to exactly one handler.
		 */
		public static final String	LOGIN			= "AuthenticationService.ACTION.LOGIN";
		public static final String	CHANGE_STORE	= "AuthenticationService.ACTION.CHANGE_STORE";
		public static final String	PASSWORD_RESET	= "AuthenticationService.ACTION.PASSWORD_RESET";
        public static final String	CHECKIN         = "AuthenticationService.ACTION.CHECKIN";
        public static final String	CHECKOUT        = "AuthenticationService.ACTION.CHECKOUT";
	}
	
	/**
	 * Lists extra data for sending data through the service.
	 */
	public static class DATA_EXTRA
	{
		/**
		 * Intent extra keys that the handlers read. SESSION_TOKEN and CHECK_IN_TOKEN are used only
		 * by check-out.
		 */
		public static final String	USER_NAME		= "AuthenticationService.DATA.USER_NAME";
		public static final String	PASSWORD		= "AuthenticationService.DATA.PASSWORD";
		public static final String	STORE_NUMBER	= "AuthenticationService.DATA.STORE_NUMBER";
		public static final String DOMAIN			= "AuthenticationService.DATA.DOMAIN";
        public static final String CHECK_IN_TOKEN   = "AuthenticationService.DATA.CHECK_IN_TOKEN";
        public static final String CHECK_OUT_REASON = "AuthenticationService.DATA.CHECK_OUT_REASON";
        public static final String SESSION_TOKEN = "AuthenticationService.SESSION_TOKEN";
	}
	
	// ### Constructor

	public AuthenticationService()
	{
		// Passes the worker name to the base service constructor.
		super( "AuthenticationService" );
	}
	
	// ### IntentService Methods

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected final void onHandleIntent( Intent intent )
	{
		// The constants call equals, so a null action matches nothing and the intent is dropped.
		String action = intent.getAction();

		if ( ACTION.LOGIN.equals( action ) )
			handleLogin( intent, action );
		else if ( ACTION.CHANGE_STORE.equals( action ) )
			handleChangeStore( intent, action );
		else if( ACTION.PASSWORD_RESET.equals( action ) )
			handleForgotPassword( intent, action );
        else if ( ACTION.CHECKIN.equals( action ) )
            handleCheckIn( intent, action );
        else if ( ACTION.CHECKOUT.equals(action ) )
            handleCheckOut( intent, action );
	}

    private void handleCheckIn( Intent data, String action ) {
        String url = ApiUrls.getUrl(ApiUrls.CHECK_IN);
        // The check-in payload comes from the app-wide DSDCheckInUtility, not from the intent's
        // extras.
        DSDCheckInUtility dsd = IMSBYODAppliction.getInstance().getDSDCheckInUtility();
        CheckInRequest checkInData = dsd.getCheckInData();

        int ga_cat = R.string.analytics_cat_dsd_checkin;
        int ga_act = R.string.analytics_act_dsd_checkin;
        int ga_lbl = R.string.analytics_lbl_dsd_checkin_geofenced;
        // Builds the analytics label from a format resource. userCheckedIn true gives "Not
        // Geofenced" and false gives "Geofenced", and the distance is joined as text; for example,
        // 12.5 becomes "12.5".
        String lbl = getString(ga_lbl, checkInData.userCheckedIn ? "Not Geofenced" : "Geofenced", "" + checkInData.distanceFromStore);
        getAnalytics().sendEvent( ga_cat, ga_act, lbl );

        // Make the web call.
        BaseWebRequest request = BaseWebRequest.buildPost(url, checkInData.getJson());
        // Uses the authenticated call, unlike check-out, which sets its AuthToken header itself.
        ResponseWrapper responseWrapper = BaseWebService.executeAuthenticated(getApplicationContext(), request);

        // Parse the response, save the token and broadcast.
        if(responseWrapper.isSuccess()) {
            try{
                // Expects a payload shaped like {"response":{"GUID":...}}. A missing member or a
                // payload that is not JSON throws, which is only logged, so the stored token keeps
                // its previous value.
                JsonElement ele = new JsonParser().parse(responseWrapper.getPayload());
                String token = ele.getAsJsonObject().get("response").getAsJsonObject().get("GUID").getAsString();
                LoginSessionSingleton session = LoginSessionSingleton.getInstance(getApplicationContext());
                session.setCheckInToken(token);
            }catch(Exception e)
            {
                Log.w(TAG, e);
            }
        }
        // A success broadcast with an empty bundle is sent whatever the call or parsing result
        // was; no result data is attached.
        sendSuccessBroadcast(action, new Bundle());
    }

    private void handleCheckOut( Intent data, String action ){
        String url = ApiUrls.getUrl(ApiUrls.CHECK_OUT);
        // Both tokens come from the intent, not from the session, so the caller must supply them.
        String checkInToken = data.getStringExtra(DATA_EXTRA.CHECK_IN_TOKEN);
        String sessionToken = data.getStringExtra(DATA_EXTRA.SESSION_TOKEN);

        DSDCheckInUtility checkInUtility = IMSBYODAppliction.getInstance().getDSDCheckInUtility();
        CheckInRequest.CheckOutType reason = CheckInRequest.CheckOutType.ABANDONED;
        try{
            // valueOf throws on a missing extra or an unknown name, and the catch then keeps
            // ABANDONED. For example, "MANUAL" gives MANUAL, and an absent extra gives ABANDONED.
            reason = CheckInRequest.CheckOutType.valueOf(data.getStringExtra(DATA_EXTRA.CHECK_OUT_REASON));
        } catch (Exception e){ /* Just use ABANDONED */ }

        // log a GA event.
        int ga_cat = R.string.analytics_cat_dsd_checkin;
        int ga_act = R.string.analytics_act_dsd_checkout;
        int ga_lbl = R.string.analytics_lbl_dsd_checkout_unknown;
        // Maps the reason to an analytics label. ABANDONED and any enum value not listed keep the
        // unknown label.
        switch (reason) {
            case TIMER:         ga_lbl = R.string.analytics_lbl_dsd_checkout_timeout;           break;
            case ABANDONED:     ga_lbl = R.string.analytics_lbl_dsd_checkout_unknown;           break;
            case MANUAL:        ga_lbl = R.string.analytics_lbl_dsd_checkout_manual;            break;
            case EXPIRED:       ga_lbl = R.string.analytics_lbl_dsd_checkout_session_expired;   break;
            case DISTANCE:      ga_lbl = R.string.analytics_lbl_dsd_checkout_geofence;          break;
            case SERVER_401:    ga_lbl = R.string.analytics_lbl_dsd_checkout_server_401;        break;
        }
        getAnalytics().sendEvent(ga_cat, ga_act, ga_lbl);

        // Make the actual web call.
        BaseWebRequest request = BaseWebRequest.buildPost(url, checkInUtility.getCheckOutData(checkInToken, reason));
        // The session token is attached by hand as the AuthToken header, and plain execute is
        // used, not executeAuthenticated.
        request.addHeader("AuthToken", sessionToken);
        ResponseWrapper responseWrapper = BaseWebService.execute(getApplicationContext(), request);

        // if the call was successful, clean out the check in token so we know that we are checked out.
        if(responseWrapper.isSuccess()) {
            // An empty check-in token is how the session records being checked out. On failure the
            // old token is kept.
            LoginSessionSingleton.getInstance(getApplicationContext()).setCheckInToken("");
        }

        // broadcast the checkout method (no results needed)
        sendSuccessBroadcast(action, new Bundle());
    }
	
	// ### Private Methods
	
	private void handleLogin( Intent data, String action )
	{
		// Configure the request.
		String url = ApiUrls.getUrl( ApiUrls.AUTHENTICATE_USER );
		// The body keys are UserName, Password and StoreId. A missing extra gives null from
		// getStringExtra, which Gson stores as a JSON null. Domain is added only when its extra is
		// present.
		JsonObject post = new JsonObject();
		post.addProperty( "UserName", data.getStringExtra( DATA_EXTRA.USER_NAME ) );
		post.addProperty( "Password", data.getStringExtra( DATA_EXTRA.PASSWORD ) );
		post.addProperty( "StoreId", data.getStringExtra( DATA_EXTRA.STORE_NUMBER ) );
		if(data.hasExtra(DATA_EXTRA.DOMAIN))
			post.addProperty("Domain", data.getStringExtra(DATA_EXTRA.DOMAIN));
		
		// Build and execute the request.
		BaseWebRequest request = BaseWebRequest.buildPost( url, post );
		// Uses plain execute, not the authenticated path. handleGeneralResponseWithData then
		// parses the result as AuthenticationResponse and reports it under this action.
		ResponseWrapper responseWrapper = BaseWebService.execute( getApplicationContext(), request );
		
		// Try to parse the response and broadcast results.
		handleGeneralResponseWithData( AuthenticationResponse.class, action, responseWrapper );
	}

	private void handleChangeStore( Intent data, String action )
	{
		// Configure the request.
		String url = ApiUrls.getUrl( ApiUrls.CHANGE_STORE );
		
		JsonObject post = new JsonObject();
		// This body uses the lower-camel key storeNumber, unlike the login body's StoreId.
		post.addProperty( "storeNumber", data.getStringExtra( DATA_EXTRA.STORE_NUMBER ) );

		// the post in case of ChangeStore
		BaseWebRequest request = BaseWebRequest.buildPost( url, post );
		ResponseWrapper responseWrapper = BaseWebService.executeAuthenticated( getApplicationContext(), request );

		// Success sends a broadcast with a null bundle. A failure is handed to
		// handleGeneralResponseWithData with EmptyResponse so it is reported under the same
		// action.
		if(responseWrapper.isSuccess())
			sendSuccessBroadcast(action, null);
		else
			handleGeneralResponseWithData(EmptyResponse.class, action, responseWrapper);
	}

	private void handleForgotPassword( Intent data, String action )
	{
		// Configure the request.
		String url = ApiUrls.getUrl( ApiUrls.FORGOT_PASSWORD );
		
		JsonObject post = new JsonObject();
		// The body carries only the user name.
		post.addProperty( "UserName", data.getStringExtra( DATA_EXTRA.USER_NAME ) );
		
		BaseWebRequest request = BaseWebRequest.buildPost( url, post );
		// Sent with plain execute, not executeAuthenticated.
		ResponseWrapper responseWrapper = BaseWebService.execute(getApplicationContext(), request);
		
		// Uses the same success and failure reporting as the store change handler.
		if(responseWrapper.isSuccess())
            sendSuccessBroadcast(action, null);
		else
			handleGeneralResponseWithData(EmptyResponse.class, action, responseWrapper);
	}
    
}
