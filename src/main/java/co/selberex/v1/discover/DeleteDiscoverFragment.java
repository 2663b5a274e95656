package co.selberex.v1.discover;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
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
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.util.UUID;

/**
 * Confirmation dialog that removes one kept shop item from the "Discover" category, with its
 * file, and reports every dismissal to a Handler.
 */
@SuppressLint("ValidFragment")
public class DeleteDiscoverFragment extends DialogFragment {

	private TextView mText;
	private Button mCancel;
	private Button mOk;

	private Photo mPhoto;
	private Profile mProfile;

	Handler mHandler;

	/**
	 * The given handler receives message 0 on every dismissal.
	 */
	public DeleteDiscoverFragment(Handler h) {
		mHandler = h;
	}

	/**
	 * Used when the framework recreates the fragment.
	 */
	public DeleteDiscoverFragment() {
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mProfile = Profile.get(getActivity());
		UUID id = (UUID) getArguments().getSerializable(DiscoverDetailsFragment.EXTRA_PHOTO_ID);
		mPhoto = mProfile.getPhotoInCategory(id, "Discover");

		Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");

		View view = inflater.inflate(R.layout.fragment_dialog_delete, container);

		mText = (TextView) view.findViewById(R.id.fragment_dialog_delete_text);
		mText.setTypeface(font1);

		mCancel = (Button) view.findViewById(R.id.fragment_dialog_delete_cancel);
		mCancel.setTypeface(font1);
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		mOk = (Button) view.findViewById(R.id.fragment_dialog_delete_ok);
		mOk.setTypeface(font1);
		mOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mProfile.deletePhotoInCategory(mPhoto.getId(), "Discover");
				mPhoto.getPath().delete();

				getDialog().dismiss();

				// Leaves the details screen of the item that no longer exists.
				getActivity().onBackPressed();
			}
		});

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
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

	// Keeps a retained dialog from being dismissed when its view is destroyed
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
}
