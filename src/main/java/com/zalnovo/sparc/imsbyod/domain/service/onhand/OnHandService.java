/*
 * Manages on-hand count requests. onHandleIntent routes four actions to handlers that query the
 * exists endpoint for an item number, list pending requests, create a request from a parcelable
 * body, or delete one by item number. Each handler builds its URL through ApiUrls.getUrl and calls
 * BaseWebService.executeAuthenticated. The two queries decode their bodies through the inherited
 * handleGeneralResponseWithData. Create and delete either send an empty success bundle or pass the
 * failing status and payload to sendErrorMessage.
 */
package com.zalnovo.sparc.imsbyod.domain.service.onhand;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.zalnovo.sparc.imsbyod.domain.model.onhand.CreatePendingRequest;
import com.zalnovo.sparc.imsbyod.domain.model.onhand.OnHandExists;
import com.zalnovo.sparc.imsbyod.domain.model.onhand.PendingOnHand;
import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseIntentService;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseWebService;
import com.zalnovo.sparc.imsbyod.domain.service.base.request.BaseWebRequest;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;

public class OnHandService extends BaseIntentService
{
	public static class DATA_EXTRA
	{
		public static final String ITEM_NUMBER 		= OnHandService.class.getName() + ".DATA.ITEM_NUMBER";
		public static final String ONHAND_REQUEST 	= OnHandService.class.getName() + ".DATA.ONHAND_REQUEST";
		public static final String IS_PENDING_ONLY  = OnHandService.class.getName() + ".DATA.IS_PENDING_ONLY";
	}
	
	public static class ACTION
	{
		public static final String GET_ONHAND_EXISTS 	 	= OnHandService.class.getName() + ".GET_ONHAND_EXISTS";
		public static final String SEND_ONHAND_REQUEST 	 	= OnHandService.class.getName() + ".SEND_ONHAND_REQUEST";
		public static final String REMOVE_ONHAND_REQUEST	= OnHandService.class.getName() + ".REMOVE_ONHAND_REQUEST";
		public static final String GET_ONHAND_PENDINGS	 	= OnHandService.class.getName() + ".GET_ONHAND_PENDINGS";
	}
	
	public OnHandService()
	{
		super("OnHandService");
	}
	
	/**
	 * The four action constants differ, so at most one handler runs; any other action is ignored.
	 */
	@Override
	final protected void onHandleIntent(Intent intent)
	{
		String action = intent.getAction();
		
		if( ACTION.GET_ONHAND_EXISTS.equals(action))
		{
			handleGetOnHandExists(intent, action);
		}
		
		if( ACTION.SEND_ONHAND_REQUEST.equals(action))
		{
			handleSendOnHandRequest(intent, action);
		}
		
		if( ACTION.REMOVE_ONHAND_REQUEST.equals(action))
		{
			handleRemoveOnHandRequest(intent, action);
		}
		
		if( ACTION.GET_ONHAND_PENDINGS.equals(action))
		{
			handleGetOnHandPendings(intent, action);
		}
	}
	
	private void handleGetOnHandPendings(Intent intent, String action)
	{
		// Concatenating with an empty string turns a missing IS_PENDING_ONLY extra into the
		// literal text null in the URL rather than throwing. The value is read only if it was put
		// as a String.
		String url = String.format(ApiUrls.ONHAND_GET_PENDINGS, (""+intent.getStringExtra(DATA_EXTRA.IS_PENDING_ONLY)));
		url = ApiUrls.getUrl(url);
		BaseWebRequest request = BaseWebRequest.buildGet(url);
		ResponseWrapper response = BaseWebService.executeAuthenticated(getApplicationContext(), request);
		handleGeneralResponseWithData(PendingOnHand.class, action, response);
	}
	
	private void handleGetOnHandExists(Intent intent, String action)
	{
		// The same null-to-text conversion applies to ITEM_NUMBER; the body decodes to one
		// OnHandExists.
		String url = String.format(ApiUrls.ONHAND_GET_EXISTS, (""+intent.getStringExtra(DATA_EXTRA.ITEM_NUMBER)));
		url = ApiUrls.getUrl(url);
		BaseWebRequest request = BaseWebRequest.buildGet(url);
		ResponseWrapper response = BaseWebService.executeAuthenticated(getApplicationContext(), request);
		handleGeneralResponseWithData(OnHandExists.class, action, response);
	}
	
	private void handleSendOnHandRequest(Intent intent, String action)
	{
		String url = ApiUrls.getUrl(ApiUrls.ONHAND_SEND_REQUEST);
		// Without the ONHAND_REQUEST extra the body stays null and is passed to buildPost as is;
		// otherwise Gson serialises the CreatePendingRequest fields to JSON.
		String jsonHandReq = null;
		if(intent.hasExtra(DATA_EXTRA.ONHAND_REQUEST))
		{
			CreatePendingRequest onHandReq = intent.getParcelableExtra(DATA_EXTRA.ONHAND_REQUEST);
			Gson gson = new Gson();
			jsonHandReq = gson.toJson(onHandReq);
		}		
		BaseWebRequest request = BaseWebRequest.buildPost(url, jsonHandReq);
		ResponseWrapper response = BaseWebService.executeAuthenticated(getApplicationContext(), request);
		
		if( ! response.isSuccess() )
		{
			// Unlike pick creation, a failure forwards the raw payload with the status and builds
			// no alert.
			sendErrorMessage(action, response.getStatus(), response.getPayload());
		}
		else
		{
			// No data needed or expected. This is a confirmation the request was good.
			sendSuccessBroadcast(action, new Bundle());
		}
	}
	
	private void handleRemoveOnHandRequest(Intent intent, String action)
	{
		String url = String.format("ProductCountRequest/%s", (""+intent.getStringExtra(DATA_EXTRA.ITEM_NUMBER)));
		url = ApiUrls.getUrl(url);
		// The request is built as a GET and then switched to DELETE on
		// ProductCountRequest/{itemNumber}; the switch must happen before executeAuthenticated
		// sends it.
		BaseWebRequest request = BaseWebRequest.buildGet(url);
		request.overrideMethod("DELETE");
		ResponseWrapper response = BaseWebService.executeAuthenticated(getApplicationContext(), request);
		
		if( ! response.isSuccess() )
		{
			sendErrorMessage(action, response.getStatus(), response.getPayload());
		}
		else
		{
			// No data needed or expected. This is a confirmation the request was good.
			sendSuccessBroadcast(action, new Bundle());
		}
	}
}
