/*
 * Runs a BaseWebRequest over HttpURLConnection and returns a ResponseWrapper of body text and
 * status code instead of throwing on IO failures. Failures are folded into that pair: status 0
 * with the generic error text or an empty body when no response code was read, or the server's
 * status with its error-stream body when one was. executeAuthenticated adds the session token
 * first and re-initialises the session on a 401.
 */
package com.zalnovo.sparc.imsbyod.domain.service.base;

import android.content.Context;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.service.base.request.BaseWebRequest;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.service.base.SSLUtil;
import com.zalnovo.sparc.imsbyod.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final class BaseWebService {
    private static final String TAG = BaseWebService.class.getName();

    private static final String RFI_API_KEY_HEADER = "YOUR_API_KEY";
    
    private BaseWebService()
    {}

    public static ResponseWrapper executeAuthenticated(Context appContext, BaseWebRequest wrapper)
    {
        // Attach the current session token
        wrapper.addHeader("AuthToken", LoginSessionSingleton.getInstance(appContext).getSessionToken());

        // Run request with added header
        ResponseWrapper response = execute(appContext, wrapper);

        // If failure due to 401, invalidate session.
        if (response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            LoginSessionSingleton.getInstance(appContext).initSession("", -1L, new ArrayList<>());
        }

        return response;
    }

    public static ResponseWrapper execute(Context appContext, BaseWebRequest wrapper)
    {
        SSLUtil.check();

        HttpURLConnection urlConnection = null;
        InputStream is = null;
        String dataResponse = "";
        // One-element array used as an out parameter: request sets the status while returning the
        // stream, and it stays 0 if no response code was read.
        int statusCode[] = new int[1];

        // Add common headers
        wrapper.addHeader("RFI-App-Version", ApiUrls.getAppVersionHeader());

        // Headers must be on the request before getConnection, which copies them into the
        // connection; the same holds for the AuthToken added by executeAuthenticated.
        try {
            // Add extra-headers
            wrapper.addHeader("ApiKey", RFI_API_KEY_HEADER);

            // Open URL and do a request
            urlConnection = wrapper.getConnection();
            urlConnection.setRequestProperty("connection", "close");
            urlConnection.setConnectTimeout(10000);
            is = wrapper.request(urlConnection, statusCode);
        } catch (MalformedURLException me) {
            Log.e(TAG, "Malformed URL", me);
        } catch (SocketException|UnknownHostException e) {
            dataResponse = appContext.getString(R.string.error_generic);
        } catch (IOException e) {
            dataResponse = appContext.getString(R.string.error_generic);
            // HttpURLConnection throws from getInputStream for error codes after request has
            // already stored the status, so the error stream supplies the server's error body.
            Log.e(TAG, "During initial fetch or checking of status", e);
            // Fetch common "error" stream location, when the connection was opened at all.
            if (null != urlConnection)
                is = urlConnection.getErrorStream();
        }

        // get status
        if (statusCode[0] >= HttpURLConnection.HTTP_MULT_CHOICE) {
            // Example: a 404 sets Network Error here, which is replaced by the error-stream body
            // if there is one and kept otherwise.
            dataResponse = "Network Error";
        }

        try {
            // Without a status nothing is read, so connect-level failures keep the text chosen in
            // the catch blocks.
            if (null != is && statusCode[0] != 0) {
                dataResponse = readInputStream(is);
            }
        } catch (IOException e) {
            Log.e(TAG, "Decoding Stream", e);
        } finally {
            // Disconnecting comes only after the body is read, since the stream belongs to the
            // connection.
            if (null != urlConnection)
                urlConnection.disconnect();
        }

        Log.i(TAG, "dataResponse=" + dataResponse);
        return new ResponseWrapper(dataResponse, statusCode[0]);
    }


    /**
     * Reads to end of stream in 64 KiB chunks and decodes the bytes with the platform default
     * charset.
     */
    private static String readInputStream(final InputStream is) throws IOException {
        int nRead;
        byte[] data = new byte[65536];
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        while(true) {
            nRead = is.read(data, 0, data.length);

            if (nRead != -1) {
                buffer.write(data, 0, nRead);
            } else {
                break;
            }
        }

        return buffer.toString();
    }


}
