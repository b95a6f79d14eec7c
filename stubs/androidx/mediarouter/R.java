// Stand-in for androidx.mediarouter's R (the library's resources are not on a plain class path):
// only the ids this project uses; src/main/res defines them and aapt2 keeps these values.
package androidx.mediarouter;

public final class R {

    public static final class attr {
        public static int mediaRouteButtonStyle = 2130969840;
        public static int externalRouteEnabledDrawable = 2130969841;
    }

    public static final class style {
        public static int Theme_MediaRouter = 2131952464;
    }

    public static final class styleable {
        public static int[] MediaRouteButton = { 2130969841 };
        public static int MediaRouteButton_externalRouteEnabledDrawable = 0;
    }
}
