package co.selberex.v1.clothing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import co.selberex.v1.R;
import co.selberex.v1.camera.TraceActivity;
import co.selberex.v1.closet.ClosetTabsFragment;
import co.selberex.v1.core.AuxiliaryMethods;
import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;
import co.selberex.v1.discover.DiscoverDetailsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Grid of the pieces in one category ("All" included). A piece opens its details on the Closet
 * container; the menu adds a piece from the camera or the gallery through TraceActivity.
 */
public class GalleryFragment extends Fragment {

	private String mCategory;
	private ArrayList<Photo> mPhotos;
	private GridView mGridView;
	private int mCellSize;
	/**
	 * The file a camera or gallery request of this fragment fills. ClosetTabsFragment hands every
	 * result to all its children, so only the fragment that asked (mPhotoFile set) acts on it.
	 */
	private File mPhotoFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mCategory = getArguments().getString("co.selberex.v1.closet.category");
		mPhotos = Profile.get(getActivity()).getCategoryPhotos(mCategory);
		// Three cells a row
		mCellSize = getResources().getDisplayMetrics().widthPixels / 3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_gallery, parent, false);

		mGridView = (GridView) v.findViewById(R.id.fragment_gallery_gridView);
		mGridView.setAdapter(new GalleryAdapter(mPhotos));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Photo p = mPhotos.get(position);
				Fragment fragment;
				Bundle args = new Bundle();
				// Kept shop items show their product details, fetched again by the photo's title.
				if (mCategory.equals("Discover")) {
					fragment = new DiscoverDetailsFragment();
					args.putParcelable(DiscoverDetailsFragment.EXTRA_PHOTO_ID, p);
				} else {
					fragment = new DetailsFragment();
					args.putSerializable(DetailsFragment.EXTRA_PHOTO_ID, p.getId());
				}
				fragment.setArguments(args);
				// The parent is ClosetTabsFragment, whose parent is the Closet container.
				((BaseContainerFragment) getParentFragment().getParentFragment()).addFragment(fragment);
			}
		});
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_gallery, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.fragment_gallery_camera:
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Only proceeds if some app can handle the capture, as MainActivity.callCamera does.
			if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				mPhotoFile = createImageFile();
				if (mPhotoFile != null) {
					// The camera app writes the full image into this file.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
					// Started through the parent, whose onActivityResult forwards the result here.
					getParentFragment().startActivityForResult(takePictureIntent,
							ClosetTabsFragment.REQUEST_PHOTO);
				}
			}
			return true;
		case R.id.fragment_gallery_gallery:
			mPhotoFile = createImageFile();
			if (mPhotoFile != null) {
				Intent pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				getParentFragment().startActivityForResult(pickIntent, ClosetTabsFragment.SELECT_PHOTO);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mPhotoFile == null || (requestCode != ClosetTabsFragment.REQUEST_PHOTO
				&& requestCode != ClosetTabsFragment.SELECT_PHOTO)) {
			return;
		}
		File file = mPhotoFile;
		mPhotoFile = null;
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// The camera has written the file; a picked picture is copied into it.
		if (requestCode == ClosetTabsFragment.SELECT_PHOTO) {
			try {
				InputStream input = getActivity().getContentResolver().openInputStream(data.getData());
				OutputStream output = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[2048];
					int bytesRead;
					while ((bytesRead = input.read(buffer)) != -1) {
						output.write(buffer, 0, bytesRead);
					}
				} finally {
					output.close();
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		Photo p = new Photo();
		p.setPath(file);
		// "All" is no category; the new-piece screen asks for one.
		if (!mCategory.equals("All")) {
			p.setCategoryVal(mCategory);
		}
		Intent i = new Intent(getActivity(), TraceActivity.class);
		i.putExtra(TraceActivity.EXTRA_PHOTO_ID, p);
		startActivity(i);
	}

	/**
	 * A new, empty .jpg in the public Pictures/DAER folder, or null when it cannot be made.
	 */
	private File createImageFile() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "DAER");
		try {
			if (!(storageDir.mkdirs() || storageDir.isDirectory())) {
				throw new IOException();
			}
			return File.createTempFile(imageFileName, ".jpg", storageDir);
		} catch (IOException e) {
			return null;
		}
	}

	private class GalleryAdapter extends ArrayAdapter<Photo> {
		public GalleryAdapter(ArrayList<Photo> photos) {
			super(getActivity(), 0, photos);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.gallery_item_general, parent, false);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.gallery_item_general_imageView);
			imageView.setImageBitmap(AuxiliaryMethods.setPic2(
					getItem(position).getPath().getAbsolutePath(), mCellSize, mCellSize));
			return convertView;
		}
	}
}
