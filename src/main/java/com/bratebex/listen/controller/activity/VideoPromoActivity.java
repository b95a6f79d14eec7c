package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;

/**
 * Shown after a live event's stream (extra videoEventItem): the event's image and title with a
 * button to its link for this app and station.
 */
public class VideoPromoActivity extends ListenOverlayActivity {

    private VideoEventItem videoEventItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_promo);
        if (app == null || !app.frameworkInitialised) return;

        videoEventItem = (VideoEventItem) getIntent().getSerializableExtra("videoEventItem");
        if (videoEventItem == null) {
            finish();
            return;
        }
        GlideApp.with(thisActivity).load(videoEventItem.getImageHeroLargeUrl()).into((ImageView) findViewById(R.id.imgEventPromo));
        ((TextView) findViewById(R.id.txtEventPromoTitle)).setText(listenApp.getLanguageString("video_post_event_title"));
        ((TextView) findViewById(R.id.txtEventPromoDescription)).setText(videoEventItem.getTitle());
        ((TextView) findViewById(R.id.txtButton)).setText(listenApp.getLanguageString("video_post_event_button"));

        final String url = videoEventItem.getShuttleLinkUrl(listenApp.getAppIdNo(), listenApp.getStationIdNo());
        findViewById(R.id.lytButton).setVisibility(url != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.lytButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().sendEvent("event", "click_post_event", videoEventItem.getTitle(), 1);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finish();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
