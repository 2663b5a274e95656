/*
 * Pages through a list of gallery items full screen, one image per page, starting at the item that
 * was tapped. The list and the tapped item both come from the fragment arguments. A
 * ThumbnailDownloader thread is started in onCreate and quit in onDestroy. It fetches each page's
 * full-size URL as the adapter builds that page, and its listener puts the bitmap into that page's
 * ImageView. onDestroyView clears its queue when the page views go away.
 */
package co.selberex.v1.photos;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.selberex.v1.R;
import co.selberex.v1.core.GalleryItem;
import co.selberex.v1.core.ThumbnailDownloader;

import java.util.ArrayList;

/**
 * Full-size photos of a grid, one page each, opened at the tapped photo. Pictures come through a
 * ThumbnailDownloader as the pages are made.
 */
public class PhotosViewPagerFragment extends Fragment {

	private ArrayList<GalleryItem> mItems;
	private ViewPager mViewPager;
	private ThumbnailDownloader<ImageView> mThumbnailThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItems = getArguments().getParcelableArrayList("co.selberex.v1.photos.parcelable");

		// new Handler() binds to the looper of the thread that runs onCreate, which is the main
		// thread.
		mThumbnailThread = new ThumbnailDownloader<ImageView>(new Handler());
		mThumbnailThread
				.setListener(new ThumbnailDownloader.Listener<ImageView>() {
					public void onThumbnailDownloaded(ImageView imageView,
							Bitmap thumbnail, String url) {
						imageView.setImageBitmap(thumbnail);
					}
				});
		mThumbnailThread.start();
		mThumbnailThread.getLooper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pager_view_photos, parent, false);
		mViewPager = (ViewPager) v.findViewById(R.id.fragment_pager_view_photos_pager);
		mViewPager.setAdapter(new PhotosPagerAdapter());
		// The tapped item arrives as a copy, so its page is found by id.
		GalleryItem item = getArguments().getParcelable("co.selberex.v1.photos.id");
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getId().equals(item.getId())) {
				// If no item matches the id, the pager stays on page 0.
				mViewPager.setCurrentItem(i);
				break;
			}
		}
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mThumbnailThread.clearQueue();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mThumbnailThread.quit();
	}

	private class PhotosPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.viewpager_item_photos, container, false);
			ImageView imageView = (ImageView) v.findViewById(R.id.viewpager_item_photos_image);
			// Each page asks for its picture when it is made. The pager may destroy pages and make
			// them again as the user swipes, and each time the URL is queued anew.
			mThumbnailThread.queueThumbnail(imageView, mItems.get(position).getFullUrl());
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
