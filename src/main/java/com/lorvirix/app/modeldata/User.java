/*
 * Declares private account fields for a user and nothing else: with no constructor, getters or
 * setters, the class's own code never reads or writes them.
 */
package com.lorvirix.app.modeldata;

public class User {
	private int id;
	private String nick_name,first_name;
	private String last_name;
	private String email,email_contact;
	private int facebook_id;
	private String token;
	private String expires_access_token;
	private int braintree_id;
	private String name_organizer;
	private String description;
	private String org_vat;
	private String job;
	private String photos;
	private int gender;
	private String phone;
	private String avatar;
	private int group;
	private String status;
	private String password;
}
