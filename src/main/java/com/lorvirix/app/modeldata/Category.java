package com.lorvirix.app.modeldata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of the "categories" list: its id (below 100, the special lists use 100 and up) and
 * its name, shown as the title of its long list.
 */
public class Category implements Parcelable {

    private int id;
    private String name;

    /**
     * Gson fills fields by matching JSON keys to field names.
     */
    public static Category buildFromJSON(JSONObject jsonObject){
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), Category.class);
    }

    /**
     * One Category per index, in array order; an empty array gives an empty list.
     */
    public static List<Category> buildFromJSONArray(JSONArray array) {
        List<Category> categories = new ArrayList<>();

        for(int i = 0; i < array.length(); i++)
            categories.add(buildFromJSON(array.optJSONObject(i)));

        return categories;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads must follow writeToParcel's order: id, then name.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
    }
}
