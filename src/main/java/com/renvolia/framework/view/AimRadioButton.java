package com.renvolia.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.renvolia.framework.R;

/**
 * A RadioButton whose font is named in the layout by the radFont attribute (a file added to
 * TypefaceManager).
 */
public class AimRadioButton extends RadioButton {

	public AimRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AimRadioButton);
		String font = a.getString(R.styleable.AimRadioButton_radFont);
		a.recycle();
		if (font != null) {
			setTypeface(TypefaceManager.getTypeface(font));
		}
	}
}
