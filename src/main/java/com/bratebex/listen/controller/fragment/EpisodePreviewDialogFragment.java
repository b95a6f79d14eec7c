/*
 * Shows a bottom sheet preview of one on-demand episode with its image, title, progress,
 * description, expiry, and play, bookmark and share buttons. The caller supplies the show, the
 * episode and the play listener through setters before the view is created, and onCreateView fills
 * the layout only when an episode is set. While resumed, the fragment listens for audio events
 * from the application and the Chromecast singleton. Each on-demand event other than COMPLETE
 * re-runs updateButtons on the UI thread to refresh the play/pause icon, the progress and the
 * bookmark state. The bookmark button toggles the bookmark or opens login, then runs a short
 * progress animation whose last frame calls updateButtons again.
 */
package com.bratebex.listen.controller.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.OnDemandProgress;
import com.bratebex.listen.view.ExpandedBottomSheetDialogFragment;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.utils.Log;

public class EpisodePreviewDialogFragment extends ExpandedBottomSheetDialogFragment implements AudioEventListener {

    /**
     * Taken from the application singleton at construction. onPause and onResume still check it
     * before registering listeners.
     */
    private ListenMainApplication app =null;

    private ShowItem show=null;
    /**
     * Always stored as an on-demand item; the AudibleItem setter converts with
     * toAudibleOnDemandItem.
     */
    private AudibleOnDemandItem episode=null;

    /**
     * Attached to both the play and premium images in updateButtons, each tagged with the episode
     * so the listener can tell which episode was tapped.
     */
    private View.OnClickListener onPlayClickListener;
    private View rootView;

    /**
     * Nothing in this class saves show, episode or the play listener. A fragment recreated through
     * this constructor therefore has a null episode and shows an unfilled layout.
     */
    public EpisodePreviewDialogFragment() {
        app=ListenMainApplication.getInstance();
    }

    /**
     * Takes no arguments; configure the fragment with the setters before it is shown.
     */
    public static EpisodePreviewDialogFragment newInstance() {
        EpisodePreviewDialogFragment fragment = new EpisodePreviewDialogFragment();
        return fragment;
    }

    public void setShow(ShowItem show) {
        this.show = show;
    }

    /**
     * The argument is dereferenced for the conversion, so it must not be null.
     */
    public void setEpisode(AudibleItem episode) {
        this.episode = episode.toAudibleOnDemandItem();
    }

    public void setEpisode(AudibleOnDemandItem episode) {
        this.episode = episode;
    }

    public void setOnPlayClickListener(View.OnClickListener onPlayClickListener) {
        this.onPlayClickListener = onPlayClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the custom bottom sheet theme is in place before the dialog is
        // built.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_episode_preview, container, false);

        // With no episode, the inflated layout is returned untouched and no analytics or listeners
        // are set up.
        if(episode!=null) {
            if(show!=null) {
                // The page view is sent only when a show is also known, because it needs the
                // show's analytics type and id.
                AnalyticsManager.getInstance().sendPageView(show.getAnalyticsType(), show.id, episode.id);
            }

            ImageView imgEpisode=(ImageView)rootView.findViewById(R.id.imgEpisode);
            String episodeImageURL=episode.imageUrl;
            // The episode's own image is loaded at 800x450, centre-cropped, with 16-pixel rounded
            // corners. Failing that, the show's image is loaded at the same size without that
            // transformation. If neither URL exists, the view keeps its layout default.
            if(episodeImageURL!=null) {
                GlideApp.with(app).load(episodeImageURL).override(800,450)
                        .transform(new MultiTransformation(new CenterCrop(),new RoundedCorners(16)))
                        .transition(DrawableTransitionOptions.withCrossFade()).into(imgEpisode);
            }
            else {
                if(show!=null) {
                    episodeImageURL=show.getImageUrl();
                    if(episodeImageURL!=null) {
                        GlideApp.with(app).load(episodeImageURL).override(800,450)
                                .transition(DrawableTransitionOptions.withCrossFade()).into(imgEpisode);
                    }
                }
            }

            TextView txtEpisodeTitle=(TextView)rootView.findViewById(R.id.txtEpisodeTitle);
            txtEpisodeTitle.setText(episode.title);

            TextView txtEpisodeInfo=(TextView)rootView.findViewById(R.id.txtEpisodeInfo);
            String episodeDurationString=episode.getDurationHoursMins();
            txtEpisodeInfo.setText(episodeDurationString);

            TextView txtShowNotesTitle=(TextView)rootView.findViewById(R.id.txtShowNotesTitle);
            TextView txtShowNotes=(TextView)rootView.findViewById(R.id.txtEpisodeDescription);
            txtShowNotes.setText(episode.description);

            TextView txtExpiry=(TextView)rootView.findViewById(R.id.txtEpisodeExpiry);
            String expiryInfo=episode.getExpiryInfo();
            // The expiry line appears only when expiry info exists, as the localized prefix, a
            // space, then the info; otherwise it takes no space.
            if(expiryInfo!=null) {
                txtExpiry.setVisibility(View.VISIBLE);
                txtExpiry.setText(app.getLanguageString("episode_preview_expires_in")+" "+expiryInfo);
            }
            else {
                txtExpiry.setVisibility(View.GONE);
            }


            txtShowNotesTitle.setText(app.getLanguageString("episode_preview_episode_description"));

            ProgressBar prgListen=(ProgressBar)rootView.findViewById(R.id.prgListen);
            // The progress bar and the play background both take the app color, so the preview
            // matches the current theme.
            prgListen.setProgressTintList(ColorStateList.valueOf(app.getAppColor()));


            ((ImageView)rootView.findViewById(R.id.viePlayBackground)).getDrawable().setColorFilter(app.getAppColor(), PorterDuff.Mode.SRC_ATOP);

            // Sets the state-dependent parts of the layout, which audio events and the bookmark
            // animation later refresh through the same method.
            updateButtons();


        }

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        if(app!=null) {
            // Mirrors the registrations made in onResume, so events reach the fragment only while
            // it is resumed.
            app.removeAudioEventListener(this);
            AimChromecast.getInstance().removeAudioEventListener(this);
        }
    }

    @Override
    public void onResume() {
        if(app!=null) {
            // Both sources are registered because playback can run locally or on a Chromecast, and
            // both send on-demand events.
            app.addAudioEventListener(this);
            AimChromecast.getInstance().addAudioEventListener(this);

        }

        super.onResume();
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        // Only on-demand events are handled. Views are touched through runOnUiThread, because
        // updateButtons changes the layout.
        if(audioEvent.type == AudioEvent.AudioType.ON_DEMAND) {

            // The activity is null once the fragment is detached; events then are dropped, as
            // they are when no episode is set.
            if(getActivity()!=null && episode!=null) {
                switch(audioEvent.state) {
                    // IDLE through STOPPED fall through to one shared refresh. PROGRESS and ERROR
                    // repeat the same refresh separately, and COMPLETE changes nothing.
                    case IDLE:

                    case PLAYING:

                    case PAUSED:

                    case BUFFERING:

                    case STOPPED:
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateButtons();
                            }
                        });
                        break;

                    case PROGRESS:
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateButtons();
                            }
                        });
                        break;

                    case ERROR:
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateButtons();
                            }
                        });
                        break;

                    case COMPLETE:
                        break;
                }
            }

        }
    }

    /**
     * Does nothing for expired episodes. The analytics event is sent before the login check, so
     * taps by logged-out users are counted too. For a logged-in user the bookmark is toggled, with
     * haptic feedback and the added animation only on add, and animateBookmarkButton runs in both
     * directions. A logged-out user is sent to LoginActivity with request code 1234.
     */
    public View.OnClickListener onListenLaterButtonListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!episode.isExpired()) {
                AnalyticsManager.getInstance().sendEvent(episode.getCategory(), "later", episode.getAnalyticsId(), 0);
                if(app.isUserLoggedIn()) {
                    if(BookmarkManager.getInstance().containsBookmarkAudible(episode.id)) {
                        Log.d("AUD deleteBookmarkAudible(" + episode.id + ")");
                        BookmarkManager.getInstance().deleteBookmarkAudible(episode.id);
                    }
                    else {
                        Log.d("AUD addBookmarkAudible(" + episode + ")");
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        BookmarkManager.getInstance().addBookmarkAudible(episode);

                        startLaterAddedAnim();
                    }
                    animateBookmarkButton();
                } else {
                    Intent i=new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("fromSettings",true);
                    startActivityForResult(i,1234);
                }
            }
        }
    };


    /**
     * The subject replaces #APP# with the app name. The body depends on episode.type:
     * podcast_episode and boxset_episode have their own strings, and any other type uses the
     * listen-again string, with or without #HANDLE#. Every body then has #SHOW# and #SHUTTLE_LINK#
     * filled in. For example, a boxset_episode titled "Part 1" gets "Part 1" for #TITLE# and the
     * show name for #BOX_SET#. Without an episode, the body and link passed to share stay null.
     */
    public  View.OnClickListener onShareButtonListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsManager.getInstance().sendEvent("drawer", "share", null, 0);

            String javascript = null;
            String body = null;
            String subject = app.getLanguageString("share_subject").replace("#APP#",getString(R.string.app_name));

            if (episode!=null) {
                if (episode.type.equals("podcast_episode")) {
                    body = app.getLanguageString("share_podcast_episode").replace("#TITLE#", episode.title);
                } else if (episode.type.equals("boxset_episode")) {
                    body = app.getLanguageString("share_box_set_episode").replace("#TITLE#", episode.title).replace("#BOX_SET#", episode.show);
                } else {
                    if (episode.handle != null) {
                        body = app.getLanguageString("share_listen_again_show").replace("#HANDLE#", episode.handle);
                    } else {
                        body = app.getLanguageString("share_listen_again_show_no_handle");
                    }
                }

                body = body.replace("#SHOW#", episode.show).replace("#SHUTTLE_LINK#", episode.smartLink);
                javascript = episode.smartLink;
            }

            app.share(getActivity(), subject, body, javascript);
        }
    };



    /**
     * Swaps the bookmark icon for a progress bar that fills from 0 to 100 linearly over 500 ms.
     * The last frame reports the end value 100 and calls updateButtons, which hides the bar,
     * restores the icon and shows the new bookmark state.
     */
    private void animateBookmarkButton() {
        android.util.Log.d("ANI","animateBookmarkButton()");
        final ImageView imgListenLater=(ImageView)rootView.findViewById(R.id.imgListenLater);
        final ProgressBar imgListenLaterProgress=(ProgressBar)rootView.findViewById(R.id.prgListenLaterProgress);
        imgListenLater.setVisibility(View.GONE);
        imgListenLaterProgress.setVisibility(View.VISIBLE);
        imgListenLaterProgress.setMax(100);
        imgListenLaterProgress.setProgress(0);

        // The 0 to 100 range matches setMax(100), so each animated value maps straight onto the
        // bar.
        ValueAnimator va = ValueAnimator.ofInt(0, 100);
        int animationTime = 500;
        va.setInterpolator(new LinearInterpolator());
        va.setStartDelay(0);
        va.setDuration(animationTime);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                android.util.Log.d("ANI", "value: "+value);
                imgListenLaterProgress.setProgress(value);
                if(value==100) {
                    updateButtons();
                }
            }
        });

        va.start();
    }


    /**
     * Requires rootView and episode to be non-null. Its callers are onCreateView after the episode
     * check, audio events after the same check, and the end of the bookmark animation. Tags and
     * listeners are reassigned on every call, so repeated calls are harmless.
     */
    private void updateButtons() {
        Log.d("AUD updateButtons()");
        ImageView imgPlay=(ImageView) rootView.findViewById(R.id.imgPlay);
        ImageView imgPremium=(ImageView) rootView.findViewById(R.id.imgPremium);

        imgPlay.setTag(episode);
        imgPlay.setOnClickListener(onPlayClickListener);

        imgPremium.setTag(episode);
        imgPremium.setOnClickListener(onPlayClickListener);

        // The premium badge appears only when the episode is premium-only and the user is not
        // premium. It shares the play listener, so tapping it routes to the same handler.
        if(episode.isPremiumOnly && app.isUserPremium()==false){
            imgPremium.setVisibility(View.VISIBLE);
        }
        else
        {
            imgPremium.setVisibility(View.GONE);
        }


        // Icon and accessibility text follow the playback state of this episode, with #TITLE#
        // replaced by the episode title.
        if(app.isAudiblePlaying(episode)) {
            imgPlay.setImageResource(R.drawable.pause_small);
            imgPlay.setContentDescription(app.getLanguageString("access_audibles_pause_button").replace("#TITLE#",episode.title));
        } else {
            imgPlay.setImageResource(R.drawable.play_small);
            imgPlay.setContentDescription(app.getLanguageString("access_audibles_play_button").replace("#TITLE#",episode.title));
        }


        ProgressBar prgListen=(ProgressBar) rootView.findViewById(R.id.prgListen);
        TextView txtEpisodeDuration=(TextView)rootView.findViewById(R.id.txtEpisodeInfo);
        // The duration text view and progress bar are passed to OnDemandProgress together with the
        // episode for this refresh.
        OnDemandProgress.setOnDemandProgress(txtEpisodeDuration,prgListen,episode);


        // Buttons
        LinearLayout btnListenLater=(LinearLayout) rootView.findViewById(R.id.btnListenLater);
        ImageView imgListenLater=(ImageView)rootView.findViewById(R.id.imgListenLater);
        // Restores the visibilities that animateBookmarkButton changed, so a refresh always ends
        // in the resting icon state.
        imgListenLater.setVisibility(View.VISIBLE);
        TextView txtListenLater=(TextView)rootView.findViewById(R.id.txtListenLater);
        ProgressBar imgListenLaterProgress=(ProgressBar)rootView.findViewById(R.id.prgListenLaterProgress);
        imgListenLaterProgress.setVisibility(View.GONE);



        // When login is disabled the bookmark button is hidden entirely. When enabled, the click
        // listener is set regardless of the login state, and the login check happens inside the
        // click.
        if(app.isLoginEnabled()) {
            btnListenLater.setOnClickListener(onListenLaterButtonListener);

            if(BookmarkManager.getInstance().containsBookmarkAudible(episode.id)) {
                imgListenLater.setImageResource(R.drawable.bookmarked);
                btnListenLater.setHapticFeedbackEnabled(false);
                btnListenLater.setContentDescription(app.getLanguageString("access_episode_preview_remove_from_to_later_button","access_suffix_button"));
                txtListenLater.setText(app.getLanguageString("episode_preview_bookmarked"));
            } else {
                imgListenLater.setImageResource(R.drawable.bookmark);
                btnListenLater.setHapticFeedbackEnabled(true);
                btnListenLater.setContentDescription(app.getLanguageString("access_episode_preview_add_to_later_button","access_suffix_button"));
                txtListenLater.setText(app.getLanguageString("episode_preview_bookmark"));
            }
        } else {
            btnListenLater.setVisibility(View.GONE);
        }

        LinearLayout btnShare=(LinearLayout)rootView.findViewById(R.id.btnShare);
        ImageView imgShare=(ImageView)rootView.findViewById(R.id.imgShare);
        TextView txtShare=(TextView)rootView.findViewById(R.id.txtShare);

        // Sharing is always available, unlike the bookmark button.
        btnShare.setOnClickListener(onShareButtonListener);
        btnShare.setContentDescription(app.getLanguageString("access_episode_preview_share_button","access_suffix_button"));
        txtShare.setText(app.getLanguageString("episode_preview_share"));

    }

    protected void startLaterAddedAnim() {
        // The host activity is cast to MainActivity, so adding a bookmark from any other host
        // activity throws ClassCastException.
        if (getActivity()!=null) {
            ((MainActivity) getActivity()).startLaterAddedAnim();
        }
    }

}
