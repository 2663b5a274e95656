/*
 * Custom view that draws a photo and lets the user trace a closed outline over it with a finger.
 * Touch events fill the static points list, which TraceActivity also reads when cropping; onDraw
 * turns those points into a dashed, shadowed path. The single flag means no usable trace exists,
 * and then onDraw replaces the points with the view's own rectangle. After the finger lifts, clear
 * makes onDraw dim everything outside the path.
 */
package co.selberex.v1.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import co.selberex.v1.core.AuxiliaryMethods;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TraceView extends View implements View.OnTouchListener
{
	private static final String TAG = "TraceView";
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Bitmap bitmap;
	Photo mPhoto;
	File file;
	boolean clear = false;
	int count = 0;
	/**
	 * Static, so it outlives instances and is shared with TraceActivity.saveTrace.
	 */
	static List<Point1> points = new ArrayList<Point1>();
	Point1 initial;
	Path path;
	Point1 start = new Point1();
	int mWidth;
	int mHeight;
	Profile mProfile;
	
	boolean single = false;
	
	public TraceView(Context context)
	{
		super(context);
		init();
	}

	public TraceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();

	}

	public TraceView(Context context, AttributeSet attrs, int defstyle)
	{
		super(context, attrs, defstyle);
		init();
	}
	
	public void init()
	{
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Software layer so setShadowLayer takes effect on the path; on older platforms hardware
		// rendering ignores shadows on non-text drawing.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setOnTouchListener(this);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setPathEffect(new DashPathEffect(new float[]{10,20}, 0));
		
		mProfile = Profile.get(getContext());
	}
	
	public void setPhoto(Photo photo)
	{
		mPhoto = photo;
		
		file = mPhoto.getPath();
		
	}
	
	public void setSize(int w, int h)
	{
		mWidth = w;
		mHeight = h;
	}

	public void onDraw(Canvas canvas) 
	{		
		// First draw only; TraceActivity's pre-draw listener has already called setSize, so mWidth
		// and mHeight are set, and single starts with the border outline.
		if (count == 0)
		{
			bitmap = AuxiliaryMethods.setPic1(file.getAbsolutePath(), mWidth, mHeight);
			
			count = 1;
			single = true;
		}
		
		path = new Path();
		canvas.drawBitmap(bitmap, 0, 0, null);

		// The first point starts a new subpath and the rest extend it with straight segments.
		boolean first = true;
		
		// Without a traced shape, outline the whole view
		if(single)
		{
			construct();
		}
		
		for(Point1 point : points)
		{
			if (first)
			{
				first = false;
				start.x = point.x;
				start.y = point.y;
		        path.moveTo(point.x, point.y);
			}
			else
			{
				path.lineTo(point.x, point.y);
			}
		}
		paint.setShadowLayer(10, 0, 2, Color.BLACK);
		canvas.drawPath(path, paint);
		
		if (clear)
		{
			Paint clearPaint = new Paint();
			clearPaint.setARGB(150,0,0,0);
			
			if (!single)
			{
				clearPaint.setStrokeWidth(20f);
			}
			
			clearPaint.setStyle(Paint.Style.FILL);
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
			// The DIFFERENCE clip confines the next fill to outside the path, so the 150-alpha
			// black dims only the area that will be cut away.
			canvas.clipPath(path,Region.Op.DIFFERENCE);
			
			Rect outerRect = new Rect(0,0,getWidth(),getHeight());
			canvas.drawRect(outerRect, clearPaint);
		}
	}
	
	public boolean onTouch(View view, MotionEvent event)
	{		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				clear = false;
				single = false;
				points.clear();
				initial = new Point1();
				initial.x = event.getX();
				initial.y = event.getY();
				points.add(initial);
				break;
				
				
			case MotionEvent.ACTION_MOVE:
				Point1 point = new Point1();
				point.x = event.getX();
				point.y = event.getY();
				points.add(point);			
				break;
				
			case MotionEvent.ACTION_UP:
				
				
				// Fewer than 6 samples, e.g. a tap giving one down and a couple of moves, counts
				// as no trace and falls back to the full-view outline; otherwise the start point
				// is appended again to close the shape.
				if (points.size() < 6)
				{
					points.clear();
					single = true;
				}
				else
				{
					points.add(initial);
				}
				
				// Set in both cases, so the next draw shows the dimmed surround.
				clear = true;
				break;
				
			default:
				break;
		}	
		
		// Force a redraw
		invalidate();
		return true;
	}
	
	public void construct()
	{
		// Rebuilds points as the view border, clockwise from the origin and repeating (0,0) to
		// close it; saveTrace then crops to the whole view.
		points.clear();
		Point1 one = new Point1();
		one.x = 0;
		one.y = 0;
		points.add(one);
		Point1 two = new Point1();
		two.x = mWidth;
		two.y = 0;
		points.add(two);
		Point1 three = new Point1();
		three.x = mWidth;
		three.y = mHeight;
		points.add(three);
		Point1 four = new Point1();
		four.x = 0;
		four.y = mHeight;
		points.add(four);
		Point1 five = new Point1();
		five.x = 0;
		five.y = 0;
		points.add(five);
	}
	
}
