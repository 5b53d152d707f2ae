/*
 * Runs pick-related server calls for incoming intents: onHandleIntent matches the intent's action
 * against the ACTION keys and hands it to a handler. The handler builds a URL from ApiUrls and the
 * intent's DATA_EXTRA values and sends it through BaseWebService.executeAuthenticated. The two
 * list calls pass the response, with a Gson TypeToken for the element type, to the base class's
 * handleGeneralListResponseWithData. The remove and work calls instead send either a success
 * broadcast with an empty Bundle or an error carrying the status and payload. Callers must set the
 * action and the matching extras on the intent before starting the service.
 */
package com.zalnovo.sparc.imsbyod.domain.service.picks;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicks;
import com.zalnovo.sparc.imsbyod.domain.model.pick.PendingPicksByBin;
import com.zalnovo.sparc.imsbyod.domain.model.pick.WorkPick;
import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseIntentService;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseWebService;
import com.zalnovo.sparc.imsbyod.domain.service.base.request.BaseWebRequest;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;

import java.util.ArrayList;

public class PicksService extends BaseIntentService {
    /**
     * Full class name, used as the prefix of every ACTION and DATA_EXTRA key so that those keys
     * are scoped to this service.
     */
    private static final String TAG = PicksService.class.getName();

    public PicksService() {
        super("PicksService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        // The checks are separate ifs rather than else-ifs, but the action strings all differ, so
        // at most one handler runs; an action that matches none sends no request and no broadcast.
        if (ACTION.GET_PICK_LIST.equals(action)) {
            handleGetPickList(intent, action);
        }

        if (ACTION.GET_PICKS_FOR_LOCATION.equals(action)) {
            handleGetPicksForLocation(intent, action);
        }

        if (ACTION.REMOVE_PICK.equals(action)) {
            handleRemovePick(intent, action);
        }

        if (ACTION.WORK_PICK.equals(action)) {
            handleWorkPick(intent, action);
        }
    }

    private void handleGetPickList(Intent intent, String action) {
        String url = ApiUrls.getUrl(ApiUrls.PICKS_GET_LIST);

        BaseWebRequest request = BaseWebRequest.buildGet(url);
        ResponseWrapper responseWrapper = BaseWebService.executeAuthenticated(getApplicationContext(), request);

        // The anonymous TypeToken subclass keeps the generic ArrayList<PendingPicksByBin> type at
        // runtime, which Gson needs in order to build a typed list.
        handleGeneralListResponseWithData(PendingPicksByBin.class, new TypeToken<ArrayList<PendingPicksByBin>>(){}, action, responseWrapper);
    }

    private void handleGetPicksForLocation(Intent intent, String action) {
        String url;

        // A parcelled PendingPicksByBin takes priority over the separate string extras; both paths
        // fill the same four placeholders in the order bin, sgln, aisle, zone.
        if(intent.hasExtra(DATA_EXTRA.BIN_INFO)) {
            PendingPicksByBin locationDetail = intent.getParcelableExtra(DATA_EXTRA.BIN_INFO);

            url = String.format(ApiUrls.getUrl(ApiUrls.PICKS_GET_FOR_LOCATION),
                    locationDetail.getBin(),
                    locationDetail.getSgln(),
                    locationDetail.getAisle(),
                    locationDetail.getZone());
        } else {
            // A missing string extra comes back as null, and String.format writes it into the URL
            // as the text "null".
            String bin = intent.getStringExtra(DATA_EXTRA.BIN);
            String sgln = intent.getStringExtra(DATA_EXTRA.SGLN);
            String aisle = intent.getStringExtra(DATA_EXTRA.AISLE);
            String zone = intent.getStringExtra(DATA_EXTRA.ZONE);

            url = String.format(ApiUrls.getUrl(ApiUrls.PICKS_GET_FOR_LOCATION), bin, sgln, aisle, zone);
        }


        BaseWebRequest request = BaseWebRequest.buildGet(url);
        ResponseWrapper responseWrapper = BaseWebService.executeAuthenticated(getApplicationContext(), request);

        handleGeneralListResponseWithData(PendingPicks.class, new TypeToken<ArrayList<PendingPicks>>(){}, action, responseWrapper);
    }

    private void handleRemovePick(Intent intent, String action) {
        // Without a PICKID extra the id falls back to -1, so the path becomes picks/-1.
        long pickId = intent.getLongExtra(DATA_EXTRA.PICKID, -1);
        String url = ApiUrls.getUrl("picks/" + pickId);

        // Built as a GET, then sent as DELETE through the method override
        BaseWebRequest request = BaseWebRequest.buildGet(url);
        request.overrideMethod("DELETE");

        ResponseWrapper responseWrapper = BaseWebService.executeAuthenticated(getApplicationContext(), request);

        if (!responseWrapper.isSuccess()) {
            sendErrorMessage(action, responseWrapper.getStatus(), responseWrapper.getPayload());
        } else {
            sendSuccessBroadcast(action, new Bundle());
        }
    }

    private void handleWorkPick(Intent intent, String action) {
        String url = ApiUrls.getUrl(ApiUrls.WORK_PICK);
        // Stays null when the intent has no WORK_PICK extra, and that null is then passed to
        // buildPost as the body.
        String jsonPayload = null;

        if(intent.hasExtra(DATA_EXTRA.WORK_PICK)) {
            WorkPick pickToWork = intent.getParcelableExtra(DATA_EXTRA.WORK_PICK);

            Gson gson = new Gson();
            jsonPayload = gson.toJson(pickToWork);
        }

        BaseWebRequest request = BaseWebRequest.buildPost(url, jsonPayload);
        // The request is built as a POST with a body and then switched to PUT, the same override
        // pattern the remove handler uses for DELETE.
        request.overrideMethod("PUT");
        ResponseWrapper responseWrapper = BaseWebService.executeAuthenticated(getApplicationContext(), request);

        if (!responseWrapper.isSuccess()) {
            sendErrorMessage(action, responseWrapper.getStatus(), responseWrapper.getPayload());
        } else {
            sendSuccessBroadcast(action, new Bundle());
        }
    }

    /**
     * Action strings that onHandleIntent compares against the intent's action.
     */
    public static class ACTION {
        public static final String GET_PICK_LIST = TAG + ".ACTION.GET_PICK_LIST";
        public static final String GET_PICK_DETAILS = TAG + ".ACTION.GET_PICK_DETAILS";
        public static final String GET_PICKS_FOR_LOCATION = TAG + ".ACTION.GET_PICKS_FOR_LOCATION";
        public static final String REMOVE_PICK = TAG + ".ACTION.REMOVE_PICK";
        public static final String WORK_PICK = TAG + ".ACTION.WORK_PICK";
    }

    /**
     * Extra keys read by the handlers; each one is prefixed with TAG.
     */
    public static class DATA_EXTRA  {
        public static final String BIN_INFO = TAG + ".DATA.BIN_INFO";
        public static final String UPC = TAG + ".DATA.UPC";
        public static final String ZONE = TAG + ".DATA.ZONE";
        public static final String AISLE = TAG + ".DATA.AISLE";
        public static final String BIN = TAG + ".DATA.BIN";
        public static final String SGLN = TAG + ".DATA.SGLN";
        public static final String PICKID = TAG + ".DATA.PICKID";
        public static final String WORK_PICK = TAG + ".DATA.WORK_PICK";
    }
}
