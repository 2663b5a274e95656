package co.selberex.v1.core;

/**
 * One row of the left drawer: its title and icon.
 */
public class NavigationDrawerItem {

	private String mTitle;
	private int mIcon;

	public NavigationDrawerItem(String title, int icon) {
		mTitle = title;
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIcon() {
		return mIcon;
	}
}
