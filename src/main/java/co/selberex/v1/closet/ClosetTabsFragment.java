/*
 * Closet screen with two buttons that switch the child fragment shown in one container: outfits
 * shows an OutfitsGridFragment, and clothing opens MainActivity's right drawer listing the
 * profile's categories. Picking a category shows a GalleryFragment for it, renames the clothing
 * button and moves the underline to it. The drawer list and layout are static fields on
 * MainActivity, so this fragment installs its own adapter and click listener each time the drawer
 * opens. Activity results are passed on to the child fragments.
 */
package co.selberex.v1.closet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.clothing.GalleryFragment;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.core.Profile;
import co.selberex.v1.outfits.OutfitsGridFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ClosetTabsFragment extends Fragment {
	private Button outfits;
	private Button clothing;
	private Profile mProfile;
	private CategoryAdapter mCategoryAdapter;
	File photoFile;
	String mCurrentPhotoPath;
	private Typeface font1;
	private FragmentTabHost mTabHost;
	
	public static final int SELECT_PHOTO = 100;
	public static final int REQUEST_PHOTO = 101;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loaded once and reused for both buttons and every drawer row.
		font1 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
		
		setHasOptionsMenu(true);
		
		mProfile = Profile.get(getActivity());	
		// Built from the profile's category list; clothingDrawer attaches it to the drawer.
		mCategoryAdapter = new CategoryAdapter(mProfile.getAllCategories());
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_tabs_closet, parent, false);		
		
		outfits = (Button) v.findViewById(R.id.fragment_tabs_closet_outfits);
		clothing = (Button) v.findViewById(R.id.fragment_tabs_closet_clothing);
		
		outfits.setTypeface(font1);
		outfits.setOnClickListener(new Button.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				// setBackground(Drawable) exists only from API 16, so older devices keep their
				// backgrounds and just switch fragments.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					outfits.setBackground(getResources().getDrawable(R.drawable.button_bottom_border));
					clothing.setBackgroundColor(Color.TRANSPARENT);
				} 
				outfits();
			}
		});
		
		clothing.setTypeface(font1);
		clothing.setOnClickListener(new Button.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				clothingDrawer();
			}
		});
		
		// The first grid is committed without the back stack, so Back never returns to an empty
		// container.
		Fragment mFragment = new OutfitsGridFragment();
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_tabs_closet_fragment, mFragment).commit();
		
		return v;
	}
	
	public void outfits()
	{
		Fragment mFragment = new OutfitsGridFragment();				
		FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
		// On the back stack, so Back restores the previous child fragment, for example a category
		// gallery.
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.replace(R.id.fragment_tabs_closet_fragment, mFragment,"Category").commit();
	}

	
	public void clothingDrawer()
	{
		// Adapter and listener are set again on the shared drawer each time, replacing whatever
		// another screen set.
		MainActivity.mDrawerListRight.setAdapter(mCategoryAdapter);
		MainActivity.mDrawerListRight
		.setOnItemClickListener(new RightDrawerItemClickListener());

		MainActivity.mDrawerLayout.openDrawer(Gravity.END);
		mCategoryAdapter.setItemList(mProfile.getAllCategories());
		mCategoryAdapter.notifyDataSetChanged();
	}
		
	
	private class RightDrawerItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{			
			MainActivity.mDrawerLayout.closeDrawer(Gravity.END);
			// Position indexes the profile's current category list, the same one getView reads.
			String cat = mProfile.getAllCategories().get(position);
			
			clothing.setText(cat);
			
			Fragment mFragment = new GalleryFragment();
			Bundle args = new Bundle();
			// Key under which the chosen category name is passed to GalleryFragment.
			args.putString("co.selberex.v1.closet.category", cat);
			mFragment.setArguments(args);
			
			FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
			mFragmentTransaction.addToBackStack(null);
			mFragmentTransaction.replace(R.id.fragment_tabs_closet_fragment, mFragment,"Category").commit();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				// The underline moves to the clothing button only once a category is chosen, not
				// when the drawer opens.
				clothing.setBackground(getResources().getDrawable(R.drawable.button_bottom_border));
				outfits.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	private class CategoryAdapter extends ArrayAdapter<String>
	{
		private List<String> category;
		
		public CategoryAdapter(ArrayList<String> categories)
		{
			super(getActivity(), 0, categories);
			category = categories;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// If we weren't given a view, inflate one
			if (convertView == null)
			{
				// Inflated with no parent, so layout params from the row layout's root are not
				// applied.
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.list_item_brand_category, null);
			}
			
			// Each row's text is fetched from the profile by position on every bind.
			String cat = mProfile.getAllCategories().get(position);
				
			TextView categoryTextView = (TextView) convertView.findViewById(R.id.list_item_brand_category_name);
			categoryTextView.setTypeface(font1);
			categoryTextView.setText(cat);
			
			return convertView;
		}
		
		public void setItemList(List<String> categories)
		{
			category = categories;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every child gets every result; each must check the request code itself.
		final List<Fragment> fragList = getChildFragmentManager().getFragments();
		
		// Forward the result to the child fragments, if there are any
		if (fragList != null)
		{
			for (Fragment frag : fragList)
			{
				frag.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	public void onResume()
	{	
		super.onResume();
		
		// Redraws the drawer rows from the profile when this screen returns.
		mCategoryAdapter.notifyDataSetChanged();
	}

}
