/*
 * Describes one HTTP call, with URL, method, headers and an optional body, and performs it on a
 * connection in two steps: getConnection opens the URL and applies the method and headers, then
 * request sends the body for POST and reads the status and response stream. The factory used fixes
 * whether the body path runs; overrideMethod only changes the verb sent.
 */
package com.zalnovo.sparc.imsbyod.domain.service.base.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicHeaderElement;
import org.json.JSONObject;

public final class BaseWebRequest {
    private final boolean mIsGet;
    private final String mURL;
    private List<BasicHeaderElement> mHeaders;
    private byte[] mData = null;
    private String mMethod = "";

    private BaseWebRequest(String url, byte[] data, boolean isGet)
    {
        mHeaders = new ArrayList<BasicHeaderElement>();
        mURL = url;
        mData = data;
        mIsGet = isGet;
        mMethod = (isGet) ? "GET" : "POST";
    }

    public static BaseWebRequest buildPost(String url, JSONObject object)
    {
        return buildPost(url, object.toString());
    }

    public static BaseWebRequest buildPost(String url, JsonObject object)
    {
        return buildPost(url, object.toString());
    }

    public static BaseWebRequest buildPostWithGSON(String url, Object obj)
    {
        return buildPost(url, (new Gson()).toJson(obj));
    }

    public static BaseWebRequest buildPost(String url, String object)
    {
        // getBytes uses the platform default charset.
        return new BaseWebRequest(url, object.getBytes(), false);
    }

    public static BaseWebRequest buildPost(String url, byte[] data)
    {
        return new BaseWebRequest(url, data, false);
    }

    public static BaseWebRequest buildGet(String url)
    {
        return new BaseWebRequest(url, null, true);
    }

    /**
     * Changes only the verb set in getConnection, so it must be called before that; a request
     * built with buildPost still writes its body.
     */
    public void overrideMethod(String method)
    {
        mMethod = method;
    }

    public void addHeader(String key, String value)
    {
        mHeaders.add(new BasicHeaderElement(key, value));
    }

    public HttpURLConnection getConnection() throws MalformedURLException, IOException
    {
        HttpURLConnection ret = (HttpURLConnection) new URL(mURL).openConnection();

        ret.setRequestMethod(mMethod);

        for(BasicHeaderElement ele : mHeaders)
            ret.addRequestProperty(ele.getName(), ele.getValue());

        return ret;
    }

    public InputStream postRequest(HttpURLConnection urlConnection, int status[]) throws IOException
    {
        urlConnection.setDoOutput(true);
        urlConnection.addRequestProperty("Content-Type","application/json");
        // The length header and fixed-length streaming both use the body size, e.g. 17 for a
        // 17-byte JSON string, so the body is sent unchunked.
        urlConnection.addRequestProperty("Content-Length", ""+mData.length);
        urlConnection.setFixedLengthStreamingMode(mData.length);

        OutputStream os = urlConnection.getOutputStream();
        os.write(mData);
        os.flush();
        os.close();
        // The body is dropped once written, so a request object can be posted only once.
        mData = null;

        // The status is stored before getInputStream, which throws for error codes, so callers
        // still learn the status when that happens.
        status[0] = urlConnection.getResponseCode();
        return urlConnection.getInputStream();
    }

    public InputStream getRequest(HttpURLConnection urlConnection, int status[]) throws IOException
    {
        status[0] = urlConnection.getResponseCode();

        return urlConnection.getInputStream();
    }

    public InputStream request(HttpURLConnection urlConnection, int status[]) throws IOException
    {
        InputStream rval = null;

        if(mIsGet)
        {
            rval = getRequest(urlConnection, status);
        }
        else
        {
            rval = postRequest(urlConnection, status);
        }

        return rval;
    }
}
