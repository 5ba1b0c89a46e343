/*
 * Holds one event as the app receives it from the server and turns its raw fields into display
 * text. buildFromJSON fills the fields with Gson, attaches the nested Location, Me and participant
 * profiles, then derives userVsActivity from the special case, pass, price and seat fields. The
 * build methods format the address, hours, dates, links, distance and category for display, and
 * getDescription returns a stripped copy of the description. The Parcel constructor and
 * writeToParcel let an Event travel between Android components, and both must keep one field
 * order.
 */
package com.lorvirix.app.modeldata;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.slugify.Slugify;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {

    /**
     * These four values are the only ones buildFromJSON stores in userVsActivity; the instance
     * field keeps -1 until that method or the Parcel constructor sets it.
     */
    public static int FREE = 0; // s'inscrire
    public static int IMIN = 1; // je viens
    public static int BOOK = 2; // reserver
    public static int CONT = 3; // participer . Dans ce cas, on aura "special case" > 0.


    private String id;
    private String name;
    private String date_start;
    private String date_end;
    private String time_start;
    private String time_end;
    private String regular_time;
    private String slug;
    private String what_in_price;
    private String what_in_pass;
    private String location_id;
    private int category_id;
    private int price;
    private boolean free;
    private int number;
    private int number_left;
    private String nearby_alert;
    private String last_call_price;
    private String social_price;
    private String social_price_value;
    private String social_price_code;
    private int pass_to_lbc;
    private String external_link;
    private String photo;
    private String facebook_id;
    private String highlight;
    private String choice_of_day;
    private String choice_of_day_date;
    /**
     * Any value above zero makes buildFromJSON choose CONT, ahead of every other rule.
     */
    private int special_case;
    private String special_case_text;
    private String button_text_before;
    private String button_text_after;
    private String concatStart;
    private String concatEnd;
    private String distance;
    private String description, text;
    /**
     * A value of 1 makes buildDate format a single dated occurrence; any other value makes it list
     * week days from regular_time.
     */
    private int time_type;
    private Location location;
    private List<Profile> profiles;
    /**
     * Read from the total of the Participants object, so it can differ from profiles.size() when
     * the server sends only some profiles; optInt gives 0 when total is absent.
     */
    private int profiles_number;
    private Me me;
    private int userVsActivity = -1;

    /**
     * Reads values in exactly the order writeToParcel writes them, since a Parcel has no field
     * names; adding, removing or moving a field on one side without the other shifts every later
     * value. The boolean arrives as a byte, where any non-zero byte means true.
     */
    protected Event(Parcel in) {
        id = in.readString();
        name = in.readString();
        date_start = in.readString();
        date_end = in.readString();
        time_start = in.readString();
        time_end = in.readString();
        slug = in.readString();
        description = in.readString();
        text = in.readString();
        what_in_price = in.readString();
        what_in_pass = in.readString();
        location_id = in.readString();
        category_id = in.readInt();
        price = in.readInt();
        free = in.readByte() != 0;
        number = in.readInt();
        number_left = in.readInt();
        nearby_alert = in.readString();
        last_call_price = in.readString();
        social_price = in.readString();
        social_price_value = in.readString();
        social_price_code = in.readString();
        pass_to_lbc = in.readInt();
        external_link = in.readString();
        photo = in.readString();
        facebook_id = in.readString();
        highlight = in.readString();
        choice_of_day = in.readString();
        choice_of_day_date = in.readString();
        special_case = in.readInt();
        special_case_text = in.readString();
        button_text_before = in.readString();
        button_text_after = in.readString();
        concatStart = in.readString();
        concatEnd = in.readString();
        distance = in.readString();
        time_type = in.readInt();
        regular_time = in.readString();
        // Uses Profile.CREATOR to rebuild the list written by writeTypedList, so Profile must stay
        // Parcelable.
        profiles = in.createTypedArrayList(Profile.CREATOR);
        profiles_number = in.readInt();
        userVsActivity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(date_start);
        dest.writeString(date_end);
        dest.writeString(time_start);
        dest.writeString(time_end);
        dest.writeString(slug);
        dest.writeString(description);
        dest.writeString(text);
        dest.writeString(what_in_price);
        dest.writeString(what_in_pass);
        dest.writeString(location_id);
        dest.writeInt(category_id);
        dest.writeInt(price);
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeInt(number);
        dest.writeInt(number_left);
        dest.writeString(nearby_alert);
        dest.writeString(last_call_price);
        dest.writeString(social_price);
        dest.writeString(social_price_value);
        dest.writeString(social_price_code);
        dest.writeInt(pass_to_lbc);
        dest.writeString(external_link);
        dest.writeString(photo);
        dest.writeString(facebook_id);
        dest.writeString(highlight);
        dest.writeString(choice_of_day);
        dest.writeString(choice_of_day_date);
        dest.writeInt(special_case);
        dest.writeString(special_case_text);
        dest.writeString(button_text_before);
        dest.writeString(button_text_after);
        dest.writeString(concatStart);
        dest.writeString(concatEnd);
        dest.writeString(distance);
        dest.writeInt(time_type);
        dest.writeString(regular_time);
        dest.writeTypedList(profiles);
        dest.writeInt(profiles_number);
        dest.writeInt(userVsActivity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this creator to rebuild an Event from a Parcel or to allocate an array of
     * them.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Maps the top-level object onto the fields by their Java names, then handles the nested
     * objects and the derived state. If Location is missing or not an object, getJSONObject
     * throws, the exception is logged and the location field keeps what Gson set. Me is read only
     * when the key is present. The profile list is always set, and stays empty when Participants
     * or its profiles array is absent.
     */
    public static Event buildFromJSON(JSONObject jsonObject){
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Gson applies this pattern only to fields of type Date.
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        Event event = gson.fromJson(jsonObject.toString(), Event.class);
        try {
            Location location = gson.fromJson(jsonObject.getJSONObject("Location").toString(), Location.class);
            event.setLocation(location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonObject.has("Me")) {
            try {
                Me me = gson.fromJson(jsonObject.getJSONObject("Me").toString(), Me.class);
                event.setMe(me);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //profiles
        JSONObject participants = jsonObject.optJSONObject("Participants");
        List<Profile> profiles = new ArrayList<>();
        if(participants != null){
            JSONArray array = participants.optJSONArray("profiles");
            // The null check sits in the loop condition, so a missing profiles array simply adds
            // nothing; each entry is expected to be a JSON object.
            for(int i = 0; array != null && i < array.length(); i++) {
                profiles.add(gson.fromJson(array.optJSONObject(i).toString(), Profile.class));
            }
            event.profiles_number = participants.optInt("total");
        }
        event.setProfiles(profiles);

        // userVsActivity
        if(event!=null){

            // The branches run in priority order. For example, price 10, number 50 and number_left
            // 0 fail the BOOK test because no seats are left, so the event falls through to IMIN,
            // while any pass_to_lbc above zero gives FREE whatever the price.
            if(event.getSpecial_case() > 0){
                event.setUserVsActivity(CONT);
            } else if( event.getPass_to_lbc()>0 ){
                event.setUserVsActivity(FREE);
            }
            else if( event.getPrice()>0 && event.getNumber()>0 && event.getNumber_left()>0 ){
                event.setUserVsActivity(BOOK);
            }
            else{
                event.setUserVsActivity(IMIN);
            }

        }

        return  event;
    }

    /**
     * Joins the parts that are present, each address part followed by a comma and the zip code by
     * a period: address "12", street "Rue X" and zip "75001" give "12, Rue X, 75001.". A null part
     * is skipped. The location must already be set, or the first call throws.
     */
    public String buildAddress(){
        String data = "";
        if(location.getAddress() != null){
            data += location.getAddress() + ", ";
        }
        if(location.getStreet() != null){
            data += location.getStreet() + ", ";
        }
        if(location.getZip_code() != null){
            data += location.getZip_code() + ".";
        }
        return data;
    }
    /**
     * Keeps the first five characters of each time, so "18:30:00" and "22:00:00" give "de 18:30 à
     * 22:00". With no end time it gives "à partir de 18:30", and with no start time it returns an
     * empty string. Each time that is present must be at least five characters long.
     */
    public String buildHours(){
        String data = "";
        if(getTime_start() != null){
            if(getTime_end() != null){
                data = String.format("de %s à %s", getTime_start().substring(0, 5), getTime_end().substring(0, 5));
            } else {
                data = String.format("à partir de %s", getTime_start().substring(0, 5));
            }
        }
        return data;
    }
    /**
     * Both Calendars start at the current moment; eventDate is then overwritten by the parsed date
     * or, for regular events, moved by day of week.
     */
    public String buildDate(){
        Calendar now = Calendar.getInstance();
        Calendar eventDate = Calendar.getInstance();
        // date_start must match this ISO-like pattern with milliseconds; if parsing fails, the
        // exception is logged and the method returns an empty string.
        SimpleDateFormat simpleDateFormatIN = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

        String data = "";
        if(getTime_type() == 1){
            if(getDate_start() != null){
                try {
                    Date date = simpleDateFormatIN.parse(getDate_start());
                    eventDate.setTime(date);
                    String text = "";
                    // Same day means the same calendar year and day of year in the device time
                    // zone, so an event later today still shows "Aujourd'hui".
                    if(now.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR)
                            && now.get(Calendar.DAY_OF_YEAR) == eventDate.get(Calendar.DAY_OF_YEAR)){
                        text = "Aujourd'hui";
                    } else {
                        // Gives the abbreviated week day, the two-digit day and the full month
                        // name in the device locale.
                        SimpleDateFormat simpleDateFormatOUT = new SimpleDateFormat("E dd MMMM", Locale.getDefault());
                        text = simpleDateFormatOUT.format(date);
                    }

                    if(getTime_start() != null){
                        if(getTime_end() != null){
                            // Times are cut to five characters as in buildHours, so each present
                            // time must be at least that long.
                            data = String.format("%s à partir de %s à %s", text, getTime_start().substring(0, 5), getTime_end().substring(0, 5));
                        } else {
                            data = String.format("%s à partir de %s", text, getTime_start().substring(0, 5));
                        }
                    } else {
                        data = String.format("%s", text);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // regular events: list the week days whose index appears in regular_time
            String days = "";
            // EEEE gives the full week-day name in the device locale.
            SimpleDateFormat simpleDateFormatOUT = new SimpleDateFormat("EEEE", Locale.getDefault());
            for(int i = 1; i <= 7 ; i++){
                // Each digit 1 to 7 found anywhere in regular_time selects the
                // Calendar.DAY_OF_WEEK of the same value, where 1 is Sunday and 7 is Saturday. For
                // example "1,3" lists Sunday then Tuesday in the device locale. regular_time must
                // not be null.
                if(getRegular_time().contains(String.valueOf(i))){
                    // Setting only DAY_OF_WEEK keeps the current week, so the formatted date falls
                    // on the requested day and only its name is used.
                    eventDate.set(Calendar.DAY_OF_WEEK, i);
                    days += simpleDateFormatOUT.format(eventDate.getTime()) + ", ";
                }
            }
            // This strips the trailing ", ". If no digit matched, days is empty and this throws,
            // so regular_time must hold at least one digit from 1 to 7.
            days = days.substring(0, days.length()-2);
            if(getTime_start() != null){
                if(getTime_end() != null){
                    data = String.format("%s à partir de %s à %s", days, getTime_start().substring(0, 5), getTime_end().substring(0, 5));
                } else {
                    data = String.format("%s à partir de %s", days, getTime_start().substring(0, 5));
                }
            } else {
                data = String.format("%s", days);
            }
        }
        return data;
    }

    /**
     * Prefers the server slug. Without one, the name is slugified and joined to the id with a
     * slash under the site base. If Slugify throws IOException, the method returns null, so
     * callers must handle a null link.
     */
    public String buildFBUrl(){
        String s = null;
        if(getSlug() == null || getSlug().equals("")){
            try {
                Slugify slg = new Slugify();
                String result = slg.slugify(getName());
                s = "https://www.eventsite.example/" + getId() + "/" + result;
            } catch (IOException e) {
                // s stays null
            }
        } else {
            s = "https://www.eventsite.example/" + getSlug();
        }
        return s;
    }

    /**
     * Builds the same kind of link as buildFBUrl, but joins id and slugified name with a hyphen
     * and ends with "/?code=", so a caller appends its own code value. The slug branch also ends
     * with that suffix, and an IOException from Slugify gives null.
     */
    public String buildShareUrl(){
        String s = null;
        if(getSlug() == null || getSlug().equals("")){
            try {
                Slugify slg = new Slugify();
                String result = slg.slugify(getName());
                s = "https://www.eventsite.example/" + getId() + "-" + result + "/?code=";
            } catch (IOException e) {
                // s stays null
            }
        } else {
            s = "https://www.eventsite.example/" + getSlug() + "/?code=";
        }
        return s;
    }

    /**
     * Returns "???" when no distance is known. Otherwise the string is parsed as a double and
     * printed with no decimals, using DecimalFormat's default half-even rounding: "2.6" gives "3"
     * and "2.5" gives "2". A string that is not a number makes Double.valueOf throw
     * NumberFormatException.
     */
    public String buildDistance(){
        String s = "???";
        DecimalFormat f = new DecimalFormat("0");
        if(distance != null){
            double dist = Double.valueOf(getDistance());
            s = f.format(dist);
        }
        return s;
    }

    /**
     * Scans the list in order and returns the name of the first category whose id equals
     * category_id, skipping null entries. It returns null when the list is null or no category
     * matches.
     */
    public String buildCategory(List<Category> categories){
        if(categories != null){
            for(Category category : categories){
                if(category != null){
                    if(category.getId() == getCategory_id()){
                        return category.getName();
                    }
                }
            }
        }
        return null;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getRegular_time() {
        return regular_time;
    }

    public void setRegular_time(String regular_time) {
        this.regular_time = regular_time;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getWhat_in_price() {
        return what_in_price;
    }

    public void setWhat_in_price(String what_in_price) {
        this.what_in_price = what_in_price;
    }

    public String getWhat_in_pass() {
        return what_in_pass;
    }

    public void setWhat_in_pass(String what_in_pass) {
        this.what_in_pass = what_in_pass;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber_left() {
        return number_left;
    }

    public void setNumber_left(int number_left) {
        this.number_left = number_left;
    }

    public String getNearby_alert() {
        return nearby_alert;
    }

    public void setNearby_alert(String nearby_alert) {
        this.nearby_alert = nearby_alert;
    }

    public String getLast_call_price() {
        return last_call_price;
    }

    public void setLast_call_price(String last_call_price) {
        this.last_call_price = last_call_price;
    }

    public String getSocial_price() {
        return social_price;
    }

    public void setSocial_price(String social_price) {
        this.social_price = social_price;
    }

    public String getSocial_price_value() {
        return social_price_value;
    }

    public void setSocial_price_value(String social_price_value) {
        this.social_price_value = social_price_value;
    }

    public String getSocial_price_code() {
        return social_price_code;
    }

    public void setSocial_price_code(String social_price_code) {
        this.social_price_code = social_price_code;
    }

    public int getPass_to_lbc() {
        return pass_to_lbc;
    }

    public void setPass_to_lbc(int pass_to_lbc) {
        this.pass_to_lbc = pass_to_lbc;
    }

    public String getExternal_link() {
        return external_link;
    }

    public void setExternal_link(String external_link) {
        this.external_link = external_link;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getChoice_of_day() {
        return choice_of_day;
    }

    public void setChoice_of_day(String choice_of_day) {
        this.choice_of_day = choice_of_day;
    }

    public String getChoice_of_day_date() {
        return choice_of_day_date;
    }

    public void setChoice_of_day_date(String choice_of_day_date) {
        this.choice_of_day_date = choice_of_day_date;
    }

    public int getSpecial_case() {
        return special_case;
    }

    public void setSpecial_case(int special_case) {
        this.special_case = special_case;
    }

    public String getSpecial_case_text() {
        return special_case_text;
    }

    public void setSpecial_case_text(String special_case_text) {
        this.special_case_text = special_case_text;
    }

    public String getButton_text_before() {
        return button_text_before;
    }

    public void setButton_text_before(String button_text_before) {
        this.button_text_before = button_text_before;
    }

    public String getButton_text_after() {
        return button_text_after;
    }

    public void setButton_text_after(String button_text_after) {
        this.button_text_after = button_text_after;
    }

    public String getConcatStart() {
        return concatStart;
    }

    public void setConcatStart(String concatStart) {
        this.concatStart = concatStart;
    }

    public String getConcatEnd() {
        return concatEnd;
    }

    public void setConcatEnd(String concatEnd) {
        this.concatEnd = concatEnd;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
    /**
     * buildAddress reads this value without a null check, so it must be set before that method
     * runs.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<Profile> profiles) {
        this.profiles = profiles;
    }

    /**
     * Returns a filtered copy on every call, while the stored description stays as set. NFD first
     * splits each accented letter into its base letter and a combining mark. The character class
     * then removes every character outside the allowed set, including those marks, line breaks and
     * tabs, so "Café\nbar" becomes "Cafebar". Letters such as æ, œ and ø have no decomposition and
     * remain. Because &, letters and ; are allowed, HTML entity text survives this pass, and the
     * calls below remove the named entities. A null or empty description gives an empty string.
     */
    public String getDescription() {
        if(description != null && description.length() > 0){
            String nfdNormalizedString = Normalizer.normalize(description, Normalizer.Form.NFD);
            String s = nfdNormalizedString.replaceAll("[^a-zA-Z0-9 èéêëēėęàáâäæãåāôöòóœøōõîïíīįìûüùúū/çćčÿÀÁÂÄÆÃÅĀÈÉÊËĒĖĘÎÏÍĪĮÌÔÖÒÓŒØŌÕÛÜÙÚŪÇĆČŸ+.-:*=(),!_<>\"'`@#$%^&{}°’”€£;]", "");

            // These are plain literal patterns with no regex metacharacters, and each removes
            // every occurrence of its entity. Entities not listed here stay in the text.
            s = s.replaceAll("&nabla;", "");
            s = s.replaceAll("&rarr;", "");
            s = s.replaceAll("&forall;", "");
            s = s.replaceAll("&part;", "");
            s = s.replaceAll("&exist;", "");
            s = s.replaceAll("&empty;", "");
            s = s.replaceAll("&isin;", "");
            s = s.replaceAll("&notin;", "");
            s = s.replaceAll("&ni;", "");
            s = s.replaceAll("&prod;", "");
            s = s.replaceAll("&sum;", "");
            s = s.replaceAll("&Gamma;", "");
            s = s.replaceAll("&Delta;", "");
            s = s.replaceAll("&copy;", "");
            s = s.replaceAll("&reg;", "");
            s = s.replaceAll("&larr;", "");
            s = s.replaceAll("&uarr;", "");
            s = s.replaceAll("&darr;", "");
            s = s.replaceAll("&spades;", "");
            s = s.replaceAll("&clubs;", "");
            s = s.replaceAll("&hearts;", "");
            s = s.replaceAll("&diams;", "");

            return s;
        }
        return "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returned unchanged, unlike getDescription.
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTime_type() {
        return time_type;
    }

    public void setTime_type(int time_type) {
        this.time_type = time_type;
    }

    public Me getMe() {
        return me;
    }

    public void setMe(Me me) {
        this.me = me;
    }

    /**
     * Filled by Gson from the Me object, so the field names In and Ticket must match those JSON
     * keys exactly. buildFromJSON leaves me null when the key is absent.
     */
    public class Me{
        private boolean In;
        private boolean Ticket;

        public boolean isIn() {
            return In;
        }

        public void setIn(boolean in) {
            In = in;
        }

        public boolean isTicket() {
            return Ticket;
        }

        public void setTicket(boolean ticket) {
            Ticket = ticket;
        }
    }

    /**
     * buildFromJSON overwrites this value, so a value set here before that call does not survive
     * it.
     */
    public void setUserVsActivity(int userVsActivity) {
        this.userVsActivity = userVsActivity;
    }

    public int getUserVsActivity() {
        return userVsActivity;
    }

    /**
     * Has no setter; only buildFromJSON and the Parcel constructor assign it, and it stays 0 when
     * Participants is absent.
     */
    public int getProfiles_number() {
        return profiles_number;
    }
}
