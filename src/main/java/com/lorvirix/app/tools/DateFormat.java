package com.lorvirix.app.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the forms the servers use: "yyyy-MM-dd" for a day sent by the app, and
 * "yyyy-MM-dd'T'HH:mm:ss.SSS" for the dates they send back (the same pattern Event.buildDate
 * reads).
 */
public class DateFormat {

    /**
     * For example 5 March 2024 gives "2024-03-05".
     */
    public static String dateToStringYYYYMMDD(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(date);
    }

    /**
     * Returns null when the text is null or does not start with that pattern.
     */
    public static Date StringToDateNorm(String date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        try {
            return simpleDateFormat.parse(date);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
