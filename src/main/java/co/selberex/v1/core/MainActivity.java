/*
 * Hosts the main screen: a left navigation drawer with four sections, each a container fragment
 * swapped into content_frame under a fixed tag, plus a right drawer that stays locked shut unless
 * it is opened from code. lastPosition records the current section and is kept across recreation.
 * onBackPressed uses it to find the tagged container and ask it to pop its own stack, finishing
 * the activity when nothing was popped. The activity also starts camera capture into a new public
 * picture file and the mannequin screen. On the first run it seeds default categories, and it
 * saves the profile's photos on every pause and resume.
 */
package co.selberex.v1.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.selberex.v1.R;
import co.selberex.v1.auxiliary.TypefaceSpan;
import co.selberex.v1.closet.ClosetContainerFragment;
import co.selberex.v1.discover.DiscoverContainerFragment;
import co.selberex.v1.home.HomeContainerFragment;
import co.selberex.v1.mannequin.MannequinActivity;
import co.selberex.v1.photos.PhotosContainerFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends FragmentActivity {

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * Static so other classes can reach the drawer layout; onCreate assigns it again each time the
	 * activity is created.
	 */
	public static DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Static handle to the right drawer, which onCreate locks closed.
	 */
	public static ListView mDrawerListRight;
	private ActionBarDrawerToggle mDrawerToggle;
	private NavigationDrawerListAdapter mAdapter;
	private ArrayList<NavigationDrawerItem> mNavDrawerItems;
	
	private TypedArray navMenuIcons;
    
    File photoFile;
    String mCurrentPhotoPath;
    /**
     * Request code sent with the camera intent.
     */
    public static final int REQUEST_PHOTO = 1;
    /**
     * Index of the section on screen, 0 to 3 in drawer order; selectItem sets it and onBackPressed
     * uses it to pick the container tag.
     */
    private int lastPosition = 0;
    /**
     * Private preferences named "co.selberex.v1", holding the firstrun_tutorial and new_load
     * flags.
     */
    SharedPreferences prefs = null;
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The app name gets a thin-font span over its full length; the same span is rebuilt in
		// setTitle and in the drawer callbacks because the action bar takes the font only through
		// a span.
		Spannable s = new SpannableString("DAER");
		s.setSpan(new TypefaceSpan(this, "Roboto-Thin.ttf"), 0, s.length(), 
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		prefs = getSharedPreferences("co.selberex.v1", MODE_PRIVATE);
		
		//Set title
		getActionBar().setTitle(s);
		mDrawerTitle = s;
		mTitle = s;
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerListRight = (ListView) findViewById(R.id.right_drawer);
		
		// Locked closed, the right drawer cannot be swiped open; only code can open it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerListRight);
		
		mNavDrawerItems = new ArrayList<NavigationDrawerItem>();
		
		// Rows 0 to 3 must match the positions handled in selectItem; getResourceId returns -1 for
		// a missing icon.
		mNavDrawerItems.add(new NavigationDrawerItem(getString(R.string.home), navMenuIcons.getResourceId(0, -1)));
		mNavDrawerItems.add(new NavigationDrawerItem(getString(R.string.photos), navMenuIcons.getResourceId(1, -1)));
		mNavDrawerItems.add(new NavigationDrawerItem(getString(R.string.Items), navMenuIcons.getResourceId(2, -1)));
		mNavDrawerItems.add(new NavigationDrawerItem(getString(R.string.closet), navMenuIcons.getResourceId(3, -1)));
		// The TypedArray must not be read after recycle, so all four icons are taken before this
		// call.
		navMenuIcons.recycle();
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mAdapter = new NavigationDrawerListAdapter(getApplicationContext(), mNavDrawerItems);
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		// The toggle keeps the drawer indicator in the action bar in step with the left drawer and
		// receives the open and close callbacks.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){
			
			public void onDrawerClosed(View view) {
				
				// After the right drawer closes, the left one can be swiped open again and the right
				// one is locked shut.
				if(view.equals(mDrawerListRight)){
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,mDrawerList);
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerListRight);
				}
				invalidateOptionsMenu();

				// Restores the section title kept in mTitle by setTitle.
				Spannable temp = new SpannableString(mTitle);
				temp.setSpan(new TypefaceSpan(MainActivity.this, "Roboto-Thin.ttf"), 0, temp.length(), 
				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				getActionBar().setTitle(temp);
				invalidateOptionsMenu();
			}

			// Opening the right drawer locks the left one shut and unlocks the right so it can be
			// swiped closed; opening the left keeps the right locked.
			public void onDrawerOpened(View drawerView){
				
				if(drawerView.equals(mDrawerListRight)){
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerList);
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mDrawerListRight);
				}
				else{
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerListRight);
				}
				invalidateOptionsMenu();
				
				// While a drawer is open the bar shows the app name held in mDrawerTitle.
				Spannable temp = new SpannableString(mDrawerTitle);
				temp.setSpan(new TypefaceSpan(MainActivity.this, "Roboto-Thin.ttf"), 0, temp.length(), 
				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				getActionBar().setTitle(temp);
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

	
		//Set first view
		if(savedInstanceState == null) {
			// On a fresh start Home is shown; after recreation the FragmentManager restores the
			// content fragment itself, so only the section index is read back.
			selectItem(0);
		}
		else {
			// The restored section is the one Back must find again.
			lastPosition = savedInstanceState.getInt("lastPosition");
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onBackPressed still targets the right container after recreation.
		outState.putInt("lastPosition", lastPosition);
	}
	
	/**
	 * Each branch closes the left drawer, replaces content_frame with a new container under its
	 * tag, checks the drawer row, records the index and sets the title. Position 2 shows
	 * DiscoverContainerFragment under the tag "Items". A position outside 0 to 3 changes nothing.
	 * The tags must equal those looked up in onBackPressed.
	 */
	private void selectItem(int position) {
		
		Fragment fragment;
		FragmentManager fragmentManager;
		
		if(position == 0) {

			mDrawerLayout.closeDrawer(mDrawerList);
			fragment = new HomeContainerFragment();
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment,"Home").commit();
			mDrawerList.setItemChecked(position, true);
			lastPosition = position;
			setTitle(getString(R.string.home));
		}
		else if(position == 1){
			
			mDrawerLayout.closeDrawer(mDrawerList);
			fragment = new PhotosContainerFragment();
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment,"Photos").commit();
			mDrawerList.setItemChecked(position, true);
			lastPosition = position;
			setTitle(getString(R.string.photos));
		}
		else if(position == 2) {

			mDrawerLayout.closeDrawer(mDrawerList);
			fragment = new DiscoverContainerFragment();
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment,"Items").commit();
			mDrawerList.setItemChecked(position, true);
			lastPosition = position;
			setTitle(getString(R.string.Items));
		}
		else if(position == 3) {

			mDrawerLayout.closeDrawer(mDrawerList);
			fragment = new ClosetContainerFragment();
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment,"Closet").commit();
			mDrawerList.setItemChecked(position, true);
			lastPosition = position;
			setTitle(getString(R.string.closet));
		}
	}
	
	//Left Drawer List Click Listener to Switch between the drawer items (left panel)
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			selectItem(position);
			
			
		}	
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title is stored in mTitle so that closing a drawer can put it back, and it is shown
		// through the thin-font span.
		mTitle = title;
		Spannable temp = new SpannableString(mTitle);
		temp.setSpan(new TypefaceSpan(MainActivity.this, "Roboto-Thin.ttf"), 0, temp.length(), 
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(temp);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// syncState runs after restoration so the indicator matches a drawer that was restored
		// open.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	//Deal with clicks on left/right side panels
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The toggle consumes taps on the home button, opening or closing the left drawer.
		if(mDrawerToggle.onOptionsItemSelected(item)) {
			result = true;
			}	
		else {
			switch(item.getItemId()) {
			default:
				result =  super.onOptionsItemSelected(item);
				break;
			}
		}
		
		return result;
		
	}	
	
	public void callMannequin(){
    	
    	Intent i = new Intent(this, MannequinActivity.class);
    	startActivity(i);
    	
    }

	/**
	 * Runs only if some app can handle image capture. The output file is created first and passed
	 * as EXTRA_OUTPUT so the camera writes the full image there; if creating it fails, the
	 * exception is swallowed and no camera is started.
	 */
	public void callCamera(){

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
		    // Create the File where the photo should go
		    photoFile = null;
		    try {
		        photoFile = createImageFile();
		    } catch (IOException ex) {
		        // Error occurred while creating the File
		        
		    }
		    // Continue only if the File was successfully created
		    if (photoFile != null) {
		        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
		                Uri.fromFile(photoFile));
		        startActivityForResult(takePictureIntent, REQUEST_PHOTO);
		    }
		}
		
	}
		
	
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // The name is "JPEG_", a timestamp in yyyyMMdd_HHmmss form and "_"; createTempFile adds a
	    // unique part and the ".jpg" suffix.
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = new File(Environment.getExternalStoragePublicDirectory(
	    		Environment.DIRECTORY_PICTURES), "DAER");
	    
	    // mkdirs returns false when the folder already exists, so isDirectory accepts an existing
	    // folder; the exception comes only when neither holds.
	    if (!(storageDir.mkdirs() || storageDir.isDirectory())){
			throw new IOException();
		}
	    
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    // The path is kept with a "file:" prefix, unlike photoFile, which holds the plain File.
	    mCurrentPhotoPath = "file:" + image.getAbsolutePath();
	    return image;
		}	
	
    @Override
	public void onActivityResult(int request, int result, Intent data) {
		
		super.onActivityResult(request, result, data);

	}
    
    @Override
    public void onPause(){
    	super.onPause();
        Profile.get(this).savePhotos();

    }

    @Override
    public void onResume(){
        Profile.get(this);
        // first time task
        if (prefs.getBoolean("firstrun_tutorial", true)) {
            prefs.edit().putBoolean("firstrun_tutorial", false).commit();
            
            prefs.edit().putBoolean("new_load", true).commit();
            
            // On that first run the left drawer opens, and four named categories plus "Discover"
            // are added to the profile in this order.
            mDrawerLayout.openDrawer(Gravity.LEFT);
  
            Profile.get(this).addCategory(getString(R.string.accessories));
            Profile.get(this).addCategory(getString(R.string.Bottoms));
            Profile.get(this).addCategory(getString(R.string.Tops));
            Profile.get(this).addCategory(getString(R.string.Shoes));
            Profile.get(this).addCategory("Discover");
        }
    	// The profile's photos are saved on every resume, after any first-run categories have been
    	// added.
    	Profile.get(this).savePhotos();
    	
    	super.onResume();
    }

	@Override
	public void onBackPressed() {
		
		// Back first asks the container for the current section to pop its own inner stack; when
		// it reports nothing popped, or lastPosition is outside 0 to 3, the activity finishes.
		boolean isPopFragment = false;
		if(lastPosition == 0){
			isPopFragment = ((BaseContainerFragment)getSupportFragmentManager()
                    .findFragmentByTag("Home")).popFragment();
		}
		else if(lastPosition == 1){
			isPopFragment = ((BaseContainerFragment)getSupportFragmentManager()
                    .findFragmentByTag("Photos")).popFragment();
		}
		else if(lastPosition == 2){
			isPopFragment = ((BaseContainerFragment)getSupportFragmentManager()
                    .findFragmentByTag("Items")).popFragment();
		}
		else if(lastPosition == 3){

			isPopFragment = ((BaseContainerFragment)getSupportFragmentManager()
                    .findFragmentByTag("Closet")).popFragment();
		}
		
		    if (!isPopFragment) {
		        finish();
		    }
	}
}
