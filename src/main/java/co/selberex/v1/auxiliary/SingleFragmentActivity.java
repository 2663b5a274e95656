/*
 * Hosts exactly one fragment: onCreate sets the layout, then asks the subclass's createFragment
 * for a fragment only when fragmentContainer holds none, and adds it there.
 */
package co.selberex.v1.auxiliary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import co.selberex.v1.R;

/**
 * An activity that shows one fragment, made by createFragment, in layout activity_fragment.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
		// After a rotation the fragment manager has already restored the fragment, so this check
		// keeps a second copy from being added on top.
		if (fragment == null) {
			fragment = createFragment();
			fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
		}
	}
}
