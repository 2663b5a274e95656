package co.selberex.v1.mannequin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The sideways scrolling strip of MannequinActivity. The framework's Gallery already binds an
 * adapter, scrolls horizontally and reports a tapped item with its child view.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
