// Stand-in for androidx.mediarouter's MediaRouteButton (not served by any reachable registry): only
// the members this project calls. A plain View that holds the route selector the cast button
// factory gives it and the dialog factory the app gives it; it opens no chooser.
package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.mediarouter.media.MediaRouteSelector;

public class MediaRouteButton extends View {

    private MediaRouteSelector selector;
    private MediaRouteDialogFactory dialogFactory;

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        this.dialogFactory = factory;
    }
}
