package com.renvolia.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvolia.framework.R;

/**
 * A TextView whose font is named in the layout by the textFont attribute (a file added to
 * TypefaceManager).
 */
public class AimTextView extends TextView {

	public AimTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AimTextView);
		String font = a.getString(R.styleable.AimTextView_textFont);
		a.recycle();
		if (font != null) {
			setTypeface(TypefaceManager.getTypeface(font));
		}
	}
}
