/*
 * Lets the user rename an existing outfit photo, found in the shared Profile by the UUID under
 * EXTRA_PHOTO_ID. The title box starts with the photo's title, and edits go into mCurrentString.
 * Only the Save button copies that text into the photo, saves the profile and returns to
 * MainActivity. The image is decoded once the view has been laid out, and the options menu can
 * share the image file.
 */
package co.selberex.v1.outfits;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import co.selberex.v1.R;
import co.selberex.v1.core.AuxiliaryMethods;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.io.File;
import java.util.UUID;

@SuppressLint("ValidFragment") public class EditOutfitDetailsFragment extends Fragment {
	
	/**
	 * Same key string as NewOutfitDetailsFragment.EXTRA_PHOTO_ID. OutfitDetailsFragment stores the
	 * photo's UUID under this key when it opens the editor.
	 */
	public final static String EXTRA_PHOTO_ID = "co.selberex.v1.closet.photo_id";
	
	private Typeface font1;
	private Typeface font2;
	private ImageView mPicture;
	private Photo mPhoto;
	private EditText mTitle;
	private Button mSave;
	private Profile mProfile;
	/**
	 * Holds the unsaved title text. Pausing saves the profile but does not apply this value, so
	 * edits reach the photo only through Save.
	 */
	private String mCurrentString;
	private UUID id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mProfile = Profile.get(getActivity());
		font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		Bundle args = this.getArguments();
		// Without arguments or without this key, id stays null, and that null is what gets looked
		// up.
		if (args != null && args.containsKey(EXTRA_PHOTO_ID)) {
			id = (UUID) args.getSerializable(EXTRA_PHOTO_ID);
		}
		// onCreateView calls mPhoto.getTitle() directly, so the id must match a photo in the
		// outfits.
		mPhoto = mProfile.getPhotoInOutfits(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_details_outfit_edit, parent, false);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the background hides the soft keyboard of the focused view. Returning
				// false leaves the touch unconsumed.
				InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				View focus = getActivity().getCurrentFocus();
				if (focus != null) {
		        	inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
		        return false;
			}
		});
		mTitle = (EditText)v.findViewById(R.id.fragment_details_outfit_edit_title);
		mTitle.setTypeface(font2);
		mCurrentString = mPhoto.getTitle();
		mTitle.setText(mCurrentString);
		mTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Copies every keystroke, so Save gets the current text without reading the
				// EditText.
				mCurrentString = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		mPicture = (ImageView)v.findViewById(R.id.fragment_details_outfit_edit_image);
		mPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @SuppressLint("NewApi") @Override
	        public void onGlobalLayout() {
	        	// Width and height are 0 before layout, which is why decoding waits for this
	        	// callback. A view laid out at 720 by 960 passes exactly those sizes to setPic2.
	        	int width = mPicture.getWidth();
	    		int height = mPicture.getHeight();
	    		Bitmap bitmap = AuxiliaryMethods.setPic2(mPhoto.getPath().getAbsolutePath(), width, height);
	    		mPicture.setImageBitmap(bitmap);
	    		// Removing the listener limits the decode to the first layout. API 16 renamed the
	    		// removal method, hence the version branch.
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            	mPicture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	    		} else {
	                mPicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	    		}
	         }
	    });
		mSave = (Button)v.findViewById(R.id.fragment_details_outfit_edit_save);
		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assigns the buffered text even if it is unchanged, then saves before navigating.
				mPhoto.setTitle(mCurrentString);
				Profile.get(getActivity()).savePhotos();
				Intent i = new Intent(getActivity(), MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_details_outfit_edit, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.fragment_details_outfit_edit_share:
			Intent share = new Intent(Intent.ACTION_SEND);
	        // Sends the photo's file as a JPEG through a chooser titled with R.string.send_to.
	        share.setType("image/jpeg");
	        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mPhoto.getPath().getAbsolutePath())));
	        startActivity(Intent.createChooser(share, getResources().getText(R.string.send_to)));
	        return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Profile.get(getActivity()).savePhotos();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity().setTitle(R.string.edit);
	}
}
