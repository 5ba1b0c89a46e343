/*
 * Sends activity requests through LBCRestClient with no access-token query, recording each path on
 * the handler first. Join and free pass are plain GETs on sub-paths of the activity, while ticket
 * buying posts a JSON count.
 */
package com.lorvirix.app.webservices;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class WebserviceEvent {


    public static void getActivity(int id, MyJsonHTTPHandler handler) {
        String method = "activity/" + id;
        handler.setMethod(method);
        LBCRestClient.get(method, null, handler);
    }

    /**
     * Both this and freeActivity are GETs with no body, so the id in the path is all that is sent.
     */
    public static void acceptActivity(int id, MyJsonHTTPHandler handler) {
        String method = "activity/" + id + "/join";
        handler.setMethod(method);
        LBCRestClient.get(method, null, handler);
    }

    public static void freeActivity(int id, MyJsonHTTPHandler handler) {
        String method = "activity/" + id + "/freepass";
        handler.setMethod(method);
        LBCRestClient.get(method, null, handler);
    }


    /**
     * event_id is a String placed in the path as given, and value goes in the body. Example: 2
     * tickets for activity 45 posts {"number":2} to activity/45/ticket.
     */
    public static void buyTickets(Context context, int value, String event_id, MyJsonHTTPHandler handler) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("number", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "activity/" + event_id + "/ticket";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }
}
