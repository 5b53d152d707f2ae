package com.zalnovo.sparc.imsbyod.util;

import android.content.Context;

/**
 * Screen views and events of the app. No analytics SDK is available, so each hit is recorded
 * through Log together with the custom dimensions and metrics set before it.
 */
public class Analytics {

    private static final String TAG = Analytics.class.getName();

    private static Analytics mInstance = null;

    private final Context mAppContext;

    /**
     * Sent with every later hit, as a tracker-level custom dimension would be.
     */
    private String mStoreNumber = null;
    /**
     * These describe one typed store search, so they go with the next hit only.
     */
    private Long mStoreLocatorResultCount = null;
    private String mStoreLocatorSearchedLocation = null;

    public static synchronized Analytics getInstance(Context context) {
        if (mInstance == null) {
            // Only the application context is kept; the context of later calls is ignored.
            mInstance = new Analytics(context.getApplicationContext());
        }
        return mInstance;
    }

    private Analytics(Context appContext) {
        mAppContext = appContext;
    }

    public void sendView(String screenName) {
        record("view \"" + screenName + "\"");
    }

    public void sendEvent(String category, String action, String label, Long value) {
        record("event \"" + category + "\" / \"" + action + "\" / \"" + label + "\" / " + value);
    }

    public void sendEvent(int categoryId, int actionId, int labelId) {
        sendEvent(getString(categoryId), getString(actionId), getString(labelId), null);
    }

    public void sendEvent(int categoryId, int actionId, String label) {
        sendEvent(getString(categoryId), getString(actionId), label, null);
    }

    public void sendEvent(int categoryId, int actionId, String label, Long value) {
        sendEvent(getString(categoryId), getString(actionId), label, value);
    }

    /**
     * The old number is passed so that a change of store can be told apart from signing in again
     * at the same one.
     */
    public synchronized void setStoreNumberDimension(String oldStoreNumber, String newStoreNumber) {
        mStoreNumber = newStoreNumber;
        if (oldStoreNumber == null || !oldStoreNumber.equals(newStoreNumber)) {
            Log.i(TAG, "store number dimension " + oldStoreNumber + " -> " + newStoreNumber);
        }
    }

    public synchronized void setStoreLocatorResultCountMetric(long resultCount) {
        mStoreLocatorResultCount = resultCount;
    }

    public synchronized void setStoreLocatorSearchedLocationDimension(String searchedLocation) {
        mStoreLocatorSearchedLocation = searchedLocation;
    }

    /**
     * Label for a failed call, for example "HTTP 404" or "HTTP 400: Invalid store". Callers pass an
     * empty message when the error carried no JSON code.
     */
    public String getResponseErrorLabel(int statusCode, String message) {
        String label = "HTTP " + statusCode;
        if (message != null && message.length() > 0) {
            label += ": " + message;
        }
        return label;
    }

    /**
     * Callers pass 0 when a hit has no action, so 0 resolves to an empty string instead of
     * throwing Resources.NotFoundException.
     */
    private String getString(int stringId) {
        return stringId == 0 ? "" : mAppContext.getString(stringId);
    }

    private synchronized void record(String hit) {
        StringBuilder sb = new StringBuilder(hit);
        if (mStoreNumber != null) {
            sb.append(" store=").append(mStoreNumber);
        }
        if (mStoreLocatorResultCount != null) {
            sb.append(" storeLocatorResultCount=").append(mStoreLocatorResultCount);
        }
        if (mStoreLocatorSearchedLocation != null) {
            sb.append(" storeLocatorSearchedLocation=\"").append(mStoreLocatorSearchedLocation).append('"');
        }
        mStoreLocatorResultCount = null;
        mStoreLocatorSearchedLocation = null;
        Log.i(TAG, sb.toString());
    }
}
