package com.renvolia.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.renvolia.framework.R;

/**
 * A Button whose font is named in the layout by the buttonFont attribute (a file added to
 * TypefaceManager).
 */
public class AimButton extends Button {

	public AimButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AimButton);
		String font = a.getString(R.styleable.AimButton_buttonFont);
		a.recycle();
		if (font != null) {
			setTypeface(TypefaceManager.getTypeface(font));
		}
	}
}
