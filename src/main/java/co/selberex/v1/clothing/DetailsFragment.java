/*
 * Shows one photo's title, category and image, found in the Profile's full list by the UUID in the
 * arguments. It also offers share, edit and delete buttons. Edit pushes an EditDetailsFragment
 * through the parent BaseContainerFragment, so this fragment must be hosted as that parent's
 * child. Delete opens a DeleteDialogFragment with a DialogDismiss handler, which refreshes the
 * title when the dialog closes. The image is decoded only after layout has given the ImageView its
 * size.
 */
package co.selberex.v1.clothing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.core.AuxiliaryMethods;
import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.io.File;
import java.util.UUID;

public class DetailsFragment extends Fragment {

	private Typeface font1;
	private Typeface font2;
	
	private Profile mProfile;
	private Photo mPhoto;

	private TextView mHeadingTitle;
	private TextView mHeadingCategory;
	private TextView mCategory;
	private TextView mTitle;
	
	private ImageView mPicture;
	
	private ImageButton mShare;
	private ImageButton mEdit;
	private ImageButton mDelete;
	
	public static final String EXTRA_PHOTO_ID =
			"co.selberex.v1.clothing.photo_id";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

    	mProfile = Profile.get(getActivity());
		
		font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

    	// Stays null when the arguments lack the key; onCreateView reads mPhoto directly, so a
    	// photo must be found for this id.
    	UUID id = null;
		Bundle args = getArguments();
		
		if(args != null && args.containsKey(EXTRA_PHOTO_ID)){
			id = (UUID)args.getSerializable(EXTRA_PHOTO_ID);
		}
		mPhoto = mProfile.getPhotoInAll(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		
		View v = inflater.inflate(R.layout.fragment_details, parent, false);
		
		mHeadingTitle = (TextView)v.findViewById(R.id.fragment_details_heading_title);
		mHeadingTitle.setTypeface(font1);
		
		mHeadingCategory = (TextView)v.findViewById(R.id.fragment_details_heading_category);
		mHeadingCategory.setTypeface(font1);
		
		mTitle = (TextView)v.findViewById(R.id.fragment_details_title);
		mTitle.setTypeface(font2);
		mTitle.setText(mPhoto.getTitle());
		
		mCategory = (TextView)v.findViewById(R.id.fragment_details_category);
		mCategory.setTypeface(font2);
		mCategory.setText(mPhoto.getCategoryVal());
		
		mPicture = (ImageView)v.findViewById(R.id.fragment_details_image);
		// Load the bitmap once the view has been measured, then stop listening
		mPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @SuppressLint("NewApi")
			@Override 
		    public void onGlobalLayout() {
			    // Before the first layout pass, width and height are 0; reading them here gives
			    // the measured size, which setPic2 receives as the target size for the decoded
			    // bitmap.
			    int width = mPicture.getWidth();
			    int height = mPicture.getHeight();
			    
			    Bitmap b = AuxiliaryMethods.setPic2(mPhoto.getPath().getAbsolutePath(),width,height);
				mPicture.setImageBitmap(b);
	
		        // removeOnGlobalLayoutListener exists from API 16 on, and older releases use the
		        // deprecated removeGlobalOnLayoutListener. Removing the listener stops the bitmap
		        // from being decoded again on every later layout pass.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		            mPicture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        } else{
		            mPicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        }
		    }
		});
		
		mShare = (ImageButton)v.findViewById(R.id.fragment_details_share);
		mShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				// Attaches the photo file as a file URI stream; the chooser lets the user pick the
				// receiving app.
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mPhoto.getPath().getAbsolutePath())));
				startActivity(Intent.createChooser(share, getResources().getText(R.string.send_to)));

			}
		});
		
		mEdit = (ImageButton)v.findViewById(R.id.fragment_details_edit);
		mEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				EditDetailsFragment fragment = new EditDetailsFragment();
				
				Bundle bundle = new Bundle();
				bundle.putSerializable(EditDetailsFragment.EXTRA_PHOTO_ID, mPhoto.getId());
				fragment.setArguments(bundle);
				
				// Throws ClassCastException if this fragment is not nested in a
				// BaseContainerFragment.
				BaseContainerFragment parentFragment = (BaseContainerFragment) getParentFragment();
				parentFragment.addFragment(fragment);
			}
		});
		
		mDelete = (ImageButton)v.findViewById(R.id.fragment_details_delete);
		mDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// The handler is created inside onClick on the main thread, so its messages are
				// handled on the UI thread.
				DeleteDialogFragment dialog = new DeleteDialogFragment(new DialogDismiss());
				Bundle args = new Bundle();
				// Uses this class's key, the same key DeleteDialogFragment reads the id from.
				args.putSerializable(EXTRA_PHOTO_ID, mPhoto.getId());
				dialog.setArguments(args);
				
				dialog.show(getFragmentManager(), "Dialog");
			}
		});
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
    	Profile.get(getActivity()).savePhotos();
	}
	
	/**
	 * Runs when DeleteDialogFragment sends message 0 from onDismiss, whether the user cancelled or
	 * confirmed.
	 */
	private class DialogDismiss extends Handler{
		@Override
		public void handleMessage(Message m){
			super.handleMessage(m);
			
			// Only the title is refreshed; the category text and the image keep the values set in
			// onCreateView.
			mTitle.setText(mPhoto.getTitle());
		}
	}
}
