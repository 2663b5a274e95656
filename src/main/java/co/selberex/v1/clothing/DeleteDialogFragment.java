/*
 * Confirms and performs deletion of one photo, identified by a UUID in the arguments, in a dialog
 * with no title bar. On OK, a photo with a non-empty category value is removed from that
 * category's list and then from the full list in the shared Profile. The dialog then closes and
 * the host activity goes back. Each onDismiss sends empty message 0 to the Handler given at
 * construction, so the caller can refresh its screen. Photos are saved on pause.
 */
package co.selberex.v1.clothing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.util.UUID;

/**
 * Suppresses the lint check against the Handler-taking constructor; when the framework recreates
 * the fragment it calls the no-argument one.
 */
@SuppressLint("ValidFragment")
public class DeleteDialogFragment extends DialogFragment {
	
	private TextView mText;
	private Button mCancel;
	private Button mOk;
	
	private Photo mPhoto;
	private Profile mProfile;
	
	/**
	 * Receives message 0 from onDismiss; the no-argument constructor gives a plain Handler, whose
	 * handleMessage does nothing.
	 */
	Handler mHandler;
	
	protected static final String EXTRA_PHOTO_ID =
			"co.selberex.v1.closet.photo_id";
	
	public DeleteDialogFragment(Handler h){
		mHandler = h;
	}
	
	public DeleteDialogFragment(){
		mHandler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		mProfile = Profile.get(getActivity());
		// Reads the id under DetailsFragment's key, which is the key DetailsFragment uses when it
		// builds this dialog's arguments; with no arguments this line throws NullPointerException.
		UUID id = (UUID)getArguments().getSerializable(DetailsFragment.EXTRA_PHOTO_ID);
		mPhoto = mProfile.getPhotoInAll(id);
		
		Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		
		View view = inflater.inflate(R.layout.fragment_dialog_delete, container);
		
		mText = (TextView)view.findViewById(R.id.fragment_dialog_delete_text);
		mText.setTypeface(font1);
		
		mCancel = (Button)view.findViewById(R.id.fragment_dialog_delete_cancel);
		mCancel.setTypeface(font1);
		mCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				getDialog().dismiss();
			}
		});
		
		mOk = (Button)view.findViewById(R.id.fragment_dialog_delete_ok);
		mOk.setTypeface(font1);
		mOk.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String cat = mPhoto.getCategoryVal();
				// With an empty category value nothing is deleted: the dialog closes and
				// MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which finishes any
				// activities above an existing MainActivity in the task.
				if(!cat.equals("")){
					mProfile.deletePhotoInCategory(mPhoto.getId(), cat);
					mProfile.deletePhotoInAll(mPhoto.getId());
					
					getDialog().dismiss();
					
					// Goes back from the screen that showed the now deleted photo.
					getActivity().onBackPressed();
				}else{
					getDialog().dismiss();
					Intent i = new Intent(getActivity(), MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});
		
		return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // requestFeature must run before the dialog's content is set, so it is called right after
	    // super builds the dialog and before the view from onCreateView is attached.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onPause() {
		super.onPause();
    	// Writes the Profile's photos to storage, so deletions made in this dialog persist.
    	Profile.get(getActivity()).savePhotos();
	}
	
	// Keeps a retained dialog from being dismissed when its view is destroyed
	@Override
	public void onDestroyView() {
	    if (getDialog() != null && getRetainInstance()){
	    	getDialog().setDismissMessage(null);
	    }
	    super.onDestroyView();
	}
}
