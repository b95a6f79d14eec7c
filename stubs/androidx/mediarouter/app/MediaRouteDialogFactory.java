// Stand-in for androidx.mediarouter's MediaRouteDialogFactory (not served by any reachable
// registry): the type a MediaRouteButton is given for its route dialogs; the stand-in button opens
// none.
package androidx.mediarouter.app;

public class MediaRouteDialogFactory {
}
