/*
 * Gives intent services one way to report results over LocalBroadcastManager: each success or
 * error goes out as an intent with the caller's action, a STATUS extra of SUCCESS or FAILURE, and
 * a Bundle under DATA whose own DATA entry carries the parceled result.
 * handleGeneralResponseWithData is the main entry, taking a ResponseWrapper from the web layer,
 * parsing a successful body with Gson into sanitized Parcelables, and routing failures through the
 * error builders. Alerts take a separate path that stores them in AlertsSingleton and broadcasts
 * ON_ALERT with no extras.
 */
package com.zalnovo.sparc.imsbyod.domain.service.base;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.GenericResponse;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;
import com.zalnovo.sparc.imsbyod.domain.session.AlertsSingleton;
import com.zalnovo.sparc.imsbyod.domain.session.alert.Alert;
import com.zalnovo.sparc.imsbyod.util.Analytics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseIntentService extends IntentService {
    /**
     * Key used twice: for the outer intent extra holding a Bundle and for the entry inside that
     * Bundle holding the result.
     */
    public static final String DATA_KEY = "DATA";

    public static class ACTION {
        public static final String ON_ALERT = BaseIntentService.class.getName() + ".ON_ALERT";
    }

    /**
     * Values written under the STATUS extra; BaseBroadcastReceiver treats only SUCCESS as success.
     */
    public static class STATUS_CODE {
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;
    }

    private Analytics mAnalytics;

    public BaseIntentService(String name) {
        super(name);
    }

    /**
     * Analytics is only set here, so getAnalytics returns null if called before the service is
     * created.
     */
    public void onCreate() {
        super.onCreate();
        mAnalytics = Analytics.getInstance(getApplicationContext());
    }

    protected Analytics getAnalytics() {
        return mAnalytics;
    }

    /**
     * Unlike sendErrorMessage, the message is used as given rather than parsed, e.g. the status-0
     * branch passes the web layer's body text straight through.
     */
    protected final void sendCustomErrorMessage(String action, int statusCode, String message) {
        Bundle payload = new Bundle();
        ErrorResponse response = new ErrorResponse(statusCode, message);
        payload.putParcelable(DATA_KEY, response);

        sendErrorBroadcast(action, payload);
    }

    /**
     * Generate and send standard error message based upon status code and provided response block.
     * @param action                Local Broadcast action to perform
     * @param statusCode            HTTP Status code
     * @param responseBlock         Body of the response, which may be examined for message.
     */
    protected final void sendErrorMessage(String action, int statusCode, String responseBlock) {
        Bundle payload = new Bundle();

        payload.putParcelable(DATA_KEY, decodeErrorResponse(statusCode, responseBlock));

        sendErrorBroadcast(action, payload);
    }

    /**
     * Builds an ErrorResponse from a JSON error body: if it parses into a GenericResponse with a
     * non-null errors list, those errors and any JSON status become the response; otherwise,
     * including a null body, the generic error string is used. Any exception, such as a plain-text
     * body like Network Error or an empty body that Gson turns into a null result, also falls back
     * to the generic message.
     */
    protected  ErrorResponse decodeErrorResponse(int statusCode, String responseBlock)
    {
        ErrorResponse response = new ErrorResponse(statusCode, getString(R.string.error_generic));
        List<String> lst = null;
        GenericResponse res = null;

        try {
            if(responseBlock != null){
                Gson g = new Gson();
                res = g.fromJson(responseBlock, GenericResponse.class);
                lst = res.getErrors();
            }

            if (lst == null) {
                response = new ErrorResponse(statusCode, getString(R.string.error_generic));
            } else {
                response = new ErrorResponse(statusCode, lst);
                if(res != null && res.getStatus() != null) {
                    response.setJsonCode(res.getStatus());
                }
            }
        }
        catch (Exception e)
        {
            response = new ErrorResponse(statusCode, getString(R.string.error_generic));
        }
        response.setStatusCode(statusCode);
        return response;
    }

    /**
     * Generate and send standard error message based upon status code.
     * @param action                Local Broadcast action to perform
     * @param statusCode            HTTP Status code
     */
    protected final void sendGenericErrorMessage(String action, int statusCode) {
        Bundle payload = new Bundle();
        ErrorResponse response = new ErrorResponse(statusCode, getString(R.string.error_generic));
        payload.putParcelable(DATA_KEY, response);

        sendErrorBroadcast(action, payload);
    }

    /**
     * Generate and send standard success message.
     * @param action                Local Broadcast action to perform
     * @param message               Data payload to send with messaage
     */
    protected final void sendSuccessBroadcast(String action, Bundle message) {
        Intent intent = new Intent(action);
        intent.putExtra("STATUS", STATUS_CODE.SUCCESS);
        intent.putExtra(DATA_KEY, message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Store the given alert and send a local broadcast for it.
     * @param category      Category of message
     * @param message       Short message to display w/ alert
     * @param description   Description of the alert.
     */
    protected final void sendAlertBroadcast(String category, String message, String description) {
        Alert alert = new Alert(category, new Date().toString(), message, description);

        // The alert list is restored before the add and persisted after it, so the stored list
        // ends up with the new alert appended to whatever was saved.
        AlertsSingleton.getInstance().restore(getApplicationContext());
        AlertsSingleton.getInstance().addToAlertsList(alert);
        AlertsSingleton.getInstance().persist(getApplicationContext());

        // The intent carries no STATUS extra, so a BaseBroadcastReceiver listening for it calls
        // onServiceFailure.
        Intent intent = new Intent(ACTION.ON_ALERT);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Error Broadcast with specified message.
     * @param action            Local Broadcast action to perform
     * @param message           Data payload to send with message
     */
    protected final void sendErrorBroadcast(String action, Bundle message) {
        Intent errorIntent = new Intent(action);
        errorIntent.putExtra("STATUS", STATUS_CODE.FAILURE);
        errorIntent.putExtra(DATA_KEY, message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(errorIntent);
    }

    protected final <T extends Parcelable & Sanitize> void handleGeneralResponseWithData(final Class <T> myClass, final String action,
                ResponseWrapper responseWrapper)
    {
        Type castType = TypeToken.get(myClass).getType();
        handleGeneralResponseWithData(myClass, castType, false, action, responseWrapper);
    }

    /**
     * Lists need a TypeToken because the element type of ArrayList<T> is erased at runtime and
     * Gson needs the full generic type to build each T.
     */
    protected final <T extends Parcelable & Sanitize> void handleGeneralListResponseWithData(final Class <T> myClass,
                                                                                             final TypeToken<ArrayList<T>> collectionTypeToken,
                                                                                             final String action, ResponseWrapper responseWrapper)
    {
        Type castType = collectionTypeToken.getType();
        handleGeneralResponseWithData(myClass, castType, true, action, responseWrapper);
    }

    /**
     * On success it parses the payload and broadcasts the result; on failure it picks an error
     * builder by status, where 0 means no HTTP status was obtained.
     */
    protected final<T extends Parcelable & Sanitize> void handleGeneralResponseWithData(final Class <T> myClass, Type castType, boolean isList,
                                                                             final String action, ResponseWrapper responseWrapper) {
        if (responseWrapper.isSuccess()) {
            final GsonBuilder builder = new GsonBuilder();

            // The body is parsed as the raw GenericResponse class, so the typed response field
            // depends on this registration for castType.
            GenericResponse.registerGSONResponseClass(builder, castType);

            try {
                Bundle payload = new Bundle();
                boolean itemsReported = false;

                if(isList) {
                    GenericResponse<ArrayList<T>> res = builder.create().fromJson(responseWrapper.getPayload(), GenericResponse.class);
                    ArrayList<T> myData = res.getResponse();

                    // A missing response field gives a generic error with the wrapper's status,
                    // e.g. a 200 with no data; an empty list is still non-null and is broadcast as
                    // success.
                    if (myData != null) {
                        for(T item : myData) {
                            // Each item is sanitized before the list is put into the Bundle.
                            item.sanitize();
                        }

                        itemsReported = true;
                        payload.putParcelableArrayList(DATA_KEY, myData);
                    }
                } else {
                    GenericResponse<T> res = builder.create().fromJson(responseWrapper.getPayload(), GenericResponse.class);
                    T myData = res.getResponse();

                    if (myData != null) {
                        myData.sanitize();

                        itemsReported = true;
                        payload.putParcelable(DATA_KEY, myData);
                    }
                }

                if (itemsReported) {
                    sendSuccessBroadcast(action, payload);
                } else {
                    sendGenericErrorMessage(action, responseWrapper.getStatus());
                }
            } catch(JsonSyntaxException jse) {
                // Any parsing or sanitizing failure is reported as a generic error with the
                // wrapper's status rather than thrown out of the service.
                sendGenericErrorMessage(action, responseWrapper.getStatus());
            } catch(Exception e) {
                sendGenericErrorMessage(action, responseWrapper.getStatus());
            }
        } else {
            switch (responseWrapper.getStatus()) {
                // Status 0 means the request never got a response code, e.g. an unknown host,
                // where the payload holds the generic error text or is empty.
                case 0:
                    sendCustomErrorMessage(action, responseWrapper.getStatus(), responseWrapper.getPayload());
                    break;
                default:
                    // Other failure codes, such as 404, have their body decoded for a server error
                    // list.
                    sendErrorMessage(action, responseWrapper.getStatus(), responseWrapper.getPayload());
                    break;
            }
        }
    }
}
