/*
 * Calls the printer endpoints: onHandleIntent routes the GET_LABEL_TYPES and PRINT_LABEL actions
 * to handlers that send requests through BaseWebService.executeAuthenticated. Label types are
 * fetched for the printer id taken from the intent and handed to the base class as a list of
 * PrintLabelType. Printing sends the parcelled Print object as a JSON body. It then broadcasts
 * either a fixed empty-object payload or a generic error carrying only the status.
 */
package com.zalnovo.sparc.imsbyod.domain.service.printer;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalnovo.sparc.imsbyod.domain.model.Print;
import com.zalnovo.sparc.imsbyod.domain.model.PrintLabelType;
import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseIntentService;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseWebService;
import com.zalnovo.sparc.imsbyod.domain.service.base.request.BaseWebRequest;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;

import java.util.ArrayList;

public class PrinterService extends BaseIntentService {
    private static final String TAG = PrinterService.class.getName();

    public PrinterService() {
        super("PrinterService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        // An action that matches neither check sends no request and no broadcast.
        if (ACTION.GET_LABEL_TYPES.equals(action)) {
            handleGetLabelTypes(intent, action);
        }

        if (ACTION.PRINT_LABEL.equals(action)) {
            handlePrintLabel(intent, action);
        }
    }

    private void handleGetLabelTypes(Intent intent, String action) {
        // PRINTERID fills the URL's single placeholder; if the extra is absent, String.format
        // inserts the text "null".
        String url = String.format(ApiUrls.getUrl(ApiUrls.PRINTER_GET_LABELS),
                intent.getStringExtra(DATA_EXTRA.PRINTERID));

        BaseWebRequest request = BaseWebRequest.buildGet(url);
        ResponseWrapper responseWrapper = BaseWebService.executeAuthenticated(getApplicationContext(), request);

        handleGeneralListResponseWithData(PrintLabelType.class, new TypeToken<ArrayList<PrintLabelType>>(){}, action, responseWrapper);
    }

    private void handlePrintLabel(Intent intent, String action) {
        Print printParams = intent.getParcelableExtra(DATA_EXTRA.PRINT_PARAMS);

        Gson gson = new Gson();

        // Gson turns the Print fields into a JSON string, which is parsed back into a tree because
        // buildPost is called here with a JsonObject rather than a string.
        String jsonPayload = gson.toJson(printParams);

        String url = String.format(ApiUrls.getUrl(ApiUrls.PRINTER_PRINT_LABEL));
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonPayload);
        // The cast requires the serialized Print to be a JSON object.
        BaseWebRequest request = BaseWebRequest.buildPost(url, (JsonObject)jsonElement);
        ResponseWrapper responseWrapper = BaseWebService.executeAuthenticated(getApplicationContext(), request);

        if (responseWrapper.isSuccess()) {
            Bundle data = new Bundle();
            // Success always carries "{}" under the DATA key, so receivers reading DATA get an
            // empty JSON object rather than the server's payload.
            data.putString("DATA", "{}");
            sendSuccessBroadcast(action, data);
        } else {
            // On failure only the status is sent back; unlike the picks handlers, the response
            // payload is not passed on.
            sendGenericErrorMessage(action, responseWrapper.getStatus());
        }
    }

    public static class ACTION {
        public static final String GET_LABEL_TYPES = TAG + ".ACTION.GET_LABEL_TYPES";
        public static final String PRINT_LABEL = TAG + ".ACTION.PRINT_LABEL";
        public static final String SELECT_PRINTER = TAG + ".ACTION.SELECT_PRINTER";
    }

    public static class DATA_EXTRA {
        public static final String PRINT_PARAMS = TAG + ".DATA.PRINT_PARAMS";
        public static final String LABEL_FORMAT =  TAG + ".DATA.LABEL_FORMAT";
        public static final String MOBILEID =  TAG + ".DATA.MOBILEID";
        public static final String PRINTERID =  TAG + ".DATA.PRINTERID";
        public static final String GTIN =  TAG + ".DATA.GTIN";
        public static final String QUANTITY =  TAG + ".DATA.QUANTITY";
    }
}
