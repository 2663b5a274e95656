/*
 * Shows one saved outfit photo, found in the shared Profile by the UUID in its arguments, with its
 * title and a picture decoded after layout. Share sends the image file, edit pushes an
 * EditOutfitDetailsFragment onto the enclosing BaseContainerFragment, and delete opens
 * DeleteOutfitDialogFragment. On dismissal that dialog messages a DialogDismiss handler, which
 * reloads the title from mPhoto. Pausing saves the profile's photos.
 */
package co.selberex.v1.outfits;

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

public class OutfitDetailsFragment extends Fragment {
	
	/**
	 * Differs from the key used by the edit and new screens. DeleteOutfitDialogFragment reads its
	 * UUID under this key.
	 */
	public final static String EXTRA_PHOTO_ID = "co.selberex.v1.outfits.photo_id";
	
	private Typeface font1;
	private Typeface font2;
	private ImageView mPicture;
	private Photo mPhoto;
	private TextView mHeadingTitle;
	private TextView mTitle;
	private ImageButton mShare;
	private ImageButton mEdit;
	private ImageButton mDelete;
	private Profile mProfile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mProfile = Profile.get(getActivity());
		font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		UUID id = null;
		Bundle args = this.getArguments();
		// id stays null when the arguments or the key are missing. onCreateView calls
		// mPhoto.getTitle(), so the lookup must yield a photo.
		if (args != null && args.containsKey(EXTRA_PHOTO_ID)) {
			id = (UUID) args.getSerializable(EXTRA_PHOTO_ID);
		}
		mPhoto = mProfile.getPhotoInOutfits(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_details_outfit, parent, false);
		mHeadingTitle = (TextView)v.findViewById(R.id.fragment_details_outfit_heading_title);
		mHeadingTitle.setTypeface(font1);
		mTitle = (TextView)v.findViewById(R.id.fragment_details_outfit_title);
		mTitle.setTypeface(font2);
		mTitle.setText(mPhoto.getTitle());
		mPicture = (ImageView)v.findViewById(R.id.fragment_details_outfit_image);
		mPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @SuppressLint("NewApi") @Override
	        public void onGlobalLayout() {
	        	// The size is 0 by 0 before layout, which is why decoding waits here. The listener
	        	// removes itself, so the bitmap is built once.
	        	int width = mPicture.getWidth();
	    		int height = mPicture.getHeight();
	    		Bitmap bitmap = AuxiliaryMethods.setPic2(mPhoto.getPath().getAbsolutePath(), width, height);
	    		mPicture.setImageBitmap(bitmap);
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            	mPicture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	    		} else {
	                mPicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	    		}
	         }
	    });
		mShare = (ImageButton)v.findViewById(R.id.fragment_details_outfit_share);
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
		        share.setType("image/jpeg");
		        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mPhoto.getPath().getAbsolutePath())));
		        startActivity(Intent.createChooser(share, getResources().getText(R.string.send_to)));
			}
		});
		mEdit = (ImageButton)v.findViewById(R.id.fragment_details_outfit_edit);
		mEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditOutfitDetailsFragment fragment = new EditOutfitDetailsFragment();
			    Bundle bundle = new Bundle();
			    // The editor gets only the UUID, under its own EXTRA_PHOTO_ID, and looks the photo
			    // up in the Profile itself.
			    bundle.putSerializable(EditOutfitDetailsFragment.EXTRA_PHOTO_ID, mPhoto.getId());
			    // The following cast requires this fragment to be a child of a
			    // BaseContainerFragment.
			    fragment.setArguments(bundle);
			    ((BaseContainerFragment) getParentFragment()).addFragment(fragment);
			}
		});
		mDelete = (ImageButton)v.findViewById(R.id.fragment_details_outfit_delete);
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler is built on the main thread in this click, so its messages are
				// handled there and can update mTitle.
				DeleteOutfitDialogFragment dialog = new DeleteOutfitDialogFragment(new DialogDismiss());
				Bundle args = new Bundle();
				// The UUID goes under this class's key, which is the key the dialog reads back.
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
	
	private class DialogDismiss extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs after each dismissal of the delete dialog and redisplays the title of the photo
			// this fragment holds.
			mTitle.setText(mPhoto.getTitle());
		}
	}
}
