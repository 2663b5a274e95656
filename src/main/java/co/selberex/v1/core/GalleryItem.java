/*
 * Plain holder of nine optional strings, set one at a time after the no-argument constructor;
 * setters accept any value, null included. It moves between screens as a Parcelable: writeToParcel
 * flattens the fields, and CREATOR rebuilds them through the private Parcel constructor.
 */
package co.selberex.v1.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture from the web: an inspiration photo (id, thumbnail url, full-size url, caption) or a
 * shop product (also title, brand, retailer, price and the shop's buy url).
 */
public class GalleryItem implements Parcelable {

	private String mId;
	/**
	 * The thumbnail address that the shop grid queues for download; mFullUrl holds the larger
	 * picture.
	 */
	private String mUrl;
	private String mFullUrl;
	private String mDescription;
	private String mTitle;
	private String mBrand;
	private String mRetailer;
	/**
	 * Kept as text and shown in the grid cell just as given, never parsed as a number.
	 */
	private String mPrice;
	private String mBuyUrl;

	public GalleryItem() {
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getFullUrl() {
		return mFullUrl;
	}

	public void setFullUrl(String fullUrl) {
		mFullUrl = fullUrl;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getBrand() {
		return mBrand;
	}

	public void setBrand(String brand) {
		mBrand = brand;
	}

	public String getRetailer() {
		return mRetailer;
	}

	public void setRetailer(String retailer) {
		mRetailer = retailer;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public String getBuyUrl() {
		return mBuyUrl;
	}

	public void setBuyUrl(String buyUrl) {
		mBuyUrl = buyUrl;
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// GalleryItem(Parcel) reads the fields back in this order.
		dest.writeString(mId);
		dest.writeString(mUrl);
		dest.writeString(mFullUrl);
		dest.writeString(mDescription);
		dest.writeString(mTitle);
		dest.writeString(mBrand);
		dest.writeString(mRetailer);
		dest.writeString(mPrice);
		dest.writeString(mBuyUrl);
	}

	/**
	 * Reads the same nine strings in the same order writeToParcel writes them. A field added to
	 * one method must go in the same place in the other, or every later field is read into the
	 * wrong member.
	 */
	private GalleryItem(Parcel in) {
		mId = in.readString();
		mUrl = in.readString();
		mFullUrl = in.readString();
		mDescription = in.readString();
		mTitle = in.readString();
		mBrand = in.readString();
		mRetailer = in.readString();
		mPrice = in.readString();
		mBuyUrl = in.readString();
	}

	/**
	 * The framework uses this to rebuild items passed as Parcelable arguments, such as the product
	 * handed to BrandDetailsFragment; newArray serves arrays of them.
	 */
	public static final Parcelable.Creator<GalleryItem> CREATOR = new Parcelable.Creator<GalleryItem>() {
		public GalleryItem createFromParcel(Parcel in) {
			return new GalleryItem(in);
		}

		public GalleryItem[] newArray(int size) {
			return new GalleryItem[size];
		}
	};
}
