/*
 * Shows the product details for one saved photo. onCreate takes the Photo from the arguments, and
 * onCreateView binds the views, loads the photo's image file once the ImageView has a size, and
 * starts FetchItemTask. That task's result fills the text views and sets buyUrl. The store button
 * hands buyUrl to a BrandWebFragment shown in the parent container, and the delete button opens a
 * DeleteDiscoverFragment with the photo's id.
 */
package co.selberex.v1.discover;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.auxiliary.MyTagHandler;
import co.selberex.v1.core.AuxiliaryMethods;
import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.GalleryItem;
import co.selberex.v1.core.Photo;

public class DiscoverDetailsFragment extends Fragment {
	private TextView mTitle;
	private TextView mBrand;
	private ImageButton mInfo;
	private TextView mRetailer;
	private TextView mPrice;
	private Button mStore;
	private ImageButton mDelete;
	private ImageView mPicture;
	private TextView mDescription;
	private Photo mPhoto = null;
	/**
	 * Set only by FetchItemTask when the lookup returns an item. A store click before that, or
	 * after a null lookup, passes null to the web page.
	 */
	private String buyUrl = null;

	/**
	 * Argument key for the Photo parcelable. The delete handler reuses the same string, but stores
	 * the photo's id as a Serializable instead of the whole Photo.
	 */
	public static final String EXTRA_PHOTO_ID = "co.selberex.v1.discover.photo_id";

	private Typeface font1;
	private Typeface font2;
	private Typeface font3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		font1 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		font2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Thin.ttf");
		font3 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");

		// Callers must put a Photo under EXTRA_PHOTO_ID. mPhoto is used in the detail lookup, the
		// layout listener and the delete handler.
		Bundle args = getArguments();
		if (args != null && args.containsKey(EXTRA_PHOTO_ID)) {
			mPhoto = (Photo) args.getParcelable(EXTRA_PHOTO_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_details_discover, parent,
				false);

		mBrand = (TextView) v
				.findViewById(R.id.fragment_details_discover_brand);
		mBrand.setTypeface(font1);
		mRetailer = (TextView) v
				.findViewById(R.id.fragment_details_discover_retailer);
		mTitle = (TextView) v.findViewById(R.id.fragment_details_discover_title);
		mTitle.setTypeface(font1);
		mPrice = (TextView) v.findViewById(R.id.fragment_details_discover_price);
		mPrice.setTypeface(font3);
		mDescription = (TextView) v
				.findViewById(R.id.fragment_details_discover_description);
		mPicture = (ImageView) v.findViewById(R.id.fragment_details_discover_image);
		// Load the bitmap once the view has been measured, then stop listening
		mPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @SuppressLint("NewApi")
				@Override
	            public void onGlobalLayout() {
	            	// The size is read inside the listener because a view reports zero width and
	            	// height before its first layout pass. The measured size and the file path are
	            	// then handed to setPic2.
	            	int width = mPicture.getWidth();
	            	int height = mPicture.getHeight();
		            Bitmap b = AuxiliaryMethods.setPic2(mPhoto.getPath().getAbsolutePath(), width, height);
		    		mPicture.setImageBitmap(b);
		            // A global layout listener fires on every layout pass, so it is removed after
		            // the first load to keep the file from being decoded again.
		            // removeGlobalOnLayoutListener is the older name of the same call for API
		            // levels below 16.
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		                mPicture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            } else {
		            	mPicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            }
	            }
	        });
		mStore = (Button) v.findViewById(R.id.fragment_details_discover_store);
		mStore.setTypeface(font3);
		mStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The parent fragment must be a BaseContainerFragment, or the cast below throws
				// ClassCastException.
				BrandWebFragment fragment = new BrandWebFragment();
				Bundle bundle = new Bundle();
				bundle.putString("co.selberex.v1.discover.item_url", buyUrl);
				fragment.setArguments(bundle);
				((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
			}
		});
		mDelete = (ImageButton) v.findViewById(R.id.fragment_details_discover_delete);
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DialogDismiss's handleMessage only calls Handler's own method, so messages sent
				// by the dialog trigger nothing in this fragment.
				final DeleteDiscoverFragment dialog = new DeleteDiscoverFragment(new DialogDismiss());
				Bundle args = new Bundle();
				args.putSerializable("co.selberex.v1.discover.photo_id", mPhoto.getId());
				dialog.setArguments(args);
				dialog.show(getFragmentManager(), "Dialog");
			}
		});
		// The detail lookup is keyed by the photo's title, not its id. It runs for each new view,
		// also when Back comes here from the store page.
		new FetchItemTask(mPhoto.getTitle()).execute();
		return v;
	}

	/**
	 * Runs the detail lookup off the main thread. A null result leaves every view unchanged and
	 * buyUrl as it was.
	 */
	private class FetchItemTask extends AsyncTask<Void,Void,GalleryItem> {
		/**
		 * Holds the string given to the constructor. getItemDetails uses it as the lookup key on
		 * the worker thread.
		 */
		String id;
		
		public FetchItemTask(String productId){
			id = productId;
		}
		
		@Override
		protected GalleryItem doInBackground(Void... params) {
			return new LoadBrandItems().getItemDetails(id);
		}
		
		@Override
		protected void onPostExecute(GalleryItem item) {
			if (item != null){
				mTitle.setText(item.getTitle());
				try {
	                // This first tries parsing with MyTagHandler. If that throws
	                // NullPointerException, the same description is parsed again with plain
	                // Html.fromHtml and no tag handler.
	                mDescription.setText(Html.fromHtml(item.getDescription(), null, new MyTagHandler()));
	            } catch (NullPointerException e) {
	                mDescription.setText(Html.fromHtml(item.getDescription()));
	            }
				mBrand.setText(item.getBrand());
				mRetailer.setText(item.getRetailer());
				mPrice.setText(item.getPrice());
				buyUrl  = item.getBuyUrl();
			}
		}
	}
	
	/**
	 * Handler passed to DeleteDiscoverFragment. It adds nothing to Handler's default handling.
	 */
	private class DialogDismiss extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

}
