/*
 * Fetches device settings: on GET_SETTINGS it first copies the Parse "Message" objects into the
 * local notification store. It then requests the settings URL and passes the response to the base
 * class to be read as a DeviceSettings. Both steps run one after the other in the same call, so a
 * slow Parse query delays the settings request.
 */
package com.zalnovo.sparc.imsbyod.domain.service.settings;

import android.content.Intent;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zalnovo.sparc.imsbyod.domain.database.ParseNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.domain.model.DeviceSettings;
import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseIntentService;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseWebService;
import com.zalnovo.sparc.imsbyod.domain.service.base.request.BaseWebRequest;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;

import java.util.List;

public class SettingsService extends BaseIntentService {

    public SettingsService() {
        super("SettingsService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        if (ACTION.GET_SETTINGS.equals(action)) {
            handleGetSettings(intent, action);
        }

    }

    private void handleGetSettings(Intent intent, String action) {
        // Runs before the settings call; a Parse failure is caught inside fetchMessages, so the
        // settings are still requested.
        fetchMessages();
        // The URL's placeholder is filled with the value of ApiUrls.getAppVersionHeader().
        String url = String.format(ApiUrls.getUrl(ApiUrls.SETTINGS), ApiUrls.getAppVersionHeader());

        BaseWebRequest request = BaseWebRequest.buildGet(url);
        // Uses BaseWebService.execute here, where the picks and printer services use
        // executeAuthenticated.
        ResponseWrapper responseWrapper = BaseWebService.execute(getApplicationContext(), request);

        handleGeneralResponseWithData(DeviceSettings.class, action, responseWrapper);
    }

    private void fetchMessages() {
        try {
            ParseQuery<ParseObject> notificationQuery = ParseQuery.getQuery("Message");
            // find() blocks until the query finishes and returns the matched objects as a list.
            List<ParseObject> objects = notificationQuery.find();

            ParseNotificationDBHelper.fromContext(getApplicationContext()).updateAppNotificationsFromRaw(objects);
        } catch (ParseException e) {
            // The exception is only printed; the store update is skipped and handleGetSettings
            // carries on.
            e.printStackTrace();
        }
    }

    public static class ACTION {
        /**
         * Key built from the class's full name.
         */
        public static final String GET_SETTINGS = SettingsService.class.getName() + ".ACTION.GET_STORES";
    }
}
