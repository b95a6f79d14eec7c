package com.bratebex.listen.utils;

import androidx.mediarouter.app.MediaRouteDialogFactory;

/**
 * The dialog factory the app's cast button is given, so its route dialogs follow the app theme.
 */
public class ThemeableMediaRouteDialogFactory extends MediaRouteDialogFactory {
}
