/*
 * Shows a grid of shop products read from one URL. onCreate builds that URL from the stored gender
 * through productsUrl, which a subclass may override, and downloads the list on a background
 * FetchItemsTask. setupAdapter runs both when the view is built and when the download ends, so the
 * grid fills on whichever of the two comes last. Each cell queues its picture on a
 * ThumbnailDownloader, whose queue is cleared with the view and which is quit with the fragment.
 */
package co.selberex.v1.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.GalleryItem;
import co.selberex.v1.core.ThumbnailDownloader;

import java.util.ArrayList;

/**
 * Grid of the shop's products in one category for the chosen gender. A product opens its details
 * on the Items container. BrandGridFragment narrows the same grid to one brand.
 */
public class CategoryGridFragment extends Fragment {

	private ArrayList<GalleryItem> mItems;
	private GridView mGridView;
	private ThumbnailDownloader<ImageView> mThumbnailThread;
	/**
	 * The screen layout, its grid, the cell layout and the cell's picture, brand, description and
	 * price. BrandGridFragment puts its own in.
	 */
	int[] mLayoutIds = {R.layout.fragment_grid_category, R.id.fragment_grid_category_gridView,
			R.layout.category_item_general, R.id.category_item_general_imageView,
			R.id.category_item_general_brand, R.id.category_item_general_description,
			R.id.category_item_general_price};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "male" preference defaults to true.
		boolean male = getActivity().getSharedPreferences("co.selberex.v1", Context.MODE_PRIVATE).getBoolean("male", true);
		// productsUrl reads the arguments, so they must be set before onCreate. A subclass's
		// override is the one called here. For male it yields specificMale, then the category's
		// map entry, then filterLimit.
		new FetchItemsTask(productsUrl(male)).execute();

		mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
		mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
			public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail, String url) {
				// A thumbnail that arrives once the fragment is no longer visible is dropped
				// rather than set on a stale view.
				if (isVisible()) {
					imageView.setImageBitmap(thumbnail);
				}
			}
		});
		mThumbnailThread.start();
		mThumbnailThread.getLooper();
	}

	/**
	 * The gender's product list URL narrowed by the category argument.
	 */
	String productsUrl(boolean male) {
		String category = getArguments().getString("co.selberex.v1.discover.category_name");
		if (male) {
			return BrandUtil.specificMale + BrandUtil.maleCategoriesMap.get(category) + BrandUtil.filterLimit;
		}
		return BrandUtil.specificFemale + BrandUtil.femaleCategoriesMap.get(category) + BrandUtil.filterLimit;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(mLayoutIds[0], parent, false);
		mGridView = (GridView) v.findViewById(mLayoutIds[1]);
		setupAdapter();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// This grid is a child of DiscoverTabsFragment, whose parent is the Items container.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				BrandDetailsFragment fragment = new BrandDetailsFragment();
				Bundle bundle = new Bundle();
				// The position indexes mItems, the same list the current adapter was built from,
				// so the tapped cell and the parcelled product match.
				bundle.putParcelable(BrandDetailsFragment.EXTRA_ITEM_ID, mItems.get(position));
				fragment.setArguments(bundle);
				((BaseContainerFragment) getParentFragment().getParentFragment()).addFragment(fragment);
			}
		});
		return v;
	}

	private class FetchItemsTask extends AsyncTask<Void, Void, ArrayList<GalleryItem>> {

		String url;

		private FetchItemsTask(String url) {
			this.url = url;
		}

		@Override
		protected ArrayList<GalleryItem> doInBackground(Void... params) {
			// No answer at all (getUrl of null bytes) yields null, and setupAdapter clears the grid.
			try {
				return new LoadBrandItems().downloadItems(url);
			} catch (RuntimeException rte) {
				rte.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<GalleryItem> items) {
			// A later result replaces the earlier list. A null result makes setupAdapter remove
			// the adapter.
			mItems = items;
			setupAdapter();
		}
	}

	void setupAdapter() {
		// The task can finish before onCreateView has made the grid, or after the fragment has
		// left its activity. The call is then skipped and done again from onCreateView.
		if (getActivity() == null || mGridView == null)
			return;

		if (mItems != null) {
			mGridView.setAdapter(new ItemAdapter(mItems));
		} else {
			mGridView.setAdapter(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The downloader is quit here, in onDestroy, since onCreate started it.
		mThumbnailThread.quit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Requests for cells whose views are gone are dropped. The downloader itself stays alive
		// for the view made next.
		mThumbnailThread.clearQueue();
	}

	private class ItemAdapter extends ArrayAdapter<GalleryItem> {
		public ItemAdapter(ArrayList<GalleryItem> items) {
			super(getActivity(), 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(mLayoutIds[2], parent, false);
			}
			GalleryItem item = getItem(position);
			ImageView imageView = (ImageView) convertView.findViewById(mLayoutIds[3]);
			// A recycled cell still shows the previous product's picture, so it is blanked until
			// the new thumbnail arrives.
			imageView.setImageBitmap(null);
			mThumbnailThread.queueThumbnail(imageView, item.getUrl());
			((TextView) convertView.findViewById(mLayoutIds[4])).setText(item.getBrand());
			((TextView) convertView.findViewById(mLayoutIds[5])).setText(item.getTitle());
			((TextView) convertView.findViewById(mLayoutIds[6])).setText(item.getPrice());
			return convertView;
		}
	}
}
