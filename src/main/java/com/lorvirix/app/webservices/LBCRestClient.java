package com.lorvirix.app.webservices;

import android.content.Context;
import android.location.Location;

import com.lorvirix.app.location.LocationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

/**
 * Client of the main API. Every call carries the login token set by setHeader and, once a fix is
 * known, the last best location in the LATITUDE and LONGITUDE headers. Paths are relative to the
 * base URL, read from the "lorvirix.api" system property at each call.
 */
public class LBCRestClient {

    private static final String BASE_URL = "http://127.0.0.1:8095/api/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * token is the stored login token ("CON_AUTH"), sent as the Authorization header.
     */
    public static void setHeader(String token) {
        client.addHeader("Authorization", token);
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        setLocation();
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void postJSON(Context context, String url, JSONObject jsonParams, ResponseHandlerInterface responseHandler) {
        setLocation();
        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
        client.post(context, getAbsoluteUrl(url), entity, "application/json", responseHandler);
    }

    public static void delete(Context context, String url, ResponseHandlerInterface responseHandler) {
        setLocation();
        client.delete(context, getAbsoluteUrl(url), responseHandler);
    }

    /**
     * Puts the last best fix in the headers, or takes them away while none is known.
     */
    private static void setLocation() {
        Location location = LocationUtils.getLastBestLocation();
        if (location != null) {
            client.addHeader(LocationUtils.LATITUDE, String.valueOf(location.getLatitude()));
            client.addHeader(LocationUtils.LONGITUDE, String.valueOf(location.getLongitude()));
        } else {
            client.removeHeader(LocationUtils.LATITUDE);
            client.removeHeader(LocationUtils.LONGITUDE);
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return System.getProperty("lorvirix.api", BASE_URL) + relativeUrl;
    }
}
