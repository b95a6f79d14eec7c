package com.bratebex.listen.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * A drawable callback for a one-shot frame animation: it passes every call on to the view that
 * shows the animation and calls onAnimationComplete once the last frame is drawn.
 */
public abstract class AnimationDrawableCallback implements Drawable.Callback {
    private final Drawable lastFrame;
    private final Drawable.Callback wrappedCallback;
    private boolean isCallbackTriggered = false;

    public AnimationDrawableCallback(AnimationDrawable animationDrawable, Drawable.Callback callback) {
        lastFrame = animationDrawable.getFrame(animationDrawable.getNumberOfFrames() - 1);
        wrappedCallback = callback;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (wrappedCallback != null) {
            wrappedCallback.invalidateDrawable(who);
        }
        if (!isCallbackTriggered && lastFrame != null && lastFrame.equals(who.getCurrent())) {
            isCallbackTriggered = true;
            onAnimationComplete();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (wrappedCallback != null) {
            wrappedCallback.scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (wrappedCallback != null) {
            wrappedCallback.unscheduleDrawable(who, what);
        }
    }

    public abstract void onAnimationComplete();
}
