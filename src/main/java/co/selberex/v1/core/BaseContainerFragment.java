package co.selberex.v1.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.selberex.v1.R;

/**
 * One section of MainActivity. Its screens live in container_framelayout on the fragment's own
 * child back stack, so Back can pop them one at a time.
 */
public abstract class BaseContainerFragment extends Fragment {

	/**
	 * The section's first screen, shown when the container is first created.
	 */
	protected abstract Fragment createFirstFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.container_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null) {
			replaceFragment(createFirstFragment(), false);
		}
	}

	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.replace(R.id.container_framelayout, fragment);
		transaction.commit();
		getChildFragmentManager().executePendingTransactions();
	}

	public void addFragment(Fragment fragment) {
		replaceFragment(fragment, true);
	}

	/**
	 * Pops one screen of this container. Returns false when there was nothing to pop.
	 */
	public boolean popFragment() {
		boolean isPop = false;
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			isPop = true;
			getChildFragmentManager().popBackStack();
		}
		return isPop;
	}
}
