package com.lorvirix.app.modeldata;

/**
 * Place of an event, filled by Gson from the event's "Location" object. Every value is kept as
 * text, latitude and longitude too: callers check them for null and convert them themselves.
 */
public class Location {

    private String name;
    private String address;
    private String street;
    private String zip_code;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getZip_code() {
        return zip_code;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
