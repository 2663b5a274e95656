/*
 * Full-screen screen where the user outlines a garment on a photo, and the outlined region is cut
 * out and written back over the photo file. The Photo arrives as an intent extra and is handed to
 * TraceView. The view's measured size is captured once in a pre-draw listener and shared with both
 * the view and saveTrace. saveTrace reads TraceView's static point list, so it sees whatever the
 * user last traced, and both the crop button and the menu item then open NewDetailsActivity with
 * the same Photo.
 */
package co.selberex.v1.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import co.selberex.v1.R;
import co.selberex.v1.clothing.NewDetailsActivity;
import co.selberex.v1.core.AuxiliaryMethods;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.io.FileOutputStream;
import java.util.UUID;

public class TraceActivity extends Activity {
	
	/**
	 * Extra key used both to receive the Photo parcelable and to pass it on to NewDetailsActivity.
	 */
	public final static String EXTRA_PHOTO_ID = "co.selberex.v1.closet.photo_id";
	UUID photoId;
	/**
	 * Measured size of the trace view, zero until the pre-draw listener runs; saveTrace crops to
	 * exactly this size.
	 */
	int width;
	int height;
	TraceView traceView;
	
	Photo mPhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, otherwise the framework throws when the window feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mPhoto = getIntent().getParcelableExtra(EXTRA_PHOTO_ID);
        setContentView(R.layout.activity_trace);
        
        ImageButton mCrop = (ImageButton) findViewById(R.id.activity_trace_button);
        mCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 final ProgressDialog progress = ProgressDialog.show(v.getContext(), getString(R.string.Tracing), getString(R.string.Please_wait), true);
            	 
                 // Cropping and PNG writing run off the main thread while the indeterminate dialog
                 // is shown; onPostExecute runs back on the main thread.
                 new AsyncTask<Void,Void,Void>(){

                     @Override
                     protected Void doInBackground(Void... nothing) {

                     	saveTrace();
                     	return null;
                     }
                     
                     @Override
                     protected void onPostExecute(Void aVoid) {

                         // The Photo's file now holds the cropped image, so the details screen
                         // gets the cut-out.
                         Intent i = new Intent(TraceActivity.this,NewDetailsActivity.class);
 						i.putExtra(EXTRA_PHOTO_ID, mPhoto);
 						progress.dismiss();
 						startActivity(i);
                         
                     };
                     

                 }.execute();
            }
        });
        
        traceView = (TraceView) findViewById(R.id.activity_trace_view);
        
        // Get the height and width of the view
        // when the views are finished being drawn
        ViewTreeObserver vto = traceView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
            public boolean onPreDraw() {
            	// Removes itself first so the size is read only once, on the first pre-draw after
            	// layout; returning true lets that draw go ahead.
            	traceView.getViewTreeObserver().removeOnPreDrawListener(this);
                width = traceView.getMeasuredWidth();
                height = traceView.getMeasuredHeight();
                // The view needs the size before its first onDraw, which loads the background
                // bitmap at these dimensions.
                traceView.setSize(width, height);
                return true; 
            } 
        }); 
        
        
        // Pass the photo object to the traceView,
        // which draws it as its background.
        traceView.setPhoto(mPhoto);
        traceView.requestFocus();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.save_trace, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save_trace:
			// Unlike the crop button, this crops synchronously on the main thread, with no
			// progress dialog.
			saveTrace();
			Intent i = new Intent(TraceActivity.this,NewDetailsActivity.class);
			i.putExtra(EXTRA_PHOTO_ID, mPhoto);
			startActivity(i);
				
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void saveTrace(){
		// Same call and arguments TraceView uses for its background, so the traced points, which
		// are view coordinates, line up with these pixels.
		Bitmap bitmap = AuxiliaryMethods.setPic1(mPhoto.getPath().getAbsolutePath(),width,height);
		
		// Starts with every pixel zero, so anything outside the traced shape stays transparent
		// when the config has alpha.
		Bitmap cropped = Bitmap.createBitmap(width, height, bitmap.getConfig());
		
	    Canvas canvas = new Canvas(cropped);
	    
	    Paint paint = new Paint();

	    paint.setAntiAlias(true);
	    
	    Path path = new Path();

	        // Points are the ones TraceView collected from touch, or the view-sized rectangle it
	        // builds when no trace was kept.
	        for (int i=0;i<TraceView.points.size();i++) {
	        	path.lineTo(TraceView.points.get(i).x, (TraceView.points.get(i).y));
	        }
	        
	        // Draw the traced shape, then keep only the photo pixels inside it
	        canvas.drawPath(path, paint);
	        // SRC_IN keeps the photo only where the filled path already drew (a new Paint fills by
	        // default), masking the photo to the shape.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

	        canvas.drawBitmap(bitmap, 0, 0, paint);
	        
	        FileOutputStream fOut = null;
	        try {
	        	 fOut = new FileOutputStream(mPhoto.getPath());
	          
	          // Overwrites the original photo file; PNG is lossless, so the quality argument has
	          // no effect, and transparency is kept.
	          cropped.compress(Bitmap.CompressFormat.PNG, 90, fOut);
	        } catch (Exception e) {
	          e.printStackTrace();
	        } finally {
	          try {
	            // If the stream never opened, fOut is null and close throws; the Throwable catch
	            // swallows that as well.
	            fOut.close();
	          } catch (Throwable ignore) {
	          }
	        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// points is static, so this drops the previous trace before a new one starts.
		traceView.points.clear();
		Toast toast = Toast.makeText(this, R.string.Trace_finger, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Persists the profile's photos whenever this screen leaves the foreground.
		Profile.get(this).savePhotos();
	}
	
}
