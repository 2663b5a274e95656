/*
 * Lets the user give a newly captured Photo a title and a category, shows a preview of its image
 * file, and stores it in the shared Profile. newInstance packs the Photo into the fragment
 * arguments, onCreate unpacks it into mPhoto, and onCreateView wires listeners that write the
 * title and the chosen category straight into that same object. The Save button accepts the photo
 * only once it has a category value: it adds the photo to the profile's overall list and to its
 * category's list, persists, and returns to MainActivity. The options menu offers sharing the
 * image file, and onPause persists the profile again.
 */
package co.selberex.v1.clothing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import co.selberex.v1.R;
import co.selberex.v1.auxiliary.CategorySpinner;
import co.selberex.v1.core.AuxiliaryMethods;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.io.File;
import java.util.ArrayList;

public class NewDetailsFragment extends Fragment{
	
	/**
	 * Argument key under which newInstance stores the Photo parcel and onCreate reads it back.
	 */
	public static final String EXTRA_PHOTO_ID = "co.selberex.v1.closet.photo_id";

	private EditText mTitle;
	private Button mSave;
	private ImageView mPicture;
	private Photo mPhoto;
	private Profile mProfile;
	private String mCurrentCategory;
	private Typeface font1;
    private Typeface font2;
    private ArrayAdapter<String> adapter;
	
	/**
	 * Passing the Photo through arguments rather than a constructor lets Android hand it back when
	 * it recreates the fragment, because arguments are restored with the fragment.
	 */
	public static NewDetailsFragment newInstance(Photo photo) {
		Bundle args = new Bundle();
		args.putParcelable(EXTRA_PHOTO_ID, photo);
		
		NewDetailsFragment fragment = new NewDetailsFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Without this call onCreateOptionsMenu is not invoked, so the share item would not
		// appear.
		setHasOptionsMenu(true);
	
		mProfile = Profile.get(getActivity());
		font1 = Typeface.createFromAsset(getActivity().getAssets(), 
                "fonts/Roboto-Thin.ttf");
		font2 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");
		// mPhoto is the single object every listener in onCreateView changes, so it must be set
		// here before the view is built.
		mPhoto = (Photo)getArguments().getParcelable(EXTRA_PHOTO_ID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
	
	    View v = inflater.inflate(R.layout.fragment_details_new, parent, false);
	    
	    // A touch on the background hides the soft keyboard if any view has focus; returning false
	    // leaves the event unconsumed so other handlers still receive it.
	    v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getActivity().getCurrentFocus();
				if (focus != null) {
					inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
				return false;
			}
		});
	    
	    mTitle = (EditText)v.findViewById(R.id.fragment_details_new_title);
	    mTitle.setTypeface(font2);
        mTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit copies the whole current text into the photo, so the title is already
				// up to date when Save or onPause runs and never has to be read from the field.
				mPhoto.setTitle(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	   
	    mPicture = (ImageView)v.findViewById(R.id.fragment_details_new_image);
	    // Decoding waits for layout because before it the view's width and height are 0; setPic2
	    // gets the real size, and the listener removes itself so the bitmap is decoded once rather
	    // than on every layout pass.
	    mPicture.getViewTreeObserver().addOnGlobalLayoutListener(
	    		new ViewTreeObserver.OnGlobalLayoutListener() {
		    @SuppressLint("NewApi")
			@Override
		    public void onGlobalLayout() {
		    	int width = mPicture.getWidth();
		    	int height = mPicture.getHeight();
		    	Bitmap b = AuxiliaryMethods.setPic2(mPhoto.getPath().getAbsolutePath(), width, height);
		    	mPicture.setImageBitmap(b);
		    	 if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
		             mPicture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		         } else {
		             // Before Jelly Bean the removal method has this older name.
		             mPicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		         }
		    }
		});
	    
	    mSave = (Button)v.findViewById(R.id.fragment_details_new_save);
	    mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save goes ahead only when the category value is not the empty string; otherwise
				// the user is asked to pick a category and nothing is stored.
				if(!mPhoto.getCategoryVal().equals("")){
					// The photo is registered twice: once in the overall list and once in the list
					// for its category string.
					Profile.get(getActivity()).addPhotoInAll(mPhoto);
	    			Profile.get(getActivity()).addPhotoInCategory(mPhoto, mPhoto.getCategoryVal());
	    			Toast.makeText(getActivity(), R.string.Saved_item, Toast.LENGTH_SHORT).show();
	    			
	    			//Close out of Fragment
	    			Profile.get(getActivity()).savePhotos();
	    			Intent i = new Intent(getActivity(), MainActivity.class);
	             	// With CLEAR_TOP, a MainActivity already in the task is brought forward and
	             	// the activities above it are finished, so this editing screen leaves the back
	             	// stack.
	             	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(i);
				}
				else {
					Toast.makeText(getActivity(), R.string.Select_Category, Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	    
	    final CategorySpinner spinner = (CategorySpinner) v.findViewById(R.id.fragment_details_new_spinner_categories);
	  		
    		// The profile's list is cloned so that dropping "Discover" changes only the choices
    		// offered here, not the profile's own categories.
    		ArrayList<String> cats = (ArrayList<String>) mProfile.getCategories().clone();
    		cats.remove("Discover");
    		String[] temp = cats.toArray(new String[cats.size()]);
	  		adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, temp);
	  		
	  		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  		spinner.setAdapter(adapter);
	  		// Preselects the entry whose text equals the photo's current category; with no match
	  		// the spinner stays on its first entry.
	  		for(int i =0;i<spinner.getAdapter().getCount();i++)
	  		{
	  		     if(spinner.getItemAtPosition(i).toString().equals(mPhoto.getCategoryVal()))
	  		     {
	  		            spinner.setSelection(i);
	  		            break;
	  		     }
	  		}
	  		// A Spinner reports its initial selection to this listener once laid out, so with a
	  		// non-empty list the photo gets the preselected or first category even without a tap.
	  		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	  			
	  			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	  			
	  				spinner.setSelection(pos);
	  				int selectedPos = spinner.getSelectedItemPosition();	  		
	  				mCurrentCategory = parent.getItemAtPosition(pos).toString();
	  				// The stored position indexes the filtered list shown here, not the profile's
	  				// list; picking the second entry of [Tops, Shoes] stores position 1 and the
	  				// value "Shoes".
	  				mPhoto.setCategoryPos(selectedPos);
	  				mPhoto.setCategoryVal(mCurrentCategory);
	  				adapter.notifyDataSetChanged();
	  			}
	  			
	  			public void onNothingSelected(AdapterView<?> parent) {
	  				
	  			}

	  		});

	    return v;
	    
	}
	
	@Override
	public void onCreateOptionsMenu(Menu options, MenuInflater inflater) {
		super.onCreateOptionsMenu(options, inflater);
		inflater.inflate(R.menu.fragment_details_new, options);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch(item.getItemId()) {
		case R.id.fragment_details_new_share:
			
			// The file URI goes in EXTRA_STREAM typed as image/jpeg, and the chooser makes the
			// user pick the receiving app each time.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			Uri uri = Uri.fromFile(new File(mPhoto.getPath().getAbsolutePath()));
			share.putExtra(Intent.EXTRA_STREAM, uri);
			
			startActivity(Intent.createChooser(share, getResources().getText(R.string.send_to)));
			
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Calls the profile's savePhotos whenever the fragment is paused, in addition to the call
		// made on Save.
		Profile.get(getActivity()).savePhotos(); 		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The action bar belongs to the hosting activity, so the home icon and the edit title are
		// set again on every resume.
		getActivity().getActionBar().setDisplayShowHomeEnabled(false);
		getActivity().setTitle(R.string.edit);
	}
	
	private class DialogDismiss extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
}
