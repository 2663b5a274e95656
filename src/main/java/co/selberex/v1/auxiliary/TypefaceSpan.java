package co.selberex.v1.auxiliary;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;

/**
 * Sets the typeface of the assets font fonts/&lt;fontFile&gt; on the text it spans. Each font is
 * loaded once and kept.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private static final HashMap<String, Typeface> sTypefaceCache = new HashMap<String, Typeface>();

	private Typeface mTypeface;

	public TypefaceSpan(Context context, String fontFile) {
		synchronized (sTypefaceCache) {
			mTypeface = sTypefaceCache.get(fontFile);
			if (mTypeface == null) {
				mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
						"fonts/" + fontFile);
				sTypefaceCache.put(fontFile, mTypeface);
			}
		}
	}

	public Typeface getTypeface() {
		return mTypeface;
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		apply(p);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		apply(tp);
	}

	private void apply(Paint paint) {
		paint.setTypeface(mTypeface);
		// Needed for custom fonts to render with subpixel positioning.
		paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
