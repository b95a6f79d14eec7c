package com.bratebex.listen.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's settings switch; layouts name it in place of SwitchCompat.
 */
public class AimSwitch extends SwitchCompat {

    public AimSwitch(Context context) {
        super(context);
    }

    public AimSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AimSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
