/*
 * A navigation container whose first screen, returned by createFirstFragment, is the discover tabs
 * fragment.
 */
package co.selberex.v1.discover;

import android.support.v4.app.Fragment;

import co.selberex.v1.core.BaseContainerFragment;

public class DiscoverContainerFragment extends BaseContainerFragment {

	@Override
	protected Fragment createFirstFragment() {
		return new DiscoverTabsFragment();
	}
}
