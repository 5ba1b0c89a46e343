/*
 * Holds one selectable listing as a plain bean of private fields, each read and written through a
 * matching getter and setter with no checks or conversion. Most values, including prices, counts,
 * dates and times, are kept as raw strings, so callers parse them and must handle null. Only free
 * is a boolean, location a Location and profiles a list of Profile objects. Setters store
 * references directly, so a list passed to setProfiles and the one returned by getProfiles are the
 * very object the item holds.
 */
package com.lorvirix.app.modeldata;

import java.util.List;

public class SelectionItem {
	/**
	 * Kept as a String, unlike Profile's int id, so comparing the two needs a conversion.
	 */
	private String id;
	private String name;
	/**
	 * Dates and times are split into separate start and end strings and never parsed here, so any
	 * format or ordering check is up to the caller.
	 */
	private String date_start;
	private String date_end;
	private String time_start;
	private String time_end;
	private String regular_time;
	private String slug;
	private String what_in_price;
	private String what_in_pass;
	private String location_id;
	private String category_id;
	/**
	 * price and free are independent fields; nothing here keeps them consistent, so the caller
	 * decides which one governs.
	 */
	private String price;
	private boolean free;
	/**
	 * number and number_left are strings; arithmetic on them needs parsing and a null check first.
	 */
	private String number;
	private String number_left;
	private String nearby_alert;
	private String last_call_price;
	/**
	 * The three social price fields are set and read separately; none is derived from another.
	 */
	private String social_price;
	private String social_price_value;
	private String social_price_code;
	private String pass_to_lbc;
	private String external_link;
	private String photo;
	private String facebook_id;
	private String highlight;
	private Location location;
	private String choice_of_day;
	private String choice_of_day_date;
	private String special_case;
	private String special_case_text;
	private String button_text_before;
	private String button_text_after;
	/**
	 * concatStart and concatEnd are stored, not computed from the date and time fields, so setting
	 * a date does not update them.
	 */
	private String concatStart;
	private String concatEnd;
	/**
	 * Returned and stored without copying, so adding to the list from getProfiles changes this
	 * item's list; it is null unless set.
	 */
	private List<Profile> profiles;
	/**
	 * Same String form as Profile.distance; nothing here computes it from location.
	 */
	private String distance;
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
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getNumber_left() {
		return number_left;
	}
	public void setNumber_left(String number_left) {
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
	public String getPass_to_lbc() {
		return pass_to_lbc;
	}
	public void setPass_to_lbc(String pass_to_lbc) {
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
	public String getSpecial_case() {
		return special_case;
	}
	public void setSpecial_case(String special_case) {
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
}
