/*
 * Runs the Discover tab: a product grid that is filtered by a category and by a brand, both picked
 * from the shared right drawer in MainActivity. Each header button rebinds that drawer list to its
 * own adapter and click listener. Categories come from a fixed list chosen by the "male"
 * preference. Brands are downloaded once, filtered by gender, sorted, and topped with an "All"
 * entry. A pick updates currentCategory or currentBrandName/currentBrandId and the two flags,
 * restyles both buttons, and replaces the child grid. The grid is a BrandGridFragment while a
 * brand other than "All" is selected, and a CategoryGridFragment otherwise.
 */
package co.selberex.v1.discover;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.core.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverTabsFragment extends Fragment {
	private CategoryAdapter mCategoryAdapter;
	private BrandAdapter mBrandAdapter;
	private ImageView mExpand1;
    private ImageView mExpand2;
    private LinearLayout mCategoryButton;
    private LinearLayout mBrandButton;
    private TextView mCategoryText;
	private TextView mBrandText;
	private Typeface font1;
    private SharedPreferences prefs = null;
    /**
     * Stays null until the first successful download. brandDrawer treats null as "not loaded", so
     * a failed load is retried on the next drawer open.
     */
    private ArrayList<Brand> brands = null;
    private FragmentTabHost mTabHost;
	private ArrayList<String> categories;
	/**
	 * categoryFlag is true while a category other than "All" is selected. brandFlag is true while
	 * a brand other than the "All" entry is selected. Together they decide which grid is shown and
	 * which button borders are black.
	 */
	boolean categoryFlag = false;
	boolean brandFlag = false;
	String currentBrandName;
	int currentBrandId;
	/**
	 * Starts as "All" to match the initial grid that onCreateView installs.
	 */
	String currentCategory = "All";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        font1 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
        setHasOptionsMenu(true);
        prefs = getActivity().getSharedPreferences("co.selberex.v1", Context.MODE_PRIVATE);
        // brands is still null here, so the adapter starts empty. Its getCount returns 0 for a
        // null list.
        mBrandAdapter = new BrandAdapter(brands);
        // A missing preference counts as true, so the male lists are the default.
        if (prefs.getBoolean("male", true)) {
        	categories = BrandUtil.maleCategoriesList;
        } else {
        	categories = BrandUtil.femaleCategoriesList;
        }
        mCategoryAdapter = new CategoryAdapter(categories);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_tabs_discover, parent, false);
		mExpand1 = (ImageView) v.findViewById(R.id.fragment_tabs_discover_expand1);
        mExpand2 = (ImageView) v.findViewById(R.id.fragment_tabs_discover_expand2);
		mCategoryButton = (LinearLayout) v.findViewById(R.id.fragment_tabs_discover_categories);
		mBrandButton = (LinearLayout) v.findViewById(R.id.fragment_tabs_discover_brands);
		mCategoryText = (TextView) v.findViewById(R.id.fragment_tabs_discover_categories_text);
		mCategoryText.setTypeface(font1);
		mBrandText = (TextView) v.findViewById(R.id.fragment_tabs_discover_brands_text);
		mBrandText.setTypeface(font1);
		
		mCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryDrawer();
			}
		});
		
		mBrandButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				brandDrawer();
			}
		});
		
		// This runs on every onCreateView, so a recreated view always starts on the "All" category
		// grid. The selection fields and flags keep the values they had before.
		CategoryGridFragment fragment = new CategoryGridFragment();
		Bundle b = new Bundle();
		b.putString("co.selberex.v1.discover.category_name", "All");
		fragment.setArguments(b);
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_tabs_discover_grid, fragment).commit();
		
		return v;
	}

	/**
	 * Each open rebinds the shared drawer list to the brand adapter and listener, because
	 * categoryDrawer binds its own to the same list. The brand list is downloaded only when none
	 * is cached.
	 */
	public void brandDrawer() {
		MainActivity.mDrawerListRight.setAdapter(mBrandAdapter);
		MainActivity.mDrawerListRight.setDivider(null);
		MainActivity.mDrawerListRight.setDividerHeight(0);
		MainActivity.mDrawerListRight.setOnItemClickListener(new BrandDrawerItemClickListener());
		MainActivity.mDrawerLayout.openDrawer(Gravity.END);
		if (brands == null) {
			new AsyncBrandLoader().execute(BrandUtil.allBrandsUrl);
		} else {
			mBrandAdapter.setItemList(brands);
			mBrandAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same drawer binding as brandDrawer, with the category list, which needs no download.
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

	/**
	 * Returns the response body, or null on a non-200 status or on any exception, which is printed
	 * and swallowed. The connection is closed in every case. The body is copied in 1024-byte
	 * chunks until read returns zero or less.
	 */
	byte[] getUrlBytes(String urlSpec) throws IOException {
		byte[] bs = null;
		URL url = new URL(urlSpec);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        try {
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            // getInputStream comes first, so an error status usually throws here, and the catch
            // block then leads to the null return.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return bs;
            }
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.close();
            return out.toByteArray();
        } catch (Exception e) {
        	e.printStackTrace();
        	
        } finally {
        	connection.disconnect();
        }
        return bs;
	}

	/**
	 * The bytes are decoded with the platform default charset. A null from getUrlBytes makes the
	 * String constructor throw NullPointerException, which AsyncBrandLoader catches before
	 * returning null.
	 */
	public String getUrl(String urlSpec) throws IOException {
        return new String(getUrlBytes(urlSpec));
    }

	/**
	 * The four methods below set the bottom border of each header button, black for an active
	 * filter and gray otherwise. On API levels below 16 they change nothing.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void grayCategoryGrayBrand (){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	mCategoryButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_gray));
            mBrandButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_gray));
        }
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void grayCategoryBlackBrand (){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	mCategoryButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_gray));
            mBrandButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_black));
        }
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void blackCategoryGrayBrand (){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	mCategoryButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_black));
            mBrandButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_gray));
        }
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void blackCategoryBlackBrand (){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	mCategoryButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_black));
            mBrandButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_black));
        }
    }
	
	/**
	 * Keeps its own list in brandList, and getCount, getItem and getItemId read that field instead
	 * of ArrayAdapter's storage. setItemList followed by notifyDataSetChanged therefore swaps the
	 * shown rows, and a null list shows none.
	 */
	private class BrandAdapter extends ArrayAdapter<Brand>{
		private List<Brand> brandList;

		public BrandAdapter(ArrayList<Brand> brands) {
			super(getActivity(),0,brands);
			brandList = brands;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.list_item_brand, null);
			}
			Brand brand = brandList.get(position);
			TextView name = (TextView)convertView.findViewById(R.id.list_item_brand_name);
			name.setTypeface(font1);
			name.setText(brand.getName());
			return convertView;
		}

		@Override
		public int getCount() {
			return brandList != null ? brandList.size() : 0;
		}

		@Override
		public Brand getItem(int position) {
			return brandList != null ? brandList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the Brand objects' hash codes. A null list gives 0.
			return brandList != null ? brandList.get(position).hashCode() : 0;
		}
		
		public void setItemList(List<Brand> brandList){
            this.brandList = brandList;
        }
	}

	/**
	 * getView reads the fragment's categories field by position, and getCount comes from the list
	 * passed to the constructor. Both are the list chosen in onCreate.
	 */
	private class CategoryAdapter extends ArrayAdapter<String>{
		private List<String> category;

		public CategoryAdapter(ArrayList<String> categories) {
			super(getActivity(),0,categories);
			category = categories;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.list_item_brand_category, null);
			}
			String c = categories.get(position);
			TextView name = (TextView)convertView.findViewById(R.id.list_item_brand_category_name);
			name.setTypeface(font1);
			name.setText(c);
			return convertView;
		}
		
		public void setItemList(List<String> categories){
            this.category = categories;
        }
	}

	private class AsyncBrandLoader extends AsyncTask<String, Void, List<Brand>> {
		/**
		 * Built with the activity when the task is created. It is shown in onPreExecute and
		 * dismissed in onPostExecute, whatever the result.
		 */
		private final ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPostExecute(List<Brand> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// On failure result is null, so brands stays null and the adapter shows no rows until
			// the next drawer open retries.
			brands = (ArrayList<Brand>) result;
			mBrandAdapter.setItemList(result);
			mBrandAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.Please_wait));
			dialog.show();
		}

		@Override
		protected List<Brand> doInBackground(String... params) {
			// params is ignored, and the URL comes from BrandUtil directly. Every failure,
			// including a null body or a missing "brands" key, ends in the null return below.
			List<Brand> result = new ArrayList<Brand>();
			try {
				String JSONResp = getUrl(BrandUtil.allBrandsUrl);
				JSONObject jsonBody = new JSONObject(JSONResp);
				JSONArray array = jsonBody.getJSONArray("brands");
				// Keep only the brands matching the selected gender
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					// The preference is read again for each element, with true as the default,
					// like in onCreate.
					if (prefs.getBoolean("male", true)) {
						if (BrandUtil.maleBrandNames.contains(object
								.getString("name"))) {
							result.add(convertBrand(object));
						}
					} else {
						if (BrandUtil.femaleBrandNames.contains(object
								.getString("name"))) {
							result.add(convertBrand(object));
						}
					}
				}
				// The names are compared in upper case, so for instance "beta" and "Alpha" sort as
				// Alpha, beta. After the insert below, the list is All, Alpha, beta.
				Collections.sort(result, new Comparator<Brand>() {
					@Override
					public int compare(Brand b1, Brand b2) {
						return b1.getName().toUpperCase()
								.compareTo(b2.getName().toUpperCase());
					}
				});
				// Sentinel entry with id -1 at position 0. BrandDrawerItemClickListener treats
				// this entry as clearing the brand filter.
				Brand brand = new Brand(-1, "All");
				result.add(0, brand);
				return result;
			} catch (JSONException jse) {
				jse.printStackTrace();
			} catch (Throwable t){
				t.printStackTrace();
			}
			return null;
		}

		private Brand convertBrand(JSONObject obj) throws JSONException {
			int id = obj.getInt("id");
			String name = obj.getString("name");
			return new Brand(id, name);
		}

	}

	/**
	 * position indexes brands directly. This matches the rows because the adapter was given the
	 * same list in onPostExecute.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private class BrandDrawerItemClickListener implements AdapterView.OnItemClickListener {
		
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			MainActivity.mDrawerLayout.closeDrawer(Gravity.END);
			mExpand2.setVisibility(View.INVISIBLE);

            // These borders are overwritten below by the flag-based style methods. The end state
            // depends only on brandFlag and categoryFlag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            	mBrandButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_black));
            	mCategoryButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_gray));
            }

			currentBrandName = brands.get(position).getName();
			currentBrandId = brands.get(position).getId();
			
			// Both tests must pass. A brand whose name is "all" in any case but whose id is not -1
			// still counts as a real brand.
			if (currentBrandName.toUpperCase().equals("ALL") && currentBrandId == -1){
				brandFlag = false;
			} else {
				brandFlag = true;
			}

			mBrandText.setText(currentBrandName.toUpperCase());

			// The brand grid also gets currentCategory, so a category picked earlier still narrows
			// the brand results. Clearing the brand falls back to the category grid for that same
			// category.
			if (brandFlag) {
				if (categoryFlag){
					blackCategoryBlackBrand();
				} else {
					grayCategoryBlackBrand();
				}

				BrandGridFragment fragment = new BrandGridFragment();
				Bundle bundle = new Bundle();
				bundle.putString("co.selberex.v1.closet.brand_name", currentBrandName);
				bundle.putInt("co.selberex.v1.closet.brand_id", currentBrandId);
				bundle.putString("co.selberex.v1.closet.brand_category", currentCategory);
				fragment.setArguments(bundle);
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_tabs_discover_grid, fragment).commit();
			} else {
				if (categoryFlag){
					blackCategoryGrayBrand();
				} else {
					grayCategoryGrayBrand();
				}
				CategoryGridFragment fragment = new CategoryGridFragment();
				Bundle bundle = new Bundle();
				bundle.putString("co.selberex.v1.discover.category_name", currentCategory);
				fragment.setArguments(bundle);
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_tabs_discover_grid, fragment).commit();
			}
		}
	}

	/**
	 * Mirrors BrandDrawerItemClickListener, with position indexing the categories list shown in
	 * the drawer.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private class CategoryDrawerItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			MainActivity.mDrawerLayout.closeDrawer(Gravity.END);
			mExpand1.setVisibility(View.INVISIBLE);
			
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            	mCategoryButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_black));
            	mBrandButton.setBackground(getResources().getDrawable(R.drawable.button_bottom_border_gray));
            }

			currentCategory = categories.get(position);
			
			// The match ignores case, so for example "all" also clears the category filter.
			if (currentCategory.toUpperCase().equals("ALL")){
				categoryFlag = false;
			} else {
				categoryFlag = true;
			}

			mCategoryText.setText(currentCategory.toUpperCase());

			// An active brand decides the grid type. A category change while a brand is selected
			// reloads the brand grid with the new category instead of switching to the category
			// grid.
			if (!brandFlag){
				if (categoryFlag) {
					blackCategoryGrayBrand();
				} else {
					grayCategoryGrayBrand();
				}

				CategoryGridFragment fragment = new CategoryGridFragment();
				Bundle bundle = new Bundle();
				bundle.putString("co.selberex.v1.discover.category_name", currentCategory);
				fragment.setArguments(bundle);
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_tabs_discover_grid, fragment).commit();
			} else {
				if (categoryFlag) {
					blackCategoryBlackBrand();
				} else {
					grayCategoryBlackBrand();
				}

				BrandGridFragment fragment = new BrandGridFragment();
				Bundle bundle = new Bundle();
				bundle.putString("co.selberex.v1.closet.brand_name", currentBrandName);
				bundle.putInt("co.selberex.v1.closet.brand_id", currentBrandId);
				bundle.putString("co.selberex.v1.closet.brand_category", currentCategory);
				fragment.setArguments(bundle);
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_tabs_discover_grid, fragment).commit();
			}
		}
	}
}
