package co.selberex.v1.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files at the size of the view that shows them.
 */
public class AuxiliaryMethods {

	/**
	 * The file's picture at exactly width x height, so that view coordinates are picture
	 * coordinates (TraceView draws it over the whole view and TraceActivity cuts it there).
	 */
	public static Bitmap setPic1(String path, int width, int height) {
		Bitmap b = setPic2(path, width, height);
		if (b == null || (b.getWidth() == width && b.getHeight() == height)) {
			return b;
		}
		return Bitmap.createScaledBitmap(b, width, height, true);
	}

	/**
	 * The file's picture decoded no larger than needed for a width x height view, aspect kept:
	 * it is sampled down by the largest whole factor that still covers the view on one side.
	 */
	public static Bitmap setPic2(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int photoW = options.outWidth;
		int photoH = options.outHeight;

		int scaleFactor = 1;
		if (width > 0 && height > 0) {
			scaleFactor = Math.max(1, Math.min(photoW / width, photoH / height));
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = scaleFactor;
		return BitmapFactory.decodeFile(path, options);
	}
}
