/*
 * Models a conversation between two users, userOne and userTwo, tied to an activity id, with an
 * unread flag for each user. Instances are built from JSON through Gson or rebuilt from a Parcel.
 * The helper methods take the caller's own id, then pick the other participant's id, name or
 * avatar, or read or toggle the caller's own flag.
 */
package com.lorvirix.app.modeldata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Discussion implements Parcelable {

    /**
     * Gson fills these by matching JSON keys to field names, so renaming a field changes which key
     * it reads.
     */
    private int id,
            activityId,
            userTwo,
            status,
            userOne,
            unreadOne,
            unreadTwo;

    private String  userOneName,
            userTwoAvatar,
            userOneAvatar,
            userTwoName,
            activityName,
            created,
            modified;

    /**
     * Converts the object to text and parses it back with Gson. Keys missing from the JSON leave
     * ints at 0 and Strings null.
     */
    public static Discussion buildFromJSON(JSONObject jsonObject){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        return gson.fromJson(jsonObject.toString(), Discussion.class);
    }

    public int getId() {
        return id;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getUserOne() {
        return userOne;
    }

    public int getUserTwo() {
        return userTwo;
    }

    public int getStatus() {
        return status;
    }

    public int getUnreadOne() {
        return unreadOne;
    }

    public int getUnreadTwo() {
        return unreadTwo;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getUserOneName() {
        return userOneName;
    }

    public String getUserOneAvatar() {
        return userOneAvatar;
    }

    public String getUserTwoName() {
        return userTwoName;
    }

    public String getUserTwoAvatar() {
        return userTwoAvatar;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    /**
     * Returns userTwo when the caller is userOne, and userOne otherwise. For example, with userOne
     * 5 and userTwo 9, id 5 gives 9, id 9 gives 5, and an unrelated id 3 also gives 5.
     */
    public int getOtherId(int this_id){
        return userOne == this_id ? userTwo : userOne;
    }

    public String getOtherAvatar(int this_id){
        return userOne == this_id ? userTwoAvatar : userOneAvatar;
    }

    public String getOtherName(int this_id){
        return userOne == this_id ? userTwoName : userOneName;
    }

    /**
     * True only when the caller's own unread flag is exactly 1. Any other value, or an id matching
     * neither user, gives false.
     */
    public boolean getActive(int this_id){
        if(this_id == userOne && unreadOne == 1)
            return true;
        if(this_id == userTwo && unreadTwo == 1)
            return true;

        return false;
    }

    /**
     * If both users share the same id, only unreadOne changes. An id that matches neither user
     * changes nothing.
     */
    public void setActive(int this_id){
        if(userOne == this_id)
            unreadOne = 1;
        else if(userTwo == this_id)
            unreadTwo = 1;
    }

    public void setInactive(int this_id){

        if(userOne == this_id)
            unreadOne = 0;
        else if(userTwo == this_id)
            unreadTwo = 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: seven ints, then seven
     * strings. A change to one order must be mirrored in the other, or values land in the wrong
     * fields.
     */
    protected Discussion(Parcel in) {
        id = in.readInt();
        activityId = in.readInt();
        userOne = in.readInt();
        userTwo = in.readInt();
        status = in.readInt();
        unreadOne = in.readInt();
        unreadTwo = in.readInt();
        activityName = in.readString();
        userOneName = in.readString();
        userOneAvatar = in.readString();
        userTwoName = in.readString();
        userTwoAvatar = in.readString();
        created = in.readString();
        modified = in.readString();
    }

    public static final Creator<Discussion> CREATOR = new Creator<Discussion>() {
        @Override
        public Discussion createFromParcel(Parcel in) {
            return new Discussion(in);
        }

        @Override
        public Discussion[] newArray(int size) {
            return new Discussion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(activityId);
        parcel.writeInt(userOne);
        parcel.writeInt(userTwo);
        parcel.writeInt(status);
        parcel.writeInt(unreadOne);
        parcel.writeInt(unreadTwo);
        parcel.writeString(activityName);
        parcel.writeString(userOneName);
        parcel.writeString(userOneAvatar);
        parcel.writeString(userTwoName);
        parcel.writeString(userTwoAvatar);
        parcel.writeString(created);
        parcel.writeString(modified);
    }

    public void setUnreadOne(int unreadOne) {
        this.unreadOne = unreadOne;
    }

    public void setUnreadTwo(int unreadTwo) {
        this.unreadTwo = unreadTwo;
    }

    /**
     * Builds one Discussion per index, in array order; an empty array gives an empty list.
     */
    public static List<Discussion> buildFromJSONArray(JSONArray array) {
        List<Discussion> discussions = new ArrayList<>();

        for(int i = 0; i < array.length(); i++)
            discussions.add(buildFromJSON(array.optJSONObject(i)));

        return discussions;
    }
}
