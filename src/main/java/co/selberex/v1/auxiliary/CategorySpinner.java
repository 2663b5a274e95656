/*
 * Spinner subclass that adds no behaviour of its own; its three constructors pass straight to
 * Spinner, so it can be made in code or inflated from layout XML, with or without a default style.
 */
package co.selberex.v1.auxiliary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The category picker of the edit and new-piece screens.
 */
public class CategorySpinner extends Spinner {

	public CategorySpinner(Context context) {
		super(context);
	}

	public CategorySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategorySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
