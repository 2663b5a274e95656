/*
 * A navigation container whose first screen, returned by createFirstFragment, is the photos tabs
 * fragment.
 */
package co.selberex.v1.photos;

import android.support.v4.app.Fragment;

import co.selberex.v1.core.BaseContainerFragment;

public class PhotosContainerFragment extends BaseContainerFragment {

	@Override
	protected Fragment createFirstFragment() {
		return new PhotosTabsFragment();
	}
}
