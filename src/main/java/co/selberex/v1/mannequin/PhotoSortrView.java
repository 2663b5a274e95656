package co.selberex.v1.mannequin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The outfit canvas. Pieces are drawn in the order they were put on it, the last on top. One
 * finger moves the topmost piece under it; a second finger resizes that piece by the ratio of
 * the distances between the two fingers.
 */
public class PhotoSortrView extends View {

	// A piece never shrinks below a fifth of its picture's size.
	private static final float MIN_SCALE = 0.2f;

	private ArrayList<Bitmap> mQueue = new ArrayList<Bitmap>();

	private ArrayList<Piece> mPieces = new ArrayList<Piece>();

	private Piece mTouched;

	private float mLastX, mLastY, mLastSpan;

	private static class Piece {
		Bitmap bitmap;
		// The centre of the piece on the canvas, and its size against its picture's.
		float x, y, scale = 1;

		RectF bounds() {
			float w = bitmap.getWidth() * scale / 2, h = bitmap.getHeight() * scale / 2;
			return new RectF(x - w, y - h, x + w, y + h);
		}
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Queues a picture; loadImages puts it on the canvas. */
	public void addImage(Context context, Bitmap bitmap) {
		mQueue.add(bitmap);
	}

	/** Puts the queued pictures in the middle of the canvas, above the pieces already there. */
	public void loadImages(Context context) {
		for (Bitmap b : mQueue) {
			Piece p = new Piece();
			p.bitmap = b;
			p.x = getWidth() / 2f;
			p.y = getHeight() / 2f;
			mPieces.add(p);
		}
		mQueue.clear();
		invalidate();
	}

	public void clearImages() {
		mPieces.clear();
	}

	/** Lets go of every picture, queued or placed, when the screen pauses. */
	public void unloadImages() {
		mQueue.clear();
		mPieces.clear();
	}

	/** The D-pad centre key brings the bottom piece to the top, so a covered piece shows. */
	public void trackballClicked() {
		if (!mPieces.isEmpty()) {
			mPieces.add(mPieces.remove(0));
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Piece p : mPieces) {
			canvas.drawBitmap(p.bitmap, null, p.bounds(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouched = null;
			for (int i = mPieces.size() - 1; i >= 0 && mTouched == null; i--) {
				if (mPieces.get(i).bounds().contains(event.getX(), event.getY())) {
					mTouched = mPieces.get(i);
				}
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastSpan = span(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on moving the piece from where it is.
			int stays = (event.getActionIndex() == 0) ? 1 : 0;
			mLastX = event.getX(stays);
			mLastY = event.getY(stays);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouched == null) {
				break;
			}
			if (event.getPointerCount() > 1) {
				float span = span(event);
				mTouched.scale = Math.max(MIN_SCALE, mTouched.scale * span / mLastSpan);
				mLastSpan = span;
			} else {
				mTouched.x += event.getX() - mLastX;
				mTouched.y += event.getY() - mLastY;
				mLastX = event.getX();
				mLastY = event.getY();
			}
			invalidate();
			break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

}
