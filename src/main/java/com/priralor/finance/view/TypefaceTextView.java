package com.priralor.finance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.priralor.finance.R;

/**
 * A TextView whose typeface is the font named by its tf attribute (ROBOTO_BLACK ... ROBOTO_REGULAR),
 * read from assets/fonts.
 */
public class TypefaceTextView extends TextView {
	// the font files of the tf attribute's values, in their order in attrs.xml
	private static final String[] FONTS = { "Roboto-Black", "Roboto-Bold", "Roboto-Light", "Roboto-Medium", "Roboto-Regular" };

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextView_Typefaces);
		int tf = a.getInt(R.styleable.TextView_Typefaces_tf, -1);
		a.recycle();
		if (tf >= 0) {
			setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + FONTS[tf] + ".ttf"));
		}
	}
}
