package co.selberex.v1.discover;

/**
 * A shop brand as the brand list gives it. The id completes BrandUtil.filterBrand.
 */
public class Brand {

	private int mId;
	private String mName;

	public Brand(int id, String name) {
		mId = id;
		mName = name;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
}
