package co.selberex.v1.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo Class- Represents each photo object contained within the app.
 * This object could represent a
 * 		- Photo in the Outfit List Section
 * 		- Photo in the Category List Section
 * 		- Photo in the Favorites Section
 */
public class Photo implements Parcelable {

	private UUID mId;
	private String mTitle = "";
	@SuppressWarnings("unused")
	private String mCategoryVal = ""; 
	@SuppressWarnings("unused")
	private int mCategoryPos = -1; 
	private File mPath; 
	private Date mDate; 
	private String mColor; 
	
	private static final String JSON_TITLE = "title",
									JSON_PATH = "path",
									JSON_DATE = "date",
									JSON_COLOR = "color",
									JSON_ID = "id",
									JSON_CATEGORY_POS = "categorypos",
									JSON_CATEGORY_VAL = "categoryval"; 
	
	//Photo Constructor
	public Photo() {
		// New photos get a fresh random id, the current time and the same default color used for
		// "All" photos.
		mId = UUID.randomUUID(); 
		mDate = new Date(); 
		mColor = "#FFDBD2C6";  
	}
	
	//Photo Constructor
	public Photo(Photo p) {
		mId = p.mId; 
		mTitle = p.mTitle; 
		mPath = p.mPath; 
		mCategoryVal = p.mCategoryVal; 
		mCategoryPos = p.mCategoryPos; 
		mDate = p.mDate; 
		mColor = p.mColor; 
	}

	//Photo Constructor
	public Photo(JSONObject json) throws JSONException {
		mId = UUID.fromString(json.getString(JSON_ID)); 
		try {
			mTitle = json.getString(JSON_TITLE);
		} catch(JSONException e) {
			mTitle = ""; 
		}
		mCategoryVal = json.getString(JSON_CATEGORY_VAL); 
		mCategoryPos = json.getInt(JSON_CATEGORY_POS);
		mPath = new File(json.getString(JSON_PATH));
		mDate = new Date(json.getLong(JSON_DATE)); 
		try {
			mColor = json.getString(JSON_COLOR); 
		} catch(JSONException e) {
			//Randomly generate colors for colorings!
			int randomNum = (new Random()).nextInt(5) + 1; 
			
			// Photos in "All" always get the default color. Other photos get one of five picked at
			// random, so the same saved data can load with different colors.
			if(mCategoryVal.equals("All")) {
				mColor = "#FFDBD2C6"; 
			} else {
				switch(randomNum) {
					case 1: mColor = "#FF100505"; break;  //Dk. Brown
					case 2: mColor = "#FF7C052B"; break;  //Dk. Ruby
					case 3: mColor = "#FF9C3330"; break;
					case 4: mColor = "#FFF17C0E"; break;
					case 5: mColor = "#FFDBD2C6"; break;  //Tan
					default: mColor = "#FFDB2C6D"; break;
				}
			}
		}
	}
	
	//JSON object that is stored for each Photo
	public JSONObject toJSON() throws JSONException {
		// Both mPath and mDate must be non-null here, or this throws NullPointerException.
		JSONObject json = new JSONObject(); 
		json.put(JSON_ID, mId.toString());
		json.put(JSON_TITLE, mTitle); 
		json.put(JSON_CATEGORY_VAL, mCategoryVal); 
		json.put(JSON_CATEGORY_POS, mCategoryPos); 
		json.put(JSON_PATH, mPath.getAbsolutePath()); 
		json.put(JSON_DATE, mDate.getTime()); 
		json.put(JSON_COLOR, mColor); 
		return json;
	}
	
	//Date of creation of Photo
	//@return- Returns the date timestamp of creation of Photo
	public Date getDate() {
		return mDate;
	}

	//Sets date of creation of Photo to d
	//@param- d- New date assigned
	public void setDate(Date d) {
		mDate = d;
	}
	
	//ID of the Photo
	//@return- Returns the Photos ID
	public UUID getId() {
		return mId;
	}

	//Photo Title
	//@return- Returns the Photos Title
	public String getTitle() {
		return mTitle;
	}

	
	//Sets Photo Title to T
	//@param- t- New Title of Photo
	public void setTitle(String t) {
		mTitle = t;
	}

	//Category Position of the Photo
	//@return- Returns the position in the Category the Photo is
	public int getCategoryPos() {
		return mCategoryPos;
	}
	
	//Category Position of the Photo
	//Sets Position of Photo in the Category to i
	//@param- i- New assigned position of Photo
	public void setCategoryPos(int i) {
		mCategoryPos = i;
	}

	//Category Title Value of the Photo
	//@return- Returns Category Title associated with the Photo
	public String getCategoryVal() {
		return mCategoryVal;
	}
	
	//Category Title Value of the Photo
	//Sets value of Category Title associated with the Photo to c
	//@param- c- New assigned value of Category
	public void setCategoryVal(String c) {
		mCategoryVal = c;
	}
	
	//Path of the Photo - handled by File type
	//@return- Returns the Files which represents the path of Photos
	public File getPath() {
		return mPath;
	}

	//Set Path of Photo to p
	//Sets Path of Photo to p
	//@param- p- New assigned value of Photo Path
	public void setPath(File p) {
		mPath = p;
	}
	
	//Returns Color of the Photo
	//@return- Returns a String representation of the Photos Color
	public String getColor() {
		return mColor; 
	}
	
	//Set color of the Photo
	//Sets color of the photo to param c
	//@param- c- New assigned value of Photo Color
	public void setColor(String c) {
		mColor = c; 
	}
	
	@Override
	public String toString() {
		// A title loaded from JSON is never null, since a missing one becomes "". So the id only
		// shows for a title set to null.
		return (mTitle == null) ? mId.toString() : mTitle.toString(); 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that Photo(Parcel) reads back in the same order.
		// Change both together. mDate must be non-null.
		dest.writeSerializable(mId);
		dest.writeString(mTitle);
		dest.writeSerializable(mPath); 
		dest.writeString(mCategoryVal); 
		dest.writeInt(mCategoryPos); 
		dest.writeLong(mDate.getTime());
		dest.writeString(mColor); 
	}
	
	private Photo(Parcel in) {
		mId =(UUID)in.readSerializable(); 
		mTitle = in.readString();
		mPath = (File) in.readSerializable();
		mCategoryVal = in.readString(); 
		mCategoryPos = in.readInt(); 
		mDate = new Date(in.readLong()); 
		mColor = in.readString();
	}
	
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}
		
		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};

}
