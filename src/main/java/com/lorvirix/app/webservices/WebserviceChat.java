/*
 * Builds the chat, discussion and user-block requests and sends each through LBCRestClientPush
 * with the shared access token as a query parameter. Each method builds a JSON body or a path,
 * records the path on the caller's handler for logging, then passes both to the client. Results
 * arrive only through the handler's callbacks. MyJsonHTTPHandler reads token to mask it in logs,
 * and WebserviceUsers.postDevice appends it to its path.
 */
package com.lorvirix.app.webservices;

import android.content.Context;

import com.lorvirix.app.modeldata.Chat;
import com.lorvirix.app.modeldata.Event;
import com.lorvirix.app.modeldata.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class WebserviceChat {
    /**
     * Report kinds 1 to 4. chatReport forwards its type argument as given, while chatBlock always
     * sends 0 to the same endpoint.
     */
    public final static int INNAPROPRIATE_REPORT = 1;
    public final static int ABUSE_REPORT = 2;
    public final static int SPAM_REPORT = 3;
    public final static int OTHER_REPORT = 4;
    /**
     * Appended to every request built here and replaced by *** in MyJsonHTTPHandler.setMethod, so
     * changing it also changes what the logs hide.
     */
    public static final String token = "YOUR_ACCESS_TOKEN";
    public static final String NEWDISCUSSION = "NEWDISCUSSION";

    public static void getDiscussions(int userId, Context context, MyJsonHTTPHandler handler) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("userId", userId);
        } catch (JSONException e) {
            // Only the stack trace is printed, and the request below is still sent with the fields
            // put so far.
            e.printStackTrace();
        }
        String method = "Discussions/getList?access_token=" + token;
        handler.setMethod(method);
        LBCRestClientPush.postJSON(context, method, obj, handler);
    }

    /**
     * event, userOne and userTwo must be non-null, because their getters are called before
     * anything is sent.
     */
    public static void newDiscussion(Profile userOne, Profile userTwo, Event event, Context context, MyJsonHTTPHandler handler) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("activityId", event.getId());
            obj.put("activityName", event.getName());
            obj.put("userOne", userOne.getId());
            obj.put("userOneName", userOne.getFirst_name());
            obj.put("userOneAvatar", userOne.getAvatar());
            obj.put("userTwo", userTwo.getId());
            obj.put("userTwoName", userTwo.getFirst_name());
            obj.put("userTwoAvatar", userTwo.getAvatar());
            obj.put("status", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "Discussions/openChat?access_token=" + token;
        handler.setMethod(method);
        LBCRestClientPush.postJSON(context, method, obj, handler);
    }

    /**
     * A GET with no body and the id in the path, e.g. discussion 12 gives Discussions/12/chats
     * plus the token query.
     */
    public static void getDiscussionChat(int discussionId, MyJsonHTTPHandler handler) {
        String method = "Discussions/" + discussionId + "/chats?access_token=" + token;
        handler.setMethod(method);
        LBCRestClientPush.get(method, null, handler);
    }

    /**
     * The sender, text and discussion come from the Chat object. Only status is fixed here.
     */
    public static void newMessage(Chat chat, Context context, MyJsonHTTPHandler handler) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("userId", chat.getUserId());
            obj.put("contents", chat.getContents());
            obj.put("discussionId", chat.getDiscussionId());
            obj.put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "Chats/?access_token=" + token;
        handler.setMethod(method);
        LBCRestClientPush.postJSON(context, method, obj, handler);
    }

    public static void chatBlock(int my_id, int block_id, Context context, MyJsonHTTPHandler handler) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("userId", my_id);
            obj.put("blockId", block_id);
            obj.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "BlockUsers?access_token=" + token;
        handler.setMethod(method);
        LBCRestClientPush.postJSON(context, method, obj, handler);
    }

    /**
     * Posts to the same BlockUsers endpoint as chatBlock, differing in the caller's type and a
     * note. A null note drops the key, since org.json removes a name that is put with a null
     * value.
     */
    public static void chatReport(int my_id, int block_id, int type, String note, Context context, MyJsonHTTPHandler handler) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", my_id);
            obj.put("blockId", block_id);
            obj.put("type", type);
            obj.put("note", note);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "BlockUsers?access_token=" + token;
        handler.setMethod(method);
        LBCRestClientPush.postJSON(context, method, obj, handler);
    }

    public static void getBlockList(int user_id, MyJsonHTTPHandler handler) {
        // The filter query is already percent-encoded with user_id spliced in as a bare number, so
        // the string must not be encoded again.
        String method = "BlockUsers?filter=%7B%22where%22%3A%7B%22userId%22%3A" + user_id + "%2C%22type%22%3A0%7D%2C%22include%22%3A%22LbcUser%22%7D&access_token=" + token;
        handler.setMethod(method);
        LBCRestClientPush.get(method, null, handler);
    }

    public static void deleteBlockId(int user_id, int id, MyJsonHTTPHandler handler) {
        // Deletes by the record id in the path, e.g. id 7 gives BlockUsers/7 plus the token query.
        String method = "BlockUsers/" + id + "?access_token=" + token;
        handler.setMethod(method);
        LBCRestClientPush.delete(method, handler);
    }
}
