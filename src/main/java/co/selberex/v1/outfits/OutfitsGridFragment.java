/*
 * Shows the profile's saved outfits as a three-column grid of pictures and opens an outfit's
 * details when it is tapped. onCreate takes the outfit list from Profile and works out a square
 * cell size. onCreateView binds that same list to an adapter whose cells load each photo from its
 * file at that size. A tap puts the tapped outfit's id into the arguments of a new
 * OutfitDetailsFragment and hands it to the container two fragment levels up, so this fragment has
 * to sit inside a child of a BaseContainerFragment.
 */
package co.selberex.v1.outfits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import co.selberex.v1.R;
import co.selberex.v1.core.AuxiliaryMethods;
import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.util.ArrayList;

/**
 * Grid of the saved outfits. An outfit opens its details on the Closet container.
 */
public class OutfitsGridFragment extends Fragment {

	private ArrayList<Photo> mPhotos;
	private GridView mGridView;
	private int mCellSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter and the click handler both index this one list, so a grid position maps
		// straight to its outfit.
		mPhotos = Profile.get(getActivity()).getOutfitsPhotos();
		// Three cells a row
		mCellSize = getResources().getDisplayMetrics().widthPixels / 3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_grid_outfits, parent, false);

		mGridView = (GridView) v.findViewById(R.id.fragment_grid_outfits_gridView);
		mGridView.setAdapter(new OutfitsAdapter(mPhotos));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				OutfitDetailsFragment fragment = new OutfitDetailsFragment();
				Bundle args = new Bundle();
				args.putSerializable(OutfitDetailsFragment.EXTRA_PHOTO_ID, mPhotos.get(position).getId());
				fragment.setArguments(args);
				// The parent is ClosetTabsFragment, whose parent is the Closet container.
				((BaseContainerFragment) getParentFragment().getParentFragment()).addFragment(fragment);
			}
		});
		return v;
	}

	private class OutfitsAdapter extends ArrayAdapter<Photo> {
		public OutfitsAdapter(ArrayList<Photo> photos) {
			super(getActivity(), 0, photos);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.outfit_grid_item_general, parent, false);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.outfit_grid_item_general_imageView);
			// Runs for every cell that is bound, reused or new. On a screen 1080 pixels wide, both
			// size arguments are 360.
			imageView.setImageBitmap(AuxiliaryMethods.setPic2(
					getItem(position).getPath().getAbsolutePath(), mCellSize, mCellSize));
			return convertView;
		}
	}
}
