package com.lorvirix.app.webservices;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

/**
 * Client of the chat and push API. Its calls carry their access token in the path
 * ("?access_token="), so no header is set here. Paths are relative to the base URL, read from the
 * "lorvirix.push" system property at each call.
 */
public class LBCRestClientPush {

    private static final String BASE_URL = "http://127.0.0.1:8095/push/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void postJSON(Context context, String url, JSONObject jsonParams, ResponseHandlerInterface responseHandler) {
        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
        client.post(context, getAbsoluteUrl(url), entity, "application/json", responseHandler);
    }

    public static void delete(String url, ResponseHandlerInterface responseHandler) {
        client.delete(getAbsoluteUrl(url), responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return System.getProperty("lorvirix.push", BASE_URL) + relativeUrl;
    }
}
