/*
 * Hosts one NewDetailsFragment built from the Photo parcelable that the launching intent carries
 * under the closet photo_id key.
 */
package co.selberex.v1.clothing;

import android.support.v4.app.Fragment;

import co.selberex.v1.auxiliary.SingleFragmentActivity;
import co.selberex.v1.core.Photo;

public class NewDetailsActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment(){
		Photo curPhoto = (Photo)getIntent().getParcelableExtra("co.selberex.v1.closet.photo_id");
		return NewDetailsFragment.newInstance(curPhoto);
	}
}
