/*
 * Holds the relative REST endpoint paths plus two static fields: the base URL and the app-version
 * header value, both shared by every caller in the process. getUrl puts the base in front of a
 * path by plain string joining. setBaseUrl must therefore run before any request URL is built.
 * Constants that contain %s are templates whose placeholders are filled in with format-style
 * arguments.
 */
package com.zalnovo.sparc.imsbyod.domain.service;

public final class ApiUrls
{
	public static final String	AUTHENTICATE_USER	= "Authentication";
	public static final String	CHANGE_STORE		= "ChangeStore";

	/**
	 * The %s stands for an identifier. For example, formatting with "123" gives
	 * "ProductCountRequest/123".
	 */
	public static final String	ONHAND_GET_EXISTS			= "ProductCountRequest/%s";
	public static final String	ONHAND_GET_PENDINGS			= "ProductCountRequest?pendingOnly=%s";
	public static final String	ONHAND_GET_ALL_ONHAND		= "onhands";
	public static final String	ONHAND_GET_LIST_DEPT_COUNT	= "departments?filter=onhands";
	public static final String	ONHAND_GET_LIST_DEPT		= "departments/%s/onhands";
	public static final String	ONHAND_APPROVE_DENY			= "onhands/";
	public static final String	ONHAND_SEND_REQUEST			= "ProductCountRequest";

	public static final String	SETTINGS			= "settings/%s";
	/**
	 * There are two placeholders, filled in order: latitude first, then longitude.
	 */
	public static final String	STORE_LOCATOR		= "locatestores?latitude=%s&longitude=%s";
	public static final String	FORGOT_PASSWORD		= "resetpassword";
	
    public static final String CHECK_IN             = "StoreCheckIn";
    public static final String CHECK_OUT            = "StoreCheckOut";


	public static final String PRODUCT_INFO_GET = "items/%s";
	public static final String PRODUCT_IN_LOCATION = "ProductsInLocation?planId=%s";
	public static final String PRODUCT_GET_MODULE_DATA = "ProductsInLocation?planId=%s";
	public static final String PRODUCT_CHANGE_CAPACITY = "items/%s";	
	public static final String PRODUCT_GENERAL_HISTORY  = "pihistory/%s";
	
	/**
	 * The four placeholders are filled positionally as bin, sgln, aisle and zone, so the arguments
	 * must come in that order.
	 */
	public static final String PICKS_GET_FOR_LOCATION = "PendingPicks?bin=%s&sgln=%s&aisle=%s&zone=%s";
	public static final String PICKS_GET_LIST		= "PendingPicksByBin";
	public static final String PICKS_CREATE			= "picks";
	public static final String PICKS_DELETE			= "picks";
	
	/**
	 * These static values live for the whole process and are read by every later getUrl or header
	 * lookup.
	 */
	private static String mBase = "";
	private static String mHeader = "";
    
	/**
	 * A private constructor so the class is used only through its static members.
	 */
	private ApiUrls()
	{

	}
		
	public static final String getUrl( String fragment )
	{
	    // This is plain concatenation with no separator added, so the base must already end with
	    // any needed slash. For example, base "X/" and "settings/%s" give "X/settings/%s"; the
	    // placeholder survives and is filled in afterwards.
	    return mBase + fragment;
	}
	
	public static final String	WORK_PICK	= "picks";
	
	public static final String PRINTER_GET_LABELS = "LabelFormats?printerId=%s";
	public static final String PRINTER_PRINT_LABEL = "Print";

	public static final void setBaseUrl(String base)
	{
		// Replaces the base for all later getUrl calls. URLs built earlier keep the old base.
		mBase = base;
	}

	public static final void setAppVersionHeader( String version )
	{
		// Stores the value for getAppVersionHeader. The value is not checked.
		mHeader = version;
	}
	
	public static final String getAppVersionHeader()
	{
		return mHeader;
	}
	
}
