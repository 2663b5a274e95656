/*
 * Asks the user to confirm deleting one outfit photo, found in the shared Profile by the UUID
 * stored in its arguments under OutfitDetailsFragment.EXTRA_PHOTO_ID. Confirming deletes the photo
 * and returns to MainActivity, and cancelling only dismisses. Each dismissal sends an empty
 * message to the handler it was given, so the opener can refresh, and each pause saves the
 * profile's photos.
 */
package co.selberex.v1.outfits;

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

@SuppressLint("ValidFragment") public class DeleteOutfitDialogFragment extends DialogFragment {
	
	private TextView mText;
	private Button mCancel;
	private Button mOk;
	private Photo mPhoto;
	private Profile mProfile;
	/**
	 * Gets message 0 on every dismissal. After the system recreates the fragment through the
	 * no-argument constructor, this is a bare Handler, and its default handleMessage does nothing.
	 */
	Handler mHandler;
	
	public DeleteOutfitDialogFragment(Handler handler) {
		mHandler = handler;
	}
	
	/*
	 * Default constructor, used when Android recreates the fragment.
	 */
	public DeleteOutfitDialogFragment() {
		mHandler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mProfile = Profile.get(getActivity());
		UUID id = (UUID) getArguments().getSerializable(OutfitDetailsFragment.EXTRA_PHOTO_ID);
		mPhoto = mProfile.getPhotoInOutfits(id);
		Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		View view = inflater.inflate(R.layout.fragment_dialog_outfit_delete, container);
		mText = (TextView)view.findViewById(R.id.fragment_dialog_outfit_delete_text);
		mText.setTypeface(font1);
		mCancel = (Button)view.findViewById(R.id.fragment_dialog_outfit_delete_cancel);
		mCancel.setTypeface(font1);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		mOk = (Button)view.findViewById(R.id.fragment_dialog_outfit_delete_ok);
		mOk.setTypeface(font1);
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null mPhoto skips the deletion, but MainActivity is still started.
				if (mPhoto != null) {
					mProfile.deletePhotoInOutfits(mPhoto.getId());
				}
				Intent i = new Intent(getActivity(), MainActivity.class);
				// CLEAR_TOP reuses a MainActivity already in the task and finishes the activities
				// above it, so no new main screen is stacked.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature must be requested before content is set, and the view from
		// onCreateView is attached only after this dialog is returned.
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
		Profile.get(getActivity()).savePhotos();
	}
	
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			// With a retained instance, clearing the dismiss message stops view teardown during a
			// configuration change from calling onDismiss and so firing mHandler.
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
}
