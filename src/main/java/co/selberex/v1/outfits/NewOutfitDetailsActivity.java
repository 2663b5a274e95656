/*
 * Hosts one NewOutfitDetailsFragment, built from the Photo parcelable that the starting intent
 * carries under NewOutfitDetailsFragment.EXTRA_PHOTO_ID.
 */
package co.selberex.v1.outfits;

import android.support.v4.app.Fragment;

import co.selberex.v1.auxiliary.SingleFragmentActivity;
import co.selberex.v1.core.Photo;

public class NewOutfitDetailsActivity extends SingleFragmentActivity {
		
		@Override
	    protected Fragment createFragment() {
			Photo p = (Photo) getIntent().getParcelableExtra(NewOutfitDetailsFragment.EXTRA_PHOTO_ID);
			return NewOutfitDetailsFragment.newInstance(p);
	    }
	
}
