/*
 * Looks up nearby stores. A GET_STORES intent carries a latitude and longitude, which are
 * formatted into the STORE_LOCATOR URL, and the response is decoded into a list of StoreLocation
 * and broadcast through the inherited list helper.
 */
package com.zalnovo.sparc.imsbyod.domain.service.location;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseIntentService;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseWebService;
import com.zalnovo.sparc.imsbyod.domain.service.base.request.BaseWebRequest;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;

import java.util.ArrayList;
import java.util.Locale;

public class StoreLocatorService extends BaseIntentService 
{
	public static class DATA_EXTRA
	{
		public static final String LATITUDE = StoreLocatorService.class.getName() + ".DATA.LATITUDE";
		public static final String LONGITUDE = StoreLocatorService.class.getName() + ".DATA.LONGITUDE";
	}
	
	public static class ACTION
	{
		public static final String GET_STORES = StoreLocatorService.class.getName() + ".ACTION.GET_STORES";
	}
	
	public StoreLocatorService()
	{
		super("StoreLocatorService");
	}
	
	@Override
	final protected void onHandleIntent(Intent intent)
	{
		String action = intent.getAction();
		
		if( ACTION.GET_STORES.equals(action) )
		{
			handleGetStores(intent, action);
		}
	}
	
	private void handleGetStores(Intent intent, String action)
	{
		// Locale.US keeps the decimal separator a period on devices whose locale uses a comma.
		// Twelve decimals are always printed, so 40.5 becomes 40.500000000000, and a missing extra
		// becomes 0.000000000000.
		String latitude = String.format(Locale.US, "%03.12f", intent.getDoubleExtra(DATA_EXTRA.LATITUDE, 0));
		String longitude = String.format(Locale.US, "%03.12f", intent.getDoubleExtra(DATA_EXTRA.LONGITUDE, 0));
		String url = String.format(ApiUrls.getUrl(ApiUrls.STORE_LOCATOR), latitude, longitude);
		BaseWebRequest request = BaseWebRequest.buildGet(url);
		// Sent with execute rather than executeAuthenticated, unlike the calls in the other
		// services.
		ResponseWrapper response = BaseWebService.execute(getApplicationContext(), request);
		handleGeneralListResponseWithData(StoreLocation.class, new TypeToken<ArrayList<StoreLocation>>(){}, action, response);
	}
}
