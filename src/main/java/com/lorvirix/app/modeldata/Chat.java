package com.lorvirix.app.modeldata;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * One message of a discussion: who wrote it (userId), its text and the discussion it belongs to.
 */
public class Chat {

    private int userId;
    private String contents;
    private int discussionId;

    /**
     * A message written on this device, before it is sent with WebserviceChat.newMessage.
     */
    public Chat(int userId, String contents, int discussionId) {
        this.userId = userId;
        this.contents = contents;
        this.discussionId = discussionId;
    }

    /**
     * Gson fills fields by matching JSON keys to field names; other keys are ignored.
     */
    public static Chat buildFromJSON(JSONObject jsonObject){
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), Chat.class);
    }

    public int getUserId() {
        return userId;
    }

    public String getContents() {
        return contents;
    }

    public int getDiscussionId() {
        return discussionId;
    }
}
