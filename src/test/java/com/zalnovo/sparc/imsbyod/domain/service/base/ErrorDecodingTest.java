/*
 * Checks how replies turn into outcomes. ResponseWrapper.isSuccess decides success from the status
 * alone. decodeErrorResponse, on a service built by Robolectric, turns a status and body into an
 * ErrorResponse whose text joins the body's messages or falls back to R.string.error_generic. The
 * last step sends a request that cannot be set up through BaseWebService.execute and checks that
 * the failure comes back as a reply instead of an exception.
 */
package com.zalnovo.sparc.imsbyod.domain.service.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.UserSteps;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.service.base.request.BaseWebRequest;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;
import com.zalnovo.sparc.imsbyod.domain.service.settings.SettingsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How a reply's status and body become success or the error the screens show. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDecodingTest {

    @After
    public void tearDown() {
        Device.endProcess();
    }

    @Test
    public void onlyTwoHundredsSucceed() {
        // Success is exactly the range 200 through 299 inclusive. The boundaries 199 and 300, zero
        // and negative statuses all fail.
        for (int status : new int[] { 200, 201, 204, 299 }) {
            assertTrue(status + "", new ResponseWrapper("", status).isSuccess());
        }
        for (int status : new int[] { 0, 100, 199, 300, 400, 401, 403, 500, 600, -200 }) {
            assertFalse(status + "", new ResponseWrapper("", status).isSuccess());
        }
    }

    @Test
    public void errorsAreReadFromTheBodyOrFallBackToTheGenericMessage() {
        // The service is created through Robolectric so getString can resolve the app's resources.
        BaseIntentService service = Robolectric.buildService(SettingsService.class).create().get();
        String generic = service.getString(R.string.error_generic);

        // The messages are joined with a newline in array order, the HTTP status is kept as the
        // status code, and the body's "status" becomes the JSON code.
        ErrorResponse upgrade = service.decodeErrorResponse(403,
                "{\"errors\": [{\"Message\": \"Update\"}, {\"Message\": \"now\"}], \"status\": 1000}");
        assertEquals("Update\nnow", upgrade.toString());
        assertEquals(403, upgrade.getStatusCode());
        assertEquals(1000, upgrade.getJsonCode());

        // A body without "status" gives JSON code 0.
        ErrorResponse noStatus = service.decodeErrorResponse(400, "{\"errors\": [{\"Message\": \"Bad\"}]}");
        assertEquals("Bad", noStatus.toString());
        assertEquals(0, noStatus.getJsonCode());

        // The bodies are null, empty, plain text, an empty errors array and a JSON array instead
        // of an object. Each one ends in the generic text while keeping the HTTP status.
        // String.valueOf lets the null case label its own assertion.
        for (String body : new String[] { null, "", "Network Error", "{\"errors\": []}", "[1, 2]" }) {
            ErrorResponse error = service.decodeErrorResponse(500, body);
            assertEquals(String.valueOf(body), generic, error.toString());
            assertEquals(500, error.getStatusCode());
        }

        // A request whose connection cannot even be set up answers status 0 and the generic text.
        BaseWebRequest unsent = BaseWebRequest.buildGet(ApiUrls.getUrl("settings"));
        // An unknown method name makes the connection setup fail before anything is sent.
        unsent.overrideMethod("FETCH");
        ResponseWrapper answer = BaseWebService.execute(service, unsent);
        // execute reports the failure as status 0 with the generic text as the payload.
        assertEquals(0, answer.getStatus());
        assertEquals(generic, answer.getPayload());
    }
}
