// Stand-in for Play services cast's IntroductoryOverlay (Play services cannot run here): keeps what
// its builder is given; with no cast devices here, showing it draws nothing.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.MenuItem;

public class IntroductoryOverlay {
    private final Activity activity;
    private final MenuItem menuItem;
    private final String titleText;
    private final int overlayColor;
    private final boolean singleTime;

    private IntroductoryOverlay(Builder builder) {
        activity = builder.activity;
        menuItem = builder.menuItem;
        titleText = builder.titleText;
        overlayColor = builder.overlayColor;
        singleTime = builder.singleTime;
    }

    public void show() {
    }

    public static class Builder {
        private final Activity activity;
        private final MenuItem menuItem;
        private String titleText;
        private int overlayColor;
        private boolean singleTime;

        public Builder(Activity activity, MenuItem menuItem) {
            this.activity = activity;
            this.menuItem = menuItem;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setOverlayColor(int overlayColor) {
            this.overlayColor = overlayColor;
            return this;
        }

        public Builder setSingleTime() {
            this.singleTime = true;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}
