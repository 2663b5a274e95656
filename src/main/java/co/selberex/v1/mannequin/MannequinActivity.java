/*
 * Builds an outfit-composition screen with two horizontal strips: one lists the profile's
 * categories and the other lists the photos of the selected category. Tapping a photo adds the
 * bitmap shown in its cell to a PhotoSortrView canvas. The save button snapshots the canvas into a
 * PNG in the public Pictures folder, registers the file with the media scanner and opens
 * NewOutfitDetailsActivity with a Photo pointing at that file. Photo cells load through
 * loadBitmap, which first checks an LruCache capped at one eighth of the maximum heap. On a miss
 * it starts a BitmapWorkerTask that is tied to its ImageView through an AsyncDrawable, so a
 * recycled cell cancels stale decoding.
 */
package co.selberex.v1.mannequin;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.selberex.v1.R;
import co.selberex.v1.auxiliary.TypefaceSpan;
import co.selberex.v1.core.AuxiliaryMethods;
import co.selberex.v1.core.CanvasDialogFragment;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;
import co.selberex.v1.outfits.NewOutfitDetailsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MannequinActivity extends FragmentActivity {
	
	/**
	 * Backing list of the photo strip's adapter. ArrayAdapter works on this list directly, so the
	 * category listener's clear and addAll replace its contents.
	 */
	private ArrayList<Photo> mReferencePhotos;
	
	/**
	 * Loaded in onCreate and reloaded from the profile on every onResume.
	 */
	private ArrayList<Photo> mPhotos;
	
	/**
	 * Set by createImageFile to the saved file's absolute path with a "file:" prefix.
	 */
	private String mCurrentPhotoPath;
	
	/**
	 * Image shown in a photo cell while its BitmapWorkerTask is still decoding.
	 */
	private Bitmap mPlaceHolderBitmap;
	
	private Profile mProfile;
	
	private PhotoSortrView mCanvasView;
	
	private Typeface font1,font3;

	private HorizontalListView listview;
	
	private HorizontalListView categories;
	
	/**
	 * Category whose photos fill the strip; MannequinAdapter.getView looks up file paths in the
	 * profile's list for this name.
	 */
	private String mCategory = "All";
	
	/**
	 * Index into getAllCategories of the highlighted category, read by CategoryAdapter when it
	 * binds a row.
	 */
	private int mSelectedCategory;
	
	/**
	 * Keys are absolute file paths; entry sizes are counted in kilobytes (see sizeOf below).
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	
	private Animation up;
	
	/**
	 * Slides a strip 500 pixels down over one second; up has zero offset on both ends.
	 */
	private static Animation down;
	
	private ImageButton mButton;
	
	/**
	 * Cached per category row via setTag so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
    	public TextView text;		
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mProfile = Profile.get(this);
		mPhotos = mProfile.getAllPhotos();
		
	    font1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf"); 
	    font3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"); 
	    setContentView(R.layout.activity_mannequin);
	    // Must be assigned here because onResume reads the firstrun_canvas flag from it.
	    prefs = getSharedPreferences("co.selberex.v1", Context.MODE_PRIVATE);
	
		Drawable myDrawable = getResources().getDrawable(R.drawable.blank);
	    // The cast requires R.drawable.blank to resolve to a BitmapDrawable.
	    mPlaceHolderBitmap = ((BitmapDrawable) myDrawable).getBitmap();
	    	    
	    // Heap limit in kilobytes. For example, a 64 MB limit gives 65536 KB, so cacheSize is 8192
	    // KB.
	    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    
	    // Use 1/8th of the available memory for this memory cache.
	    final int cacheSize = maxMemory/8;
	    
	    // sizeOf returns kilobytes so the cap matches cacheSize. An ARGB_8888 bitmap of 350×350
	    // has 490000 bytes and counts as 478 KB.
	    mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap) {
	            // The cache size will be measured in kilobytes rather than
	            // number of items.
	            return bitmap.getByteCount() / 1024;
	        }
	    };
	    
		ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        
        LayoutInflater mInflater = LayoutInflater.from(this);

        
        // Custom action bar view holding the title text and the save, clear and back buttons.
        View mCustomView = mInflater.inflate(R.layout.activity_mannequin_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.activity_mannequin_actionbar_text);
        mTitleTextView.setTypeface(font1);
        
        ImageButton saveButton = (ImageButton) mCustomView.findViewById(R.id.activity_mannequin_actionbar_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
    		
            @Override
            public void onClick(View v) {		
            	saveImage();
    		
            }

        });
        
        ImageButton clearButton = (ImageButton) mCustomView.findViewById(R.id.activity_mannequin_actionbar_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
    		
            @Override
            public void onClick(View v) {		
            	
            	// Empties the canvas, then invalidates it so it redraws with nothing on it.
            	mCanvasView.clearImages();
            	mCanvasView.invalidate();
    		
            }

        });
        
        ImageButton backButton = (ImageButton) mCustomView.findViewById(R.id.activity_mannequin_actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
    		
            @Override
            public void onClick(View v) {
            	
            	onBackPressed();
    		
            }

        });

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        
    	listview = (HorizontalListView) findViewById(R.id.activity_mannequin_horizontal_list_view);
		
		// Copies each Photo from the "All" category. Clearing or refilling the adapter then never
		// touches the profile's own list.
		mReferencePhotos = new ArrayList<Photo>(mProfile.getCategoryPhotos("All").size());
        for (Photo p : mProfile.getCategoryPhotos("All")) {
        	mReferencePhotos.add(new Photo(p));
        }
        
		MannequinAdapter mAdapter = new MannequinAdapter(mReferencePhotos);
        listview.setAdapter(mAdapter);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     @Override
		     public void onItemClick(AdapterView<?> parent,
		        View view, final int position, final long id) {
		     		
	     			ImageView v = (ImageView) view.findViewById(R.id.adapter_mannequin_image);
	     			// AsyncDrawable extends BitmapDrawable, so this cast also works while a cell
	     			// still shows the placeholder; in that case the placeholder bitmap is what
	     			// gets added.
	     			Bitmap bitmap = ((BitmapDrawable) v.getDrawable()).getBitmap();
	     			
	     			mCanvasView.addImage(MannequinActivity.this,bitmap);
	     			// addImage puts the bitmap on the canvas, and loadImages is called after it
	     			// each time.
	     			mCanvasView.loadImages(MannequinActivity.this);
		    }
		});
		
		categories = (HorizontalListView) findViewById(R.id.activity_mannequin_horiztonal_list_category);
		
		CategoryAdapter mCategoryAdapter = new CategoryAdapter(mProfile.getAllCategories());
        categories.setAdapter(mCategoryAdapter);
        
        categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     @Override
		     public void onItemClick(AdapterView<?> parent,
		        View view, final int position, final long id) {
		     		
			        // The position indexes getAllCategories, the same list that CategoryAdapter
			        // displays.
			        final String category = mProfile.getAllCategories().get(position);
				
					// Set before the refill because getView resolves paths through mCategory, and
					// the highlight relies on mSelectedCategory.
					mCategory = category;
					mSelectedCategory = position;
					
					((MannequinAdapter) listview.getAdapter()).clear();
					// Fresh Photo copies of the new category, added after the adapter is cleared
					// and followed by notifyDataSetChanged.
					ArrayList<Photo> temp = new ArrayList<Photo>(mProfile.getCategoryPhotos(category).size());
			    	
					for (Photo p : mProfile.getCategoryPhotos(category)){
			    		
			    		temp.add(new Photo(p));
			    		
			    	}
					
				    ((MannequinAdapter) listview.getAdapter()).addAll(temp);
					((MannequinAdapter) listview.getAdapter()).notifyDataSetChanged();
					
					 // Resets only the rows currently on screen; rows bound later get their
					 // colours from CategoryAdapter.getView through mSelectedCategory.
					 for (int i = 0; i < parent.getChildCount(); i++) {
							
						View v = parent.getChildAt(i);
						v.setBackgroundColor(Color.parseColor("#FFFFFF"));
						TextView t = (TextView) v.findViewById(R.id.adapter_category_text);
						t.setTextColor(Color.parseColor("#858484"));
						
						
				    }
					    
				    	// Highlights the tapped row with the inverse of the normal colours.
				    	view.setBackgroundColor(Color.parseColor("#858484"));
				    	((TextView)view.findViewById(R.id.adapter_category_text)).setTextColor(Color.parseColor("#FFFFFF"));
		    }
		});
		
		// Arguments are fromX, toX, fromY, toY in pixels, so the strip moves from 0 to 500 pixels
		// downward.
		down = new TranslateAnimation( 0, 0,0 ,500);
		down.setDuration(1000);
		down.setFillAfter(true); 
		
		// Both Y values are 0, so this animation leaves the strips where they are.
		up = new TranslateAnimation( 0, 0,0 ,0);
		up.setDuration(1000);
		up.setFillAfter(true); 
		
		mButton = (ImageButton) findViewById(R.id.activity_mannequin_button);
		mButton.setImageResource(R.drawable.ic_action_expand);
		
		mButton.setOnClickListener(new View.OnClickListener() {
    		
            @Override
            public void onClick(View v) {
            				
		    	// The photo strip's visibility decides the state of both strips. The button hides
		    	// or shows them together and swaps its icon.
		    	if (listview.getVisibility() == View.VISIBLE){
					
					categories.clearAnimation();
					categories.startAnimation(down);
					categories.setVisibility(View.GONE);
					categories.clearAnimation();
					
					listview.clearAnimation();
					listview.startAnimation(down);
					listview.setVisibility(View.GONE);
					listview.clearAnimation();
					mButton.setImageResource(R.drawable.ic_action_collapse);
				}
				else{
					
					categories.clearAnimation();
					categories.startAnimation(up);
					categories.setVisibility(View.VISIBLE);
					categories.clearAnimation();	
					
					listview.clearAnimation();
					listview.startAnimation(up);
					listview.setVisibility(View.VISIBLE);
					listview.clearAnimation();
					mButton.setImageResource(R.drawable.ic_action_expand);

				}
            	
    		
            }

        });
	    
	    // The listeners above read mCanvasView only when they fire, which is after onCreate has
	    // assigned it here.
	    mCanvasView = (PhotoSortrView) findViewById(R.id.activity_mannequin_canvas);
		
	    
	}
	
	/**
	 * Works on the views assigned in onCreate, so it must only be called after this activity has
	 * been created.
	 */
	public void closeButton(){
		//Close the drawer if it is open
		if (listview.getVisibility() == View.VISIBLE){
			
			// Same steps as the hide branch of the toggle button in onCreate.
			categories.clearAnimation();
			categories.startAnimation(down);
			categories.setVisibility(View.GONE);
			categories.clearAnimation();
			
			listview.clearAnimation();
			listview.startAnimation(down);
			listview.setVisibility(View.GONE);
			listview.clearAnimation();
			mButton.setImageResource(R.drawable.ic_action_collapse);
			
		}
	}
	
	/**
	 * Binds photo cells. w and h are measured once from the first laid-out image view and reused
	 * as the decode size for later cells.
	 */
	private class MannequinAdapter extends ArrayAdapter<Photo> {
		
		int w,h;
		boolean first = true;
		
		public MannequinAdapter(ArrayList<Photo> photos) {		              
		     super(MannequinActivity.this, 0, photos);
		}
		
		@Override
	    public View getView(final int position, final View convertView, ViewGroup parent) {	     
		    
		    View v = convertView;	     
			
		    if (v == null) {
		    	
		    	v = getLayoutInflater().inflate(R.layout.adapter_mannequin, null);
		   
		    } 
		    		    
		    //Load and calculate the image views only once
		    if (first){
		    	
		    	final ImageView profileImageView = (ImageView) v.findViewById(R.id.adapter_mannequin_image);
			    // Until its first layout pass the view has no size. The listener waits for layout,
			    // records the size, loads the bitmap and removes itself. Each getView call made
			    // while first is still true registers its own listener.
			    profileImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    	
		    		@SuppressWarnings("deprecation")
		    		@SuppressLint("NewApi")
		    		@Override
				    public void onGlobalLayout() {
		    			
		    			w = profileImageView.getWidth();
		    			h = profileImageView.getHeight();
			             
		    			// The path comes from the profile's list for mCategory at this
		    			// position, not from the adapter item. Both lists must keep the same
		    			// order.
		    			loadBitmap(profileImageView,mProfile.getCategoryPhotos(mCategory).get(position).getPath().getAbsolutePath(), w,h);
			             
			             // removeOnGlobalLayoutListener exists only from API 16 onward; older
			             // versions use the deprecated name.
			             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			            	 profileImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			             } else {
			            	 profileImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			             }
			             
			             // From here on the else branch loads directly with the stored w and h.
			             first = false;

					}

			    });
		    	
		    }
		    
		    else {

			    final ImageView profileImageView = (ImageView) v.findViewById(R.id.adapter_mannequin_image);
			    // Uses the same position lookup into the profile's list for mCategory as the
			    // first-layout path.
			    loadBitmap(profileImageView,mProfile.getCategoryPhotos(mCategory).get(position).getPath().getAbsolutePath(),w,h);
			        			    
		    }

		    return v; 
		        
		}
		
	}
	/**
	 * Binds category rows from the profile's category list.
	 */
	private class CategoryAdapter extends ArrayAdapter<String> {
		
		public CategoryAdapter(ArrayList<String> categories) {		              
		             super(MannequinActivity.this, 0, categories);
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {        
			
			ViewHolder holder;
			
			 if(v == null)
	          {
	              v = getLayoutInflater().inflate(R.layout.adapter_category, null);
	              holder = new ViewHolder();
	              holder.text = (TextView) v.findViewById(R.id.adapter_category_text);
	              v.setTag(holder);
	          }
	          else
	          {
	              holder = (ViewHolder) v.getTag();
	          }
			    
		   // Colours are set on every bind because a recycled row keeps whatever colours it had
		   // before.
		   if (position == mSelectedCategory){
			  
			   v.setBackgroundColor(Color.parseColor("#858484"));
			   holder.text.setTextColor(Color.parseColor("#FFFFFF"));

		   }
		   
		   else{
			  
			   v.setBackgroundColor(Color.parseColor("#FFFFFF"));
			   holder.text.setTextColor(Color.parseColor("#858484"));

		   }
	
		   holder.text.setTypeface(font3);
		   // The text comes from getAllCategories by position rather than from getItem.
		   holder.text.setText(mProfile.getAllCategories().get(position));

		   return v; 
		        
		  }
				
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A missing flag counts as a first run, so the dialog shows until the flag has been
		// written as false.
		if (prefs.getBoolean("firstrun_canvas", true)) {
			
			CanvasDialogFragment dialog = new CanvasDialogFragment();
            dialog.show(getSupportFragmentManager(),"Canvas");
            
		    // record the fact that the app has been started at least once
		    prefs.edit().putBoolean("firstrun_canvas", false).commit(); 
		}
		
		// Shown on every resume, centred horizontally at the top of the screen and offset 100
		// pixels down.
		Toast toast = Toast.makeText(this, R.string.Tap_Canvas, Toast.LENGTH_LONG); 
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 100); 
		toast.show();
		
        // The canvas is emptied on every resume, so returning from the details screen starts
        // blank.
        mCanvasView.clearImages();
        mPhotos = Profile.get(this).getAllPhotos();
        
        setTitle(R.string.Create_outfit);
        
	}
	
	/**
	 * Wraps the whole title in a Roboto-Thin TypefaceSpan before handing it to the action bar.
	 */
	@Override
    public void setTitle(CharSequence title) {
    		
		SpannableString temp = new SpannableString(title);
		temp.setSpan(new TypefaceSpan(this, "Roboto-Thin.ttf"), 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(temp);
		
    }
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Paired with onResume, which clears the canvas.
		mCanvasView.unloadImages();
		
	}
	
	/**
	 * Creates an empty PNG file in a "DAER" folder under the public Pictures directory. mkdirs
	 * returns false when the folder already exists, so isDirectory separates that case from a real
	 * failure, which throws IOException. createTempFile puts generated characters between the
	 * "PNG_<timestamp>_" prefix and ".png".
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "PNG_" + timeStamp + "_";
	    File storageDir = new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES), "DAER");
	    if ( !storageDir.mkdirs() ) {
	      if ( ! storageDir.isDirectory() ) throw new IOException(); 
	    }
	    
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".png",         /* suffix */
	        storageDir      /* directory */
	    );

	    // The returned File holds the plain path; only this field carries the "file:" prefix.
	    mCurrentPhotoPath = "file:" + image.getAbsolutePath();
	    return image;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean eventConsumed = false;
	        
	        // The D-pad centre key goes to the canvas; all other keys use the default handling.
	        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
	                mCanvasView.trackballClicked();
	                eventConsumed = true;
	        } else {
	                eventConsumed = super.onKeyDown(keyCode, event);
	        }
	        return eventConsumed;    
	}
	
	/**
	 * Assigned in onCreate.
	 */
	SharedPreferences prefs = null; 
	
	private void saveImage(){
	     
	     View v = findViewById(R.id.activity_mannequin_canvas);
	     // The snapshot is taken while the drawing cache is enabled, and the cache is disabled
	     // again afterwards.
	     v.setDrawingCacheEnabled(true);
	     Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
	     v.setDrawingCacheEnabled(false);
	     
	     Photo p = new Photo();
	     File file = null;
	     try{
	     
	     file = createImageFile();
	     
	     } catch (IOException e) {
	         e.printStackTrace();
	         Toast.makeText(this, "No space on disk!", Toast.LENGTH_SHORT).show();
	         this.onBackPressed();
	         return;
	     }
	     
	     p.setPath(file);
	     
	     FileOutputStream out = null;

	     try {
	         out = new FileOutputStream(file);
	         bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
	         // PNG is a lossless format, the compression factor (90) is ignored
	     } catch (Exception e) {
	         e.printStackTrace();
	         return;
	     } finally {
	            // Flushes and closes the stream whenever it was opened; errors while closing are
	            // ignored.
	            try {
	                if (out != null) {
	                    out.flush();
	                    out.close();
	                }
	            } catch (Throwable ignore) {}
	     }
	     
	    try{ 
	    	// Registers the PNG with the media store so gallery apps can list it.
	    	MediaScannerConnection.scanFile(MannequinActivity.this, new String[] {p.getPath().getPath()}, new String[] { "image/png" }, null);
	    
	    } catch (NullPointerException npe) {
	    
	    	npe.printStackTrace();
	    
	    } 
	    
	    Intent i = new Intent(this, NewOutfitDetailsActivity.class);
	    
	    //Send through p
	    i.putExtra("co.selberex.v1.closet.photo_id", p);

	    startActivity(i);
	    
	}
	
	/**
	 * Inserts only when the key is absent and neither the key nor the bitmap is null.
	 * BitmapWorkerTask calls this from its background thread.
	 */
	public void addBitmapToMemoryCache( String key, Bitmap bitmap) {
		
	    if (getBitmapFromMemCache(key) == null && key != null
	    		&& bitmap != null) {
	    	
	        mMemoryCache.put(key, bitmap);
	    
	    }
	}
	public Bitmap getBitmapFromMemCache(String key) {
	    
		return mMemoryCache.get(key);
	
	}
	
	/**
	 * Decodes a Photo at 350×350 off the main thread and then adds the result to the canvas on the
	 * main thread.
	 */
	public class LoadBitmap extends AsyncTask<Void, Void, Bitmap> {
		Photo photo;
	    
	    public LoadBitmap(Photo p) {
	       photo = p;
	    }
	    
	    @Override
	    protected Bitmap doInBackground(Void... params) {
	    	
	    	return AuxiliaryMethods.setPic2(photo.getPath().getAbsolutePath(), 350,350);
	    }
	    
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	    	
	    	mCanvasView.addImage(MannequinActivity.this,bitmap);
			mCanvasView.loadImages(MannequinActivity.this);
	    
	    }
	
	}
	
	/**
	 * The placeholder drawable for a cell, carrying a weak reference to the task filling that
	 * cell. loadBitmap can find the task from the ImageView, and the drawable does not keep the
	 * task reachable.
	 */
	static class AsyncDrawable extends BitmapDrawable {
	    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	    public AsyncDrawable(Resources res, Bitmap bitmap,
	            BitmapWorkerTask bitmapWorkerTask) {
	    	super(res,bitmap);
	        bitmapWorkerTaskReference =
	            new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
	    }

	    public BitmapWorkerTask getBitmapWorkerTask() {
	        return bitmapWorkerTaskReference.get();
	    }
	}

	/**
	 * Returns null when there is no view or when its drawable is not an AsyncDrawable, for example
	 * after a finished task has set a plain bitmap.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
	    if (imageView != null) {
	        final Drawable drawable = imageView.getDrawable();
	        if (drawable instanceof AsyncDrawable) {
	            final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	            return asyncDrawable.getBitmapWorkerTask();
	        }
	    }
	    return null;
	}
	
	/**
	 * Returns whether a new task is needed. If a recycled view's task is decoding path A and path
	 * B is requested, A is cancelled and true is returned. If A is requested again, false is
	 * returned and the running task is kept.
	 */
	public static boolean cancelPotentialWork(ImageView imageView, String path) {
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) {
	        final String bitmapData = bitmapWorkerTask.path;
	        //If bitmapData is not yet set or it differs from the new data
	        if (bitmapData == null || !bitmapData.equals(path)) {
	            //Cancel previous task
	            bitmapWorkerTask.cancel(true);
	        } else {
	            //The same work is already in progress
	            return false;
	        }
	    }
	    //No task associated with the ImageView, or an existing task was
	    // cancelled
	    return true;
	}
	
	/**
	 * Decodes one file at the given size and then delivers it to the ImageView only if that view
	 * is still bound to this task.
	 */
	class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
	    private final WeakReference<ImageView> imageViewReference;
	    private String path;
	    private int w,h;

	    public BitmapWorkerTask(ImageView imageView,String absPath, int width,int height)  {
	        // Use a WeakReference to ensure the ImageView can be garbage collected
	    	imageViewReference = new WeakReference<ImageView>(imageView);
	    	path = absPath;
	    	w = width;
	    	h = height;

	    }
	
	    // Decode image in background.
	    @Override
	    protected Bitmap doInBackground(Void... params) {
	    	Bitmap b = AuxiliaryMethods.setPic2(path,w,h);
	    	// Cached under its path even if the task is later cancelled, so a later loadBitmap for
	    	// that path hits the cache.
	    	addBitmapToMemoryCache(path, b);
	        
	        
	        return b;
	    }
	    
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        // A cancelled task never sets its image.
	        if (isCancelled()) {
	            bitmap = null;
	        }
	        
	        if (imageViewReference != null && bitmap != null) {
	            final ImageView imageView = imageViewReference.get();
	            final BitmapWorkerTask bitmapWorkerTask =
	                    getBitmapWorkerTask(imageView);
	            //Change bitmap only if this process is still associated with it
	            if (this == bitmapWorkerTask && imageView != null) {
	                imageView.setImageBitmap(bitmap);
	            }
	        }
	    }
	}

	/**
	 * On a cache hit the image is set immediately. On a miss the placeholder AsyncDrawable is
	 * installed before the task starts so cancelPotentialWork can find it. The cache key is the
	 * path alone, so a bitmap decoded at one size is reused for any w and h.
	 */
	public void loadBitmap(ImageView imageView,String absPath,int w,int h) {
		
	    Bitmap bitmap = getBitmapFromMemCache(absPath);
	    
	    if (bitmap != null) {
	        imageView.setImageBitmap(bitmap);
	    } else {
	        if (cancelPotentialWork(imageView, absPath)) {
	            final BitmapWorkerTask task = new BitmapWorkerTask(imageView,absPath,w,h);
	            final AsyncDrawable asyncDrawable =
	                    new AsyncDrawable(getResources(), mPlaceHolderBitmap, task);
	            imageView.setImageDrawable(asyncDrawable);
	            task.execute();
	        }
	        
	    }
	}

}
