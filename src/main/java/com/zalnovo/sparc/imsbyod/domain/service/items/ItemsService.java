/*
 * Handles item requests that arrive as intents. onHandleIntent reads the action and routes it to
 * one handler. That handler reads its extras, builds a URL through ApiUrls and gets a
 * ResponseWrapper from BaseWebService.executeAuthenticated. It then passes the response to a
 * decoding or broadcast helper inherited from BaseIntentService. Item lookups first normalise the
 * scanner's format string through BARCODE_TYPE. Pick creation is the only path that builds its own
 * failure alert, which combines the decoded error with product and price details.
 */
package com.zalnovo.sparc.imsbyod.domain.service.items;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.ProductInformation;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.GeneralHistory;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductInLocation;
import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseIntentService;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseWebService;
import com.zalnovo.sparc.imsbyod.domain.service.base.request.BaseWebRequest;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;

public class ItemsService extends BaseIntentService
{
	/**
	 * Fully qualified class name; every action and extra key below starts with it, which keeps
	 * these keys distinct from those of other services.
	 */
	private static final String TAG = ItemsService.class.getName();
	/**
	 * Keys for the extras the handlers read: UPC and BARCODE_TYPE for item lookup, PRODUCT and
	 * QUANTITY for pick creation, PLAN_ID for location and module queries, ITEMID for history.
	 */
	public static class DATA_EXTRA
	{
		public static final String PRODUCT = TAG + ".DATA.PRODUCT";
		public static final String UPC = TAG + ".DATA.UPC";
		public static final String BARCODE_TYPE = TAG + ".DATA.BARCODE_TYPE";
		public static final String ITEMID = TAG + ".DATA.ITEMID";
		public static final String QUANTITY = TAG + ".DATA.QUANTITY";
		public static final String PLAN_ID = TAG + ".DATA.PLAN_ID";
	}
	
	/**
	 * Action strings compared in onHandleIntent; an intent whose action matches none of the
	 * dispatched ones is ignored and gets no broadcast.
	 */
	public static class ACTION
	{
		public static final String CREATE_PICK 			  	= TAG + ".CREATE_PICK";
		public static final String CHANGE_CAPACITY 		  		= TAG + ".CHANGE_CAPACITY";
		public static final String GET_ITEMS_AT_LOCATION 		= TAG + ".GET_ITEMS_AT_LOCATION";
		public static final String FETCH_ITEM_DETAILS 			= TAG + ".FETCH_ITEM_DETAILS";
		public static final String GET_MODULE_DETAILS			= TAG + ".GET_MODULE_DETAILS";
		public static final String GET_GENERAL_HISTORY 			= TAG + ".GET_GENERAL_HISTORY";
	}
	
	/**
	 * Barcode symbology names sent to the product-info endpoint as the barcodeType query
	 * parameter.
	 */
	public static class BARCODE_TYPE
	{
		public static final String UPCA = "UPCA";
		public static final String UPCE = "UPCE";
		public static final String EAN13 = "EAN13";
		public static final String EAN8 = "EAN8";
		public static final String CODE128 = "CODE128";
		public static final String CODE39 = "CODE39";
		public static final String UNKNOWN = "UNKNOWN";
		
		/**
		 * Maps a scanner format string to a constant by case-sensitive substring search, testing
		 * UPCA, UPCE, EAN13, EAN8, CODE128 and CODE39 in that order and returning the first hit.
		 * For example "FORMAT_EAN8" gives EAN8, while null, "ean13" or an unrelated string gives
		 * UNKNOWN.
		 */
		public static String fromDigiMarcFormat(String value)
		{
			if(value==null)
			{
				return UNKNOWN;
			}
			
			if(value.contains(UPCA))
			{
				return UPCA;
			}
			else if(value.contains(UPCE))
			{
				return UPCE;
			}
			else if(value.contains(EAN13))
			{
				return EAN13;
			}
			else if(value.contains(EAN8))
			{
				return EAN8;
			}
			else if(value.contains(CODE128))
			{
				return CODE128;
			}
			else if(value.contains(CODE39))
			{
				return CODE39;
			}
			else
			{
				return UNKNOWN;
			}
		}
	}

	public ItemsService()
	{
		super("ItemsService");
	}

	/**
	 * Each if compares against a distinct constant, so at most one handler runs per intent. Each
	 * handler waits for its web response and reports the outcome only through the inherited
	 * response and broadcast helpers.
	 */
	@Override
	final protected void onHandleIntent(Intent intent)
	{
		String action = intent.getAction();
		
		if( ACTION.FETCH_ITEM_DETAILS.equals(action) )
		{
			handleFetchItemDetails(intent, action);
		}
		
		if( ACTION.CREATE_PICK.equals(action))
		{
			handleCreatePick(intent, action);
		}
		
		if( ACTION.GET_ITEMS_AT_LOCATION.equals(action))
		{
			getItemsAtLocation(intent, action);
		}
		
		if(ACTION.GET_MODULE_DETAILS.equals(action))
		{
			getModDetails(intent, action);
		}		
		
		if(ACTION.GET_GENERAL_HISTORY.equals(action))
		{
			getGeneralHistory(intent, action);
		}
		
	}
	
	private void handleFetchItemDetails(Intent intent, String action)
	{
		String upc = intent.getStringExtra(DATA_EXTRA.UPC);
		String barcodeType = intent.getStringExtra(DATA_EXTRA.BARCODE_TYPE);
		
		// Normalize the barcode type to one of the BARCODE_TYPE constants.
		barcodeType = BARCODE_TYPE.fromDigiMarcFormat(barcodeType);
		
		// If the type can't be resolved, keep only the last 13 digits of the code.
		if( BARCODE_TYPE.UNKNOWN.equalsIgnoreCase(barcodeType) )
		{
			// For example, a 14-digit code 00012345678905 becomes 0012345678905; codes of 13 or
			// fewer characters pass through unchanged.
			if( upc.length() > 13 )
			{
				upc = upc.substring(upc.length() - 13);
			}
		}
		
		// The code fills the path template and getUrl resolves it. The store number from the login
		// session and the normalised barcode type, UNKNOWN included, are then appended as query
		// parameters.
		String url = String.format(ApiUrls.PRODUCT_INFO_GET, upc);
		url = ApiUrls.getUrl(url);
		url += "?storeId="+LoginSessionSingleton.getInstance(getApplicationContext()).getStoreNumber();
		url+="&barcodeType="+barcodeType;
		BaseWebRequest request = BaseWebRequest.buildGet(url);
		ResponseWrapper response = BaseWebService.executeAuthenticated(getApplicationContext(), request);
		// The body is decoded into a single ProductInformation and broadcast under the same
		// action.
		handleGeneralResponseWithData(ProductInformation.class, action, response);
	}
	
	/**
	 * Posts a JSON body with GTIN, StoreId and, when supplied, Quantity to the pick-creation
	 * endpoint. The PRODUCT extra must be present, since its fields are read unconditionally.
	 */
	private void handleCreatePick(Intent intent, String action)
	{
		JsonObject post = new JsonObject();
		ProductInformation product = intent.getParcelableExtra(DATA_EXTRA.PRODUCT);
		post.addProperty("GTIN", product.getGTIN());
		post.addProperty("StoreId", LoginSessionSingleton.getInstance(getApplicationContext()).getStoreNumber());
		// -1 only fills the gap: Quantity goes into the body only when the extra exists, but -1
		// would still show in a failure alert if the caller omitted it.
		long quantity = intent.getLongExtra(DATA_EXTRA.QUANTITY, -1);
		if( intent.hasExtra(DATA_EXTRA.QUANTITY) )
		{
			post.addProperty("Quantity", quantity);
		}
		
		BaseWebRequest request = BaseWebRequest.buildPost(ApiUrls.getUrl(ApiUrls.PICKS_CREATE), post);
		ResponseWrapper response = BaseWebService.executeAuthenticated(getApplicationContext(), request);
		
		if( ! response.isSuccess() )
		{
			// Build alert details here so the requested quantity is included too.
			ErrorResponse error = decodeErrorResponse(response.getStatus(), response.getPayload());
			
			
			// The price uses the device's default locale but the product's own currency; for
			// example, a price of 4.5 with code USD in a US locale reads $4.50.
			NumberFormat currencyFormat = DecimalFormat.getCurrencyInstance();
			currencyFormat.setCurrency(Currency.getInstance(product.getPriceCurrencyCode()));
						
			String alertDetails = String.format(getString(R.string.alert_format_create_pick), 
												product.getGTIN(), 
												product.getItemNumber(), 
												product.getDescription(), 
												currencyFormat.format(product.getPrice()), 
												quantity, 
												error.toString());
			
			// The detailed alert goes out first, then the generic error message for this action,
			// which is given only the action and status, not the payload.
			sendAlertBroadcast(getString(R.string.alert_title_create_pick), product.getDescription(), alertDetails);
			
			sendGenericErrorMessage(action, response.getStatus());
		}
		else
		{
			// No data needed or expected. This is a confirmation the request was good.
			sendSuccessBroadcast(action, new Bundle());
		}
	}
	
	/**
	 * Fetches products under a plan through a literal items/{planId} path and decodes the body as
	 * a list of ProductInLocation.
	 */
	private void getItemsAtLocation(Intent intent, String action)
	{
		String planId = intent.getStringExtra(DATA_EXTRA.PLAN_ID);
		String url = String.format("items/%s", planId);
		url = ApiUrls.getUrl(url);
		BaseWebRequest request = BaseWebRequest.buildGet(url);
		ResponseWrapper response = BaseWebService.executeAuthenticated(getApplicationContext(), request);
		handleGeneralListResponseWithData(ProductInLocation.class, new TypeToken<ArrayList<ProductInLocation>>(){}, action, response);
	}
	
	/**
	 * Decodes the same way as getItemsAtLocation but builds the URL from the
	 * PRODUCT_GET_MODULE_DATA template. Both actions deliver ProductInLocation lists under their
	 * own action names.
	 */
	private void getModDetails(Intent intent, String action)
	{
		String planId = intent.getStringExtra(DATA_EXTRA.PLAN_ID);
		String url = String.format(ApiUrls.PRODUCT_GET_MODULE_DATA, planId);
		url = ApiUrls.getUrl(url);
		BaseWebRequest request = BaseWebRequest.buildGet(url);
		ResponseWrapper response = BaseWebService.executeAuthenticated(getApplicationContext(), request);
		handleGeneralListResponseWithData(ProductInLocation.class, new TypeToken<ArrayList<ProductInLocation>>(){}, action, response);
	}
	
	/**
	 * Looks up history for the ITEMID extra and decodes one GeneralHistory object rather than a
	 * list.
	 */
	private void getGeneralHistory(Intent intent, String action)
	{
		String itemId = intent.getStringExtra(DATA_EXTRA.ITEMID);
		String url = String.format(ApiUrls.PRODUCT_GENERAL_HISTORY, itemId);
		url = ApiUrls.getUrl(url);
		BaseWebRequest request = BaseWebRequest.buildGet(url);
		ResponseWrapper response = BaseWebService.executeAuthenticated(getApplicationContext(), request);
		handleGeneralResponseWithData(GeneralHistory.class, action, response);
	}

}
