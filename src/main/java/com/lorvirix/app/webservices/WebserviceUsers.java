/*
 * Sends the signed-in user's account, profile, ticket, payment and device requests. Every method
 * except postDevice goes through LBCRestClient without a token. postDevice uses LBCRestClientPush
 * with the WebserviceChat token. The settings, avatar, job and description edits all post to
 * user/me with their fields wrapped in a "user" object, so each body carries only the fields that
 * call names.
 */
package com.lorvirix.app.webservices;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class WebserviceUsers {

    private static final String DOMAIN_USERS = "users";


    /**
     * tokenFB travels in the JSON body under access_token, not in the path, so it never appears in
     * the logged method string.
     */
    public static void usersConnection(Context context, String tokenFB, MyJsonHTTPHandler handler) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("access_token", tokenFB);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "login";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }

    /**
     * page is the last path segment, e.g. page 2 gives user/me/tickets/2. upcomingActivities pages
     * the same way.
     */
    public static void getTickets(int page, MyJsonHTTPHandler handler) {
        String method = "user/me/tickets/" + page;
        handler.setMethod(method);
        LBCRestClient.get(method, null, handler);
    }

    public static void validateTickets(int ticket_id, MyJsonHTTPHandler handler) {
        String method = "/ticket/" + ticket_id + "/validate";
        handler.setMethod(method);
        LBCRestClient.get(method, null, handler);
    }


    public static void getProfile(int profile, MyJsonHTTPHandler handler) {

        String method = "user/profile/" + profile;
        handler.setMethod(method);
        LBCRestClient.get(method, null, handler);
    }

    public static void myProfile(MyJsonHTTPHandler handler) {

        String method = "user/me";
        handler.setMethod(method);
        LBCRestClient.get(method, null, handler);
    }

    public static void upcomingActivities(int page, MyJsonHTTPHandler handler) {

        String method = "user/me/activities/upcoming/" + page;
        handler.setMethod(method);
        LBCRestClient.get(method, null, handler);
    }

    /**
     * The nonce and cvv go only in the body, and the logged path is the fixed user/me/cc. getCC
     * reads the same path with GET.
     */
    public static void postCC(Context context, String braintreeNonce, String cvv, MyJsonHTTPHandler handler) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("braintreeNonce", braintreeNonce);
            obj.put("cvv", cvv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "user/me/cc";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }

    public static void getCC(MyJsonHTTPHandler handler) {
        String method = "user/me/cc";
        handler.setMethod(method);
        LBCRestClient.get(method, null, handler);
    }

    /**
     * Sent as a GET with the code as the last path segment, e.g. reward/ABC.
     */
    public static void postCode(String code, MyJsonHTTPHandler handler) {
        String method = "reward/" + code;
        handler.setMethod(method);
        LBCRestClient.get(method, null, handler);
    }

    /**
     * Registers through the push client, sending fixed appId, appVersion, deviceType and status
     * values along with the caller's device token and user id. The token in the path is masked in
     * logs, as in the chat calls.
     */
    public static void postDevice(Context context, String deviceToken, int userId, MyJsonHTTPHandler handler) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceToken", deviceToken);
            obj.put("userId", userId);
            obj.put("appId", "com.lorvirix.app");
            obj.put("appVersion", 168520);
            obj.put("deviceType", "android");
            obj.put("status", "Active");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "devices?access_token=" + WebserviceChat.token;
        handler.setMethod(method);
        LBCRestClientPush.postJSON(context, method, obj, handler);
    }

    /**
     * The three flags are nested under user, e.g.
     * {"user":{"activity_near_by":true,"new_message_mobile":false,"friend_near_by":true}}.
     */
    public static void postSettings(Context context, boolean activity_near_by, boolean new_message_mobile, boolean friend_near_by, MyJsonHTTPHandler handler) {

        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put("activity_near_by", activity_near_by);
            data.put("new_message_mobile", new_message_mobile);
            data.put("friend_near_by", friend_near_by);
            obj.put("user", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "user/me";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }

    /**
     * Posts the stored path with its order to the photo list, whereas setAvatar puts a path into
     * the user object at user/me.
     */
    public static void postPhoto(Context context, String amazonPath, int order, MyJsonHTTPHandler handler) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("photo", amazonPath);
            obj.put("order", order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "user/me/photo";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }

    public static void setAvatar(Context context, String amazonPath, MyJsonHTTPHandler handler) {
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("avatar", amazonPath);
            obj.put("user", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "user/me";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }

    /**
     * Unlike the other calls here, delete takes the Context as well as the path.
     */
    public static void deletePhoto(Context context, int photo_id, MyJsonHTTPHandler handler) {
        String method = "user/me/photo/" + photo_id;
        handler.setMethod(method);
        LBCRestClient.delete(context, method, handler);
    }

    public static void updateJobCompany(Context context, String job, String company, MyJsonHTTPHandler handler) {

        JSONObject obj = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            // Job and company are joined with @ into one job field, e.g. Chef and Bistro give
            // Chef@Bistro. A null part is concatenated as the text null.
            user.put("job", job + "@" + company);
            obj.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "user/me";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }

    /**
     * A null description drops the key from the nested object, so the call posts {"user":{}}.
     */
    public static void updateDescription(Context context, String description, MyJsonHTTPHandler handler) {
        JSONObject obj = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            user.put("description", description);
            obj.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "user/me";
        handler.setMethod(method);
        LBCRestClient.postJSON(context, method, obj, handler);
    }
}
