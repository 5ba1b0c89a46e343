/*
 * Models a user profile that is built from a JSON object, edited through setters and helper
 * methods, and passed between Android components as a Parcelable. buildFromJSON lets Gson fill the
 * plain fields, then fills the two photo lists by hand. The edit helpers keep photos_url and
 * photos_id as parallel lists, where entry i of each belongs to the same photo. Job and company
 * share one job string, split at the first '@'. writeToParcel and the Parcel constructor must list
 * the fields in the same order for a copy to come back intact.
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

/**
 * Profile JSONObject model
 */
public class Profile implements Parcelable {
	
	public final static String TAG = "ProfileMe";
	private int id;
	private String first_name, avatar, description,braintree_id,braintree_token;
    private String code;
	private int rewards, ticketTotal;

	public String distance;
	public String cc;
	/**
	 * Photo URLs, index-aligned with photos_id; buildFromJSON, changePhoto with changePhotoId, and
	 * removePhoto all rely on position i pairing the two lists.
	 */
	private List<String> photos_url;
	private List<Integer> photos_id;
	
	private boolean activity_near_by,friend_near_by,new_message_mobile;

    /** Stored as "job@company". */
    private String job;

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on one side but not the other shifts every later read. cc and the parcel-free
	 * fields are never written, so an unparceled copy has them null or zero.
	 */
	protected Profile(Parcel in) {
		id = in.readInt();
		rewards = in.readInt();
		avatar = in.readString();
		code = in.readString();
        first_name = in.readString();
        distance = in.readString();
		braintree_id = in.readString();
		braintree_token = in.readString();
		ticketTotal = in.readInt();
		photos_url = in.createStringArrayList();
		photos_id = in.readArrayList(Integer.class.getClassLoader());
		activity_near_by = in.readByte() != 0;
		friend_near_by = in.readByte() != 0;
		new_message_mobile = in.readByte() != 0;
		description = in.readString();
        job = in.readString();
	}

	/**
	 * Android uses this to rebuild Profile objects and arrays from a Parcel; it delegates to the
	 * protected constructor.
	 */
	public static final Creator<Profile> CREATOR = new Creator<Profile>() {
		@Override
		public Profile createFromParcel(Parcel in) {
			return new Profile(in);
		}

		@Override
		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

    public String getCode() { return code;}

    public void setCode(String code) {this.code = code;}

	public String getBraintree_id() {
		return braintree_id;
	}

	public void setBraintree_id(String braintree_id) {
		this.braintree_id = braintree_id;
	}

	public int getTicketTotal() {
		return ticketTotal;
	}

	public void setTicketTotal(int ticketTotal) {
		this.ticketTotal = ticketTotal;
	}
	/**
	 * Parses a profile JSONObject.
	 */
	public static Profile buildFromJSON(JSONObject jsonObject) {
		// Gson maps JSON keys onto fields by field name, so keys must match names such as
		// first_name or braintree_id.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat("M/d/yy hh:mm a");
		Gson gson = gsonBuilder.create();

		Profile profile = gson.fromJson(jsonObject.toString(), Profile.class);
		// Fresh empty lists replace whatever Gson set, so the photo lists are never null after
		// this method, even when the JSON has no photos array.
		profile.setPhotos(new ArrayList<String>());
		profile.setPhotos_id(new ArrayList<Integer>());
		/*
		 * Gson can't automatically parse profile.photos array. We parse
		 * manually.
		 */
		JSONArray photos = jsonObject.optJSONArray("photos");
		// Accepts either capitalisation of the key; the lowercase array wins when both exist.
		if(photos== null){
			photos= jsonObject.optJSONArray("Photos");
		}
		if (photos != null) {
			for (int i = 0; i < photos.length(); i++) {
				// Each element adds one URL and one id at the same index, keeping the lists the
				// same length; optString gives "" and optInt gives 0 when a key is missing.
				profile.getPhotos().add(
						photos.optJSONObject(i).optString("photo"));
				profile.getPhotos_id().add(
						photos.optJSONObject(i).optInt("id"));
			}
		}

		return profile;
	}
	public boolean isActivity_near_by() {
		return activity_near_by;
	}

	public boolean isFriend_near_by() {
		return friend_near_by;
	}

	public boolean isNew_message_mobile() {
		return new_message_mobile;
	}

	public void setActivity_near_by(boolean activity_near_by) {
		this.activity_near_by = activity_near_by;
	}

	public void setFriend_near_by(boolean friend_near_by) {
		this.friend_near_by = friend_near_by;
	}

	public void setNew_message_mobile(boolean new_message_mobile) {
		this.new_message_mobile = new_message_mobile;
	}
	public int getRewards() {
		return rewards;
	}

	public void setRewards(int rewards) {
		this.rewards = rewards;
	}
	public void addRewards(int plus) {
		rewards += plus;
	}

	public String getBraintree_token() {
		return braintree_token;
	}

	public void setBraintree_token(String braintree_token) {
		this.braintree_token = braintree_token;
	}

	public List<String> getPhotos() {
		return photos_url;
	}

	/**
	 * Replaces the URL at position when one exists, otherwise pads with nulls; with 2 URLs,
	 * position 4 appends null, null, then the photo, so it lands at index 4. Call changePhotoId
	 * with the same position to keep the id list aligned.
	 */
	public void changePhoto(int position,String photo){
		if(photos_url.size()>position){
			try{
				photos_url.remove(position);
			}catch(UnsupportedOperationException e){
			}catch (IndexOutOfBoundsException e){

			}
			photos_url.add(position, photo);
		}else{
			filltoPosition(photos_url,position,photo);
		}

	}
	/** Pads the list with nulls up to position, then adds photo there. */
	private void filltoPosition(List<String> photos, int position,String photo) {
		int dep = photos.size();
		for (int i = dep; i <= position; i++) {
			if (i == position) {
				photos.add(photo);
			} else {
				photos.add(null);
			}
		}

	}
	/**
	 * Mirror of changePhoto for the id list; padding entries are null Integers, so callers reading
	 * ids must check for null before unboxing.
	 */
	public void changePhotoId(int position,int id){
		if(photos_id.size()>position){
			try{
                photos_id.remove(position);
			}catch(UnsupportedOperationException e){
			}catch (IndexOutOfBoundsException e){
			}
			photos_id.add(position, id);
		}else{
			fillIdToPosition(photos_id,position,id);
		}
	}
	private void fillIdToPosition(List<Integer> photos_id, int position,int id) {
		int dep = photos_id.size();
		for (int i = dep; i <= position; i++) {
			if (i == position) {
				photos_id.add(id);
			} else {
				photos_id.add(null);
			}
		}

	}

	public void setPhotos(List<String> photos) {
		this.photos_url = photos;
	}

	public List<Integer> getPhotos_id() {
		return photos_id;
	}

	public void setPhotos_id(List<Integer> photos_id) {
		this.photos_id = photos_id;
	}
	public void removePhoto(int id){
		// indexOf receives the boxed id, so this searches by value, not by index; the same
		// position is then removed from both lists to keep them aligned, and an unknown id leaves
		// both untouched.
		int position = photos_id.indexOf(id);
		if(position !=-1) {
			getPhotos_id().remove(position);
			getPhotos().remove(position);
		}
	}
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    /**
     * Returns the text before the first '@', so "dev@Acme" gives "dev"; a null value, or one of
     * three characters or fewer such as "a@b", gives null.
     */
    public String getJob(){
        String job_ = null;
        if(job!=null && job.length()>3) {
            int idx = job.indexOf("@");
            job_ = job.substring(0, idx);
        }
        return job_;
    }
    public void setJob(String job_) {
    	// The company is read before job is overwritten, so setting the job keeps it; with no
    	// company, "@ " is appended, so setJob("dev") on a null job stores "dev@ ", whose company
    	// then reads as " ".
    	String company = getCompany();
    	if(company == null){
    		this.job = job_ + "@ ";
    	}else{
    		this.job = job_ + "@" + company;
    	}
    }
    public String getCompany(){
    	String company =null;
    	if(job!=null && job.length()>3) {
            int idx = job.indexOf("@");
            // Takes everything after the first '@', so "dev@Acme" gives "Acme".
            company = job.substring(idx+1, job.length());
        }
        return company;
    }
    public void setCompany(String company_) {
    	// Mirror of setJob: an absent job becomes a single space, so setCompany("Acme") on a null
    	// job stores " @Acme".
    	String job_ = getJob();
    	if(job_ == null){
    		this.job = " @" + company_;
    	}else{
    		this.job = job_ + "@" + company_;
    	}
    }

	public void addTickets(int nb_tickets) {
		this.ticketTotal += nb_tickets;
		
	}
    /**
     * Always returns the empty string; no field backs it.
     */
    public String getCity(){
        return "";
    }
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(rewards);
		dest.writeString(avatar);
		dest.writeString(code);
		dest.writeString(first_name);
		dest.writeString(distance);
		dest.writeString(braintree_id);
		dest.writeString(braintree_token);
		dest.writeInt(ticketTotal);
		// The URL list uses the string-only list form, while photos_id goes through writeList,
		// which tags each element with its type; the reader must use createStringArrayList and
		// readArrayList to match.
		dest.writeStringList(photos_url);
		dest.writeList(photos_id);
		dest.writeByte((byte) (activity_near_by ? 1 : 0));
		dest.writeByte((byte) (friend_near_by ? 1 : 0));
		dest.writeByte((byte) (new_message_mobile ? 1 : 0));
		dest.writeString(description);
        dest.writeString(job);
	}
}
