/*
 * Fetches activity lists, categories and search results through LBCRestClient. Date-based requests
 * format the date with DateFormat.dateToStringYYYYMMDD. The short list puts the date in the path,
 * while the long, exclusive and friends lists send it in a JSON body only when a date is given.
 * Each method records its path on the handler before sending.
 */
package com.lorvirix.app.webservices;

import android.content.Context;

import com.lorvirix.app.tools.DateFormat;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WebserviceList {

    /**
     * date is required, because it becomes the last path segment.
     */
    public static void getShortList(Date date, MyJsonHTTPHandler handler) {
        RequestParams params = new RequestParams();
        String method = "shortlist/" + DateFormat.dateToStringYYYYMMDD(date);
        handler.setMethod(method);
        LBCRestClient.get(method, params, handler);
    }

    /**
     * catId is always sent, and the date key is added only for a non-null date, so a null date
     * posts just {"catId":n}.
     */
    public static void getLongList(Context context, int categoryId, Date date, MyJsonHTTPHandler handler) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("catId", categoryId);
            if (date != null) {
                obj.put("date", DateFormat.dateToStringYYYYMMDD(date));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "longlist";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }

    /**
     * With a null date the body is an empty JSON object.
     */
    public static void getExclusives(Context context, Date date, MyJsonHTTPHandler handler) {
        JSONObject obj = new JSONObject();
        try {
            if (date != null) {
                obj.put("date", DateFormat.dateToStringYYYYMMDD(date));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "longlist/exclusiveOffers";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }

    /**
     * Same body rules as getExclusives, posted to the friends sub-path instead.
     */
    public static void getFriendsList(Context context, Date date, MyJsonHTTPHandler handler) {

        JSONObject obj = new JSONObject();
        try {
            if (date != null) {
                obj.put("date", DateFormat.dateToStringYYYYMMDD(date));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "longlist/friends";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }

    public static void getCategories(MyJsonHTTPHandler handler) {
        // An empty RequestParams adds no query parameters, which gives the same plain path as
        // passing null.
        RequestParams params = new RequestParams();
        String method = "categories";
        handler.setMethod(method);
        LBCRestClient.get(method, params, handler);
    }

    /**
     * query is appended to the path as given, with no encoding in this method.
     */
    public static void search(String query, MyJsonHTTPHandler handler) {
        RequestParams params = new RequestParams();
        String method = "search/" + query;
        handler.setMethod(method);
        LBCRestClient.get(method, params, handler);
    }

}
