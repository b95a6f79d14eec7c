/*
 * Weak reference to a View, so holding it does not keep the view alive.
 */
package com.obleno.omsdk.references;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewReference extends WeakReference<View> {
    public ViewReference(final View t) {
        super(t);
    }
}
