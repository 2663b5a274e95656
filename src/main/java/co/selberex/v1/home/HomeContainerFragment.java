/*
 * The Home section's container: createFirstFragment gives it the about screen as its first
 * fragment, a new instance on each call.
 */
package co.selberex.v1.home;

import android.support.v4.app.Fragment;

import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.settings.AboutFragment;

public class HomeContainerFragment extends BaseContainerFragment {

	@Override
	protected Fragment createFirstFragment() {
		return new AboutFragment();
	}
}
