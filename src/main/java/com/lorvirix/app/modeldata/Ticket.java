package com.lorvirix.app.modeldata;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A booking of the user: number tickets bought, of which used are already torn, for the event
 * given under "event" (with its Location). expired_date has the form
 * "yyyy-MM-dd'T'HH:mm:ss.SSS".
 */
public class Ticket {

    private int id;
    private String name;
    private int number;
    private int used;
    private int price;
    private String code;
    private String what_in_price;
    private String expired_date;
    /**
     * Left out of Gson's pass: Event.buildFromJSON reads the capitalised keys Gson can't match.
     */
    private transient Event event;

    /**
     * Returns null when the object can't be read as a ticket or has no "event" object.
     */
    public static Ticket buildFromJSON(JSONObject jsonObject){
        try {
            Gson gson = new Gson();
            Ticket ticket = gson.fromJson(jsonObject.toString(), Ticket.class);
            ticket.event = Event.buildFromJSON(jsonObject.getJSONObject("event"));
            return ticket;
        } catch (JSONException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getUsed() {
        return used;
    }

    public int getPrice() {
        return price;
    }

    public String getCode() {
        return code;
    }

    public String getWhat_in_price() {
        return what_in_price;
    }

    public String getExpired_date() {
        return expired_date;
    }

    public Event getEvent() {
        return event;
    }
}
