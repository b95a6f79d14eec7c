// Stand-in for androidx.mediarouter's MediaRouteButton (not served by any reachable registry): only
// the members this project calls. A view that draws the remote indicator its style names (under
// the media router theme, as the library's button), holds the route selector the cast button
// factory gives it and the dialog factory the app gives it; it opens no chooser.
package androidx.mediarouter.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.mediarouter.R;
import androidx.mediarouter.media.MediaRouteSelector;

public class MediaRouteButton extends View {

    private final Drawable remoteIndicator;
    private MediaRouteSelector selector;
    private MediaRouteDialogFactory dialogFactory;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.Theme_MediaRouter), attrs, R.attr.mediaRouteButtonStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        remoteIndicator = a.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        a.recycle();
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        this.dialogFactory = factory;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(getSuggestedMinimumWidth(), remoteIndicator.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight());
        int height = Math.max(getSuggestedMinimumHeight(), remoteIndicator.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = (getWidth() - remoteIndicator.getIntrinsicWidth()) / 2;
        int top = (getHeight() - remoteIndicator.getIntrinsicHeight()) / 2;
        remoteIndicator.setBounds(left, top, left + remoteIndicator.getIntrinsicWidth(), top + remoteIndicator.getIntrinsicHeight());
        remoteIndicator.draw(canvas);
    }
}
