/*
 * Edits a photo's title and category. The photo is looked up in the Profile's full list, falling
 * back to the "Discover" category list. The title field keeps mCurrentString in step through a
 * TextWatcher. A spinner lists every profile category except "Discover" and records the chosen one
 * in mCurrentCategory and on the photo. Save writes both values to the photo, updates the category
 * list, the full list and the photo record, saves, and returns to MainActivity with the stack
 * above it cleared. Touching the background hides the keyboard, and a menu item shares the image.
 */
package co.selberex.v1.clothing;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import co.selberex.v1.R;
import co.selberex.v1.auxiliary.CategorySpinner;
import co.selberex.v1.core.AuxiliaryMethods;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class EditDetailsFragment extends Fragment{
	
	private Typeface font1;
	private Typeface font2;
	
	/**
	 * Null when the arguments lack EXTRA_PHOTO_ID; both lookups below are then made with a null
	 * id.
	 */
	private UUID id;

    private Profile mProfile;
    private Photo mPhoto;
    
    private ImageView mPicture;
    
    private ArrayAdapter<String> adapter;
    
    private EditText mTitle;
    private Button mSave;
    
    private String mCurrentString;
    private String mCurrentCategory;
    
    public static final String EXTRA_PHOTO_ID =
    		"co.selberex.v1.closet.photo_id";
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
    	
    	mProfile = Profile.get(getActivity());
    	
		font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

		Bundle args = getArguments();
		
		if(args != null && args.containsKey(EXTRA_PHOTO_ID)){
			id = (UUID)args.getSerializable(EXTRA_PHOTO_ID);
		}
		mPhoto = mProfile.getPhotoInAll(id);
		// Falls back to the "Discover" category list for a photo that the full list does not hold.
		if (mPhoto==null) mPhoto = mProfile.getPhotoInCategory(id, "Discover");
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_details_edit, parent, false);
        
        // Hide the soft keyboard when the background is touched
        v.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
            	InputMethodManager inputMethodManager = 
            			(InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            	View focus = getActivity().getCurrentFocus();
            	if (focus != null)
            		inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            	// Returns false so the touch is not consumed and still reaches the views beneath.
            	return false;
            }
        });
        
        mTitle = (EditText)v.findViewById(R.id.fragment_details_edit_title);
        mTitle.setTypeface(font2);
        // Seeded with the current title, so pressing Save without typing keeps the title
        // unchanged.
        mCurrentString = mPhoto.getTitle();
        mTitle.setText(mCurrentString);
        mTitle.addTextChangedListener(new TextWatcher(){
    		public void afterTextChanged(Editable arg0) {	
    		}

    		public void beforeTextChanged(CharSequence arg0, int arg1,
    				int arg2, int arg3) {
    		}

    		public void onTextChanged(CharSequence c, int arg1, int arg2, int arg3) {
    			// onTextChanged receives the whole current text, so mCurrentString always equals
    			// the field's content, including after deletions.
    			mCurrentString = c.toString();
    		}
    		
    	});

        mPicture = (ImageView)v.findViewById(R.id.fragment_details_edit_image);
		// Load the bitmap once the view has been measured, then stop listening
		mPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @SuppressLint("NewApi")
			@Override 
		    public void onGlobalLayout() {
			    int width = mPicture.getWidth();
			    int height = mPicture.getHeight();
			    
			    Bitmap b = AuxiliaryMethods.setPic2(mPhoto.getPath().getAbsolutePath(),width,height);
				mPicture.setImageBitmap(b);
	
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		            mPicture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        } else{
		            mPicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        }
		    }
		});
		
        mSave = (Button)v.findViewById(R.id.fragment_details_edit_save);
        mSave.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mPhoto.setTitle(mCurrentString);
    			// mCurrentCategory is assigned only in the spinner's selection listener, so it
    			// holds the last category the spinner reported.
    			mPhoto.setCategoryVal(mCurrentCategory);
    			
        		// Order: the chosen category's list is updated, then the full list, then the photo
        		// record, and only then are photos written to storage.
        		Profile.get(getActivity()).updatePhotoInCategory(mCurrentCategory, mPhoto);
        		Profile.get(getActivity()).updatePhotoInAll(mPhoto);
        		Profile.get(getActivity()).updatePhoto(mPhoto);
        		Profile.get(getActivity()).savePhotos();

        		Intent i = new Intent(getActivity(), MainActivity.class);
        		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(i);
        	}
        });
        
        final CategorySpinner spinner = (CategorySpinner)v.findViewById(R.id.fragment_details_edit_spinner_categories);
        
        @SuppressWarnings("unchecked")
		ArrayList<String> cats = (ArrayList<String>)mProfile.getCategories().clone();
        // remove(Object) drops only the first "Discover" entry and does nothing if none exists.
        cats.remove("Discover");
        String[] temp = cats.toArray(new String[cats.size()]);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, temp);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        // Preselects the photo's current category. For example, with profile categories
        // ["Discover","Shirts","Shoes"], the spinner shows ["Shirts","Shoes"], and a photo in
        // "Shoes" gets position 1. If nothing matches, the spinner keeps its default first item.
        for(int i=0;i<spinner.getAdapter().getCount();i++)
        	if(spinner.getItemAtPosition(i).toString().equals(mPhoto.getCategoryVal()))
        		{spinner.setSelection(i); break;}
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
        		spinner.setSelection(pos);
        		
        		int selectedPos = spinner.getSelectedItemPosition();	
        		mCurrentCategory = parent.getItemAtPosition(pos).toString();
        		
        		// The stored position indexes the filtered list without "Discover", so in the
        		// example above "Shoes" is saved as 1, while it sits at index 2 in the Profile's
        		// list.
        		mPhoto.setCategoryPos(selectedPos);
        		// The photo object changes as soon as a selection is made, before Save is pressed.
        		mPhoto.setCategoryVal(mCurrentCategory);
        		
        		adapter.notifyDataSetChanged();
        	}
        	public void onNothingSelected(AdapterView<?> parent){
        		
        	}
        });
        
        return v;
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_details_edit, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    switch (item.getItemId()){
	        case R.id.fragment_details_edit_share:
	        	Intent share = new Intent(Intent.ACTION_SEND);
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
	public void onResume(){
		super.onResume();
		
		ActionBar acb = getActivity().getActionBar();
		// Each time the fragment resumes, the app icon is hidden and the activity title is set to
		// the edit string.
		acb.setDisplayShowHomeEnabled(false);
		getActivity().setTitle(R.string.edit);
	}
}
