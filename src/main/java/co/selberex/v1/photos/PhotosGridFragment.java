/*
 * Shows one photo category as a grid of thumbnails and opens a pager when a thumbnail is tapped.
 * onCreate reads the category argument and the "male" preference, and starts FetchCategoryTask to
 * download the items off the main thread. It also starts a ThumbnailDownloader whose results come
 * back through a main-thread Handler. setupAdapter is called both from onCreateView and after the
 * download, and it fills the grid only once both the view and the items exist. Thumbnails are
 * looked up by URL in an in-memory LruCache before being queued for download. A save task can copy
 * a shown bitmap to external storage and add it to the Profile's favorites.
 */
package co.selberex.v1.photos;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import co.selberex.v1.R;
import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.GalleryItem;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;
import co.selberex.v1.core.ThumbnailDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotosGridFragment extends Fragment {

	private ArrayList<GalleryItem> mItems;
	private GridView mGridView;
	private ThumbnailDownloader<ImageView> mThumbnailThread;
	private LruCache<String, Bitmap> mMemoryCache;
	private ArrayList<String> categories;
	private String mCurrentPhotoPath;
	/**
	 * True when the saved "male" preference (default true) selects PhotosUtil.malePhotos.
	 * FetchCategoryTask reads it.
	 */
	boolean male;
	private File photoFile;
	private SharedPreferences prefs = null;
	private int width = 0;
	public final static String CATEGORY_NAME = "co.selberex.v1.photos.category_name";
	private String mCategoryName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(CATEGORY_NAME))
				mCategoryName = args.getString(CATEGORY_NAME);
		}
		// The cache budget is one eighth of the maximum heap, counted in kilobytes to match
		// sizeOf. For example, a 256 MB heap gives 262144 KB and a 32768 KB cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		prefs = getActivity().getSharedPreferences(
				"co.selberex.v1", android.content.Context.MODE_PRIVATE);
		if (prefs
				.getBoolean("male", true)) {
			categories = new ArrayList<String>(
					PhotosUtil.malePhotos.keySet());
			male = true;
		} else {
			categories = new ArrayList<String>(
					PhotosUtil.femalePhotos.keySet());
			male = false;
		}
		 DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		 width = displayMetrics.widthPixels;
		 // The task starts before the view exists, so onPostExecute may run before or after
		 // onCreateView. That is why both of them call setupAdapter.
		 new FetchCategoryTask(mCategoryName, width).execute();

		mThumbnailThread = new ThumbnailDownloader<ImageView>(
				new Handler());
		mThumbnailThread
				.setListener(new ThumbnailDownloader.Listener<ImageView>() {
					public void onThumbnailDownloaded(ImageView imageView,
							Bitmap thumbnail, String token) {
						// Results that arrive while the fragment is not visible are neither cached
						// nor shown.
						if (isVisible()) {
							addBitmapToMemoryCache(token, thumbnail);
							imageView.setImageBitmap(thumbnail);
						}
					}

				});
		mThumbnailThread.start();
		mThumbnailThread.getLooper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_grid_photos,
				parent, false);
		mGridView = (GridView) v.findViewById(R.id.fragment_grid_photos_gridView);
		// Fills the grid at once if the download has already finished.
		setupAdapter();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The pager receives the tapped item and the whole list as parcelables. The new
				// fragment is added through the grandparent, which must be a
				// BaseContainerFragment, so this grid has to stay nested two levels below it.
				GalleryItem i = mItems.get(position);
				PhotosViewPagerFragment vp = new PhotosViewPagerFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("co.selberex.v1.photos.id", i);
				bundle.putParcelableArrayList("co.selberex.v1.photos.parcelable", mItems);
				vp.setArguments(bundle);
				((BaseContainerFragment) PhotosGridFragment.this.
						getParentFragment().getParentFragment()).addFragment(vp);
			}
		});
		return v;
	}

	private class FetchCategoryTask extends
			AsyncTask<Void, Void, ArrayList<GalleryItem>> {

		String category;
		int w;

		private FetchCategoryTask(String cat, int w) {
			category = cat;
			this.w = w;
		}

		@Override
		protected ArrayList<GalleryItem> doInBackground(Void... params) {
			ArrayList<GalleryItem> temp;
			try {
				// downloadPhotosCategory catches its own IO and JSON errors. A RuntimeException,
				// such as the one an unknown category causes, is caught here and becomes a null
				// list, which setupAdapter shows as an empty grid.
				temp = new LoadPhotos().downloadPhotosCategory(category, male,
						width);
			} catch (RuntimeException rte) {
				rte.printStackTrace();
				temp = null;
			}
			return temp;
		}

		@Override
		protected void onPostExecute(ArrayList<GalleryItem> items) {
			mItems = items;
			setupAdapter();
		}
	}

	void setupAdapter() {
		// Returns early when the fragment is detached or its view is not created yet; the other
		// call site fills the grid later.
		if (getActivity() == null || mGridView == null)
			return;

		if (mItems != null) {
			mGridView.setAdapter(new PhotosGridAdapter(mItems));
		} else {
			mGridView.setAdapter(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// quit stops the downloader thread for good. In contrast, onDestroyView only clears
		// pending requests for ImageViews that no longer exist and keeps the thread for a new
		// view.
		mThumbnailThread.quit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mThumbnailThread.clearQueue();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the Profile's photos whenever the fragment leaves the foreground.
		Profile.get(getActivity()).savePhotos();
	}

	private class PhotosGridAdapter extends ArrayAdapter<GalleryItem> {
		public PhotosGridAdapter(ArrayList<GalleryItem> items) {
			super(getActivity(), 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.photos_item_general, parent, false);
			}

			convertView.invalidate();
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.photos_item_general_imageView);
			GalleryItem item = getItem(position);
			// Clears a recycled row's old image so it does not show the wrong photo until the new
			// bitmap arrives.
			imageView.setImageBitmap(null);
			loadBitmap(imageView, item.getUrl());
			return convertView;
		}
	}
	
	/**
	 * Requires the grid to already hold a PhotosGridAdapter.
	 */
	public void update() {
		((PhotosGridAdapter) mGridView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Copies the bitmap currently shown in an ImageView to a new file. If the item's id is not yet
	 * a favorite, it also adds that file to the Profile's favorites under the "Discover" category.
	 * The ImageView must hold a BitmapDrawable.
	 */
	private class SavePhotosGridImageTask extends AsyncTask<Void, Void, Void> {

		ImageView view;
		GalleryItem item;

		public SavePhotosGridImageTask(ImageView v, GalleryItem i) {
			view = v;
			item = i;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// photoFile is a fragment field. It is reset first so that a failed createImageFile
			// leaves it null and no Photo is added.
			photoFile = null;
			Bitmap bitmap = null;

			try {
				bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
				photoFile = createImageFile();

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(photoFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e1) {
			}
			if (photoFile != null) {
				Photo p = new Photo();
				p.setCategoryVal("Discover");
				p.setPath(photoFile);
				p.setTitle(item.getId());
				if (p != null) {
					if (!Profile.get(getActivity()).inFavorites(item.getId())) {
						Profile.get(getActivity()).addPhotoInFavorites(p);
					}
				}
			}
			return null;
		}
	}

	/**
	 * Creates a new empty file in the DAER folder of the public Pictures directory, named
	 * JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg. createTempFile inserts the digits, so two calls within
	 * the same second still get different files. The path is also recorded in mCurrentPhotoPath
	 * with a file: prefix.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"DAER");
		if (storageDir != null) {
			// mkdirs returns false when the folder already exists, so the exception is thrown only
			// when no directory ends up at that path.
			if (!storageDir.mkdirs()) {
				if (!storageDir.isDirectory()) {
					throw new IOException();
				}
			}
		}

		File image = File.createTempFile(imageFileName, /*
														 * prefix
														 */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		mCurrentPhotoPath = "file:" + image.getAbsolutePath();
		return image;
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored for a key and ignores null keys and bitmaps.
        if (getBitmapFromMemCache(key) == null && key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
    
    /**
     * On a cache miss, the downloader fetches the url for this ImageView, and the listener later
     * caches the bitmap under the token it reports.
     */
    public void loadBitmap(ImageView imageView, String url) {
        final Bitmap bitmap = getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
        	mThumbnailThread.queueThumbnail(imageView, url);
        }
    }

}
