/*
 * Hosts the photo screen: a category bar that opens a category list in MainActivity's right-hand
 * drawer, and a child PhotosGridFragment for the chosen category. onCreate takes the category
 * names from PhotosUtil's male or female map according to the "male" preference, and onCreateView
 * shows the first of them. Choosing a drawer entry swaps in a new grid fragment with that category
 * as its argument. The options menu's create action opens MannequinActivity.
 */
package co.selberex.v1.photos;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.mannequin.MannequinActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotosTabsFragment extends Fragment {

	private FragmentTabHost mTabHost;
	private ArrayList<String> categories;
	private SharedPreferences prefs = null;
	private ImageView mExpand;
	private TextView mCategoryText;
	private LinearLayout category;
	private CategoryAdapter mCategoryAdapter;
	private Typeface font1;
	boolean male;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The font is loaded once here and applied both to the category bar text and to each
		// drawer row.
		font1 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");
		setHasOptionsMenu(true);
		prefs = getActivity().getSharedPreferences(
				"co.selberex.v1", android.content.Context.MODE_PRIVATE);
		if (prefs.getBoolean("male", true)) {
			// The category order follows the map's keySet iteration, and the first key is the one
			// shown at start.
			categories = new ArrayList<String>(
					PhotosUtil.malePhotos.keySet());
			male = true;
		} else {
			categories = new ArrayList<String>(
					PhotosUtil.femalePhotos.keySet());
			male = false;
		}
		
		mCategoryAdapter = new CategoryAdapter(categories);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tabs_photos, parent,
				false);
		mExpand = (ImageView) v.findViewById(R.id.fragment_tabs_photos_expand);
		mCategoryText = (TextView) v.findViewById(R.id.fragment_tabs_photos_category_text);
		mCategoryText.setTypeface(font1);
		category = (LinearLayout) v.findViewById(R.id.fragment_tabs_photos_category);
		category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryDrawer();
			}
		});
		PhotosGridFragment fragment = new PhotosGridFragment();
		Bundle b = new Bundle();
		// categories must not be empty, since its first entry is the initial grid's category.
		b.putString(PhotosGridFragment.CATEGORY_NAME, categories.get(0));
		fragment.setArguments(b);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_tabs_photos_grid, fragment).commit();
		return v;

	}
	
	/**
	 * The drawer list and layout are static fields of MainActivity, so this fragment installs its
	 * own adapter, divider settings and click listener every time before opening the drawer from
	 * the end side.
	 */
	public void categoryDrawer() {
        MainActivity.mDrawerListRight.setAdapter(mCategoryAdapter);
        MainActivity.mDrawerListRight.setDivider(null);
        MainActivity.mDrawerListRight.setDividerHeight(0);
        MainActivity.mDrawerListRight.setOnItemClickListener(new CategoryDrawerItemClickListener());
        MainActivity.mDrawerLayout.openDrawer(Gravity.END);
        mCategoryAdapter.setItemList(categories);
        mCategoryAdapter.notifyDataSetChanged();
    }
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.photos_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
			// Returning true marks the create action as handled; every other item goes to the
			// default handling.
			case R.id.photos_menu_create:
				callMannequin();
				flag = true;
				break;
			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	}

	public void callMannequin() {
		Intent i = new Intent(getActivity(), MannequinActivity.class);
		startActivity(i);
	}

	/**
	 * Rows show names from the fragment's categories list, the same list given to the ArrayAdapter
	 * constructor, which also sets the row count. setItemList only changes the private category
	 * field.
	 */
	private class CategoryAdapter extends ArrayAdapter<String> {
		private List<String> category;
		public CategoryAdapter(ArrayList<String> categories) {
			super(getActivity(), 0, categories);
			category = categories;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If we weren't given a view, inflate one
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_photos_category, null);
			}
			String cat = categories.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.list_item_photos_category_name);
			name.setTypeface(font1);
			name.setText(cat);
			return convertView;
		}

		public void setItemList(List<String> categories) {
			category = categories;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private class CategoryDrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Once a category is chosen, the expand arrow is hidden and the bar gets a bottom
			// border. setBackground exists only from API 16, hence the version check.
			MainActivity.mDrawerLayout.closeDrawer(Gravity.END);
			mExpand.setVisibility(View.INVISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				category.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_black));
			}
            // position indexes categories, matching the adapter's row order.
            String cat = categories.get(position);
			mCategoryText.setText(cat);
			PhotosGridFragment fragment = new PhotosGridFragment();
			Bundle bundle = new Bundle();
			bundle.putString(PhotosGridFragment.CATEGORY_NAME, cat);
			fragment.setArguments(bundle);
            // The new grid replaces the old one without a back stack entry. The old fragment is
            // therefore destroyed, and its onDestroy stops its thumbnail thread.
            getChildFragmentManager().beginTransaction()
					.replace(R.id.fragment_tabs_photos_grid, fragment).commit();
		}
	}
}
