/*
 * Base bottom sheet for premium subscription prompts. Subclasses build the layout and call
 * setGenericInfo and setCarousel to fill it from the app's premium info and a list of stations or
 * shows. The subscribe button starts a purchase once the user is logged in; otherwise it opens the
 * login screen first and resumes in onActivityResult. Purchase and restore outcomes arrive through
 * the RevenueCatListener callbacks. On success these start the premium status feed with this
 * fragment as observer, and update() then reinitializes the stream and closes the sheet. Analytics
 * events record the prompt's view, button press and close.
 */
package com.bratebex.listen.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.BrowserActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.adapter.PremiumCarouselAdapter;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.SerendipityManager;
import com.bratebex.listen.utils.blur.BlurTransformation;
import com.bratebex.listen.view.CenterZoomLayoutManager;
import com.bratebex.listen.view.ExpandedBottomSheetDialogFragment;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class PremiumDialogFragment extends ExpandedBottomSheetDialogFragment implements RevenueCatManager.RevenueCatListener, Observer {
    private static final String TAG = PremiumDialogFragment.class.getSimpleName();

    /**
     * Most methods read this without a null check, and setGenericInfo is the only one that tests
     * it, so it must be assigned before the sheet is shown or any callback fires.
     */
    protected ListenMainApplication app = null;
    /**
     * Set by displayLinks. LinkClick compares a tapped URL with termsUrl to pick the browser
     * title, so any other link is titled as the privacy link.
     */
    protected String termsUrl = null;
    protected String privacyUrl = null;

    protected View rootView;

    protected RecyclerView recItems;
    protected ImageView imgNowPlaying;
    protected TextView txtNowPlayingStation;
    protected TextView txtNowPlayingTrack;
    protected TextView txtNowPlayingArtist;

    protected CenterZoomLayoutManager layoutManager;
    protected PremiumCarouselAdapter adapter;
    protected SnapHelper snapHelper;
    /**
     * Kept so checkSnapPositionChanged can turn an adapter position back into an item index with a
     * modulo on the list size.
     */
    protected List<Object> carouselItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);

        AnalyticsManager.getInstance().sendEvent("premium_prompt", "view", null, 1L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Starts the app's shows feed each time the view is destroyed, whether the sheet closed
        // after a purchase or was simply dismissed.
        app.startAppShowsFeed(app);

        AnalyticsManager.getInstance().sendEvent("premium_prompt", "closed", null, 1L);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d(TAG, "onActivityResult()");
        // 1234 is the login activity request code
        if (requestCode == 1234) {
            Log.d(TAG, "requestCode == MainActivity.LOGIN_ACTIVITY_ID");

            // The premium flag decides what happens after login. If the account is already
            // premium, the login restored a subscription, so a restore message shows and the sheet
            // closes. If the user is logged in but not premium, the flow continues straight into
            // the purchase. If login was abandoned, nothing happens and the sheet stays open.
            Log.d(TAG, "isUserPremium(): " + app.isUserPremium());
            if (app.isUserPremium()) {
                Toast.makeText(getContext(), app.getLanguageString("rc_restore_completed"), Toast.LENGTH_LONG).show();
                dismiss();
            }
            else {
                if (app.isUserLoggedIn()) {
                    subscribe();
                }
            }
        }
    }

    private void subscribe() {
        // Starts a purchase of the manager's premium package from the hosting activity. This
        // fragment handles the outcome in onPurchase and onPurchaseError.
        RevenueCatManager.getInstance().makePurchase(getActivity(), RevenueCatManager.getInstance().getPremiumPackage());
    }

    private View.OnClickListener onSubscribeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The analytics label records whether the button offered a trial or a paid
            // subscription at the moment of the tap.
            AnalyticsManager.getInstance().sendEvent("premium_prompt", "button", app.isTrialAvailable() ? "Trial" : "Payment", 1L);

            if (app.isUserLoggedIn()) {
                subscribe();
            }
            else {
                // Log in before making subscription
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("fromSettings", true);
                intent.putExtra("showPremiumFlow", true);
                // Request code 1234 routes the login result back to onActivityResult, which
                // continues into the purchase if the user is now logged in.
                startActivityForResult(intent, 1234);
            }
        }
    };

    private View.OnClickListener onRestoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Log in before checking subscriptions
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            intent.putExtra("showPremiumFlow", true);
            // Restore uses the same login request as subscribe. onActivityResult closes the sheet
            // if the logged-in account is already premium, and otherwise continues into a
            // purchase.
            startActivityForResult(intent, 1234);
        }
    };

    /**
     * Replaces the default URLSpan so that a tapped link opens BrowserActivity inside the app,
     * passing the URL and a title.
     */
    private class LinkClick extends ClickableSpan {
        private String mUrl;

        LinkClick(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("url", mUrl);
            intent.putExtra("showControls", false);
            // Any URL other than termsUrl gets the privacy title, including when termsUrl is still
            // null, because equals(null) returns false.
            if (mUrl.equals(termsUrl))
                intent.putExtra("title", app.getLanguageString("settings_account_terms"));
            else
                intent.putExtra("title", app.getLanguageString("settings_account_privacy"));

            intent.putExtra("appTint", true);
            startActivity(intent);
        }
    }

    private View.OnClickListener onDismissButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        Log.d(TAG, "update()");

        // Reacts only to the premium status feed that onPurchase or onRestore started with this
        // fragment as observer.
        if (observable == app.initFeed.premiumStatusFeed) {
            Log.d(TAG, "observable == app.initFeed.premiumStatusFeed");

            // Unregistering first makes the refresh and dismiss below run only once for each feed
            // that was started.
            app.initFeed.premiumStatusFeed.deleteObserver(this);

            Log.d(TAG, "premiumStatusItem: " + app.initFeed.premiumStatusFeed.getPremiumStatusItem().toString());

            SerendipityManager.getInstance().updateMetadata();

            // Posting to rootView runs the block on the UI thread after the current notification
            // returns.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Dismiss the dialog");

                    try {
                        Log.d(TAG, "isUserPremium: " + app.isUserPremium());
                        // A premium station that is playing is restarted with stopStreaming and
                        // startStreaming. In every other case, initStream is called with the
                        // current station's id. Exceptions from either path are logged and
                        // swallowed, so dismiss below still runs.
                        if (app.isPlaying() && StationManager.getInstance().isPremium()) {
                            // Reinitialize stream
                            app.stopStreaming();
                            app.startStreaming();
                        }
                        else {
                            // Initialize stream
                            StationManager.getInstance().initStream(app.currentStation.getId());
                        }
                    }
                    catch (Exception ex) {
                        Log.d(TAG, "Exception: " + ex.getMessage());
                        ex.printStackTrace();
                    }

                    dismiss();
                }
            });
        }
    }

    /**
     * Of the listener callbacks, only the error, purchase and restore ones act. The init, login,
     * offerings and subscriptions results are ignored by this sheet.
     */
    @Override
    public void onInitComplete(boolean success, boolean restoreError) {
        // Do nothing
    }

    @Override
    public void onLogin(CustomerInfo customerInfo) {
        // Do nothing
    }

    @Override
    public void onOfferings(Offerings offerings) {
        // Do nothing
    }

    @Override
    public void onSubscriptionsError(PurchasesError error) {
        Toast.makeText(getContext(), RevenueCatManager.getInstance().getErrorText(error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSubscriptions(List<StoreProduct> storeProducts) {
        // Do nothing
    }

    @Override
    public void onOfferingsError(PurchasesError error) {
        Toast.makeText(getContext(), RevenueCatManager.getInstance().getErrorText(error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchase(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
        // A successful purchase does not close the sheet directly. Starting the premium status
        // feed leads to update(), which refreshes the stream and then dismisses.
        Toast.makeText(getContext(), app.getLanguageString("rc_purchase_completed"), Toast.LENGTH_LONG).show();

        // Refresh premium status
        app.initFeed.startPremiumStatusFeed(this);
    }

    @Override
    public void onPurchaseError(PurchasesError error, boolean userCancelled) {
        // A user cancel shows nothing. Otherwise the #ERROR_CODE# placeholder is filled with the
        // enum name of the error code, or with ??? when no error object was passed.
        if (!userCancelled) {
            String message = app.getLanguageString("rc_purchase_error");
            if (error != null) {
                message = message.replace("#ERROR_CODE#", error.getCode().name());
            }
            else {
                message = message.replace("#ERROR_CODE#", "???");
            }
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRestore(CustomerInfo customerInfo) {
        // Success is judged by the manager's subscription flag, not by the customer info passed
        // in. Without a subscription, the restore error text gets NO_VALID_SUBSCRIPTION as its
        // code.
        if (RevenueCatManager.getInstance().isSubscribed()) {
            Toast.makeText(getContext(), app.getLanguageString("rc_restore_completed"), Toast.LENGTH_LONG).show();

            // Refresh premium status
            app.initFeed.startPremiumStatusFeed(this);
        }
        else {
            Toast.makeText(getContext(), app.getLanguageString("rc_restore_error").replace("#ERROR_CODE#", "NO_VALID_SUBSCRIPTION"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRestoreError(PurchasesError error) {
        Toast.makeText(getContext(), app.getLanguageString("rc_restore_error").replace("#ERROR_CODE#", error.getCode().name()), Toast.LENGTH_LONG).show();
    }

    /**
     * Fills the shared premium texts from the app's premium info item. If app, the feed or the
     * item is missing, the texts keep their layout values, but the subscribe and dismiss listeners
     * and the gold button color are still applied. textColor reaches only the terms text, through
     * displayLinks.
     */
    protected void setGenericInfo(int textColor) {
        if (app != null && app.premiumInfoFeed != null) {
            PremiumInfoItem premiumInfoItem = app.premiumInfoFeed.getPremiumInfoItem();
            if (premiumInfoItem != null) {
                TextView txtPremiumHeader = rootView.findViewById(R.id.txtPremiumHeader);
                txtPremiumHeader.setText(Html.fromHtml(premiumInfoItem.premiumHeaderGeneric));
                // The header's accessibility description is copied from the root view's content
                // description, not taken from its HTML text.
                txtPremiumHeader.setContentDescription(rootView.getContentDescription());

                // Each of the five benefit rows follows the same rule: a null or empty string
                // hides the whole row layout, not just its text, so the remaining rows close up.
                if (premiumInfoItem.premiumBenefit1 != null && !premiumInfoItem.premiumBenefit1.isEmpty()) {
                    TextView txtPremiumBenefit1 = rootView.findViewById(R.id.txtPremiumBenefit1);
                    txtPremiumBenefit1.setText(Html.fromHtml(premiumInfoItem.premiumBenefit1));
                }
                else {
                    View lytPremiumBenefit1 = rootView.findViewById(R.id.lytPremiumBenefit1);
                    lytPremiumBenefit1.setVisibility(View.GONE);
                }

                if (premiumInfoItem.premiumBenefit2 != null && !premiumInfoItem.premiumBenefit2.isEmpty()) {
                    TextView txtPremiumBenefit2 = rootView.findViewById(R.id.txtPremiumBenefit2);
                    txtPremiumBenefit2.setText(Html.fromHtml(premiumInfoItem.premiumBenefit2));
                }
                else {
                    View lytPremiumBenefit2 = rootView.findViewById(R.id.lytPremiumBenefit2);
                    lytPremiumBenefit2.setVisibility(View.GONE);
                }

                if (premiumInfoItem.premiumBenefit3 != null && !premiumInfoItem.premiumBenefit3.isEmpty()) {
                    TextView txtPremiumBenefit3 = rootView.findViewById(R.id.txtPremiumBenefit3);
                    txtPremiumBenefit3.setText(Html.fromHtml(premiumInfoItem.premiumBenefit3));
                }
                else {
                    View lytPremiumBenefit3 = rootView.findViewById(R.id.lytPremiumBenefit3);
                    lytPremiumBenefit3.setVisibility(View.GONE);
                }

                if (premiumInfoItem.premiumBenefit4 != null && !premiumInfoItem.premiumBenefit4.isEmpty()) {
                    TextView txtPremiumBenefit4 = rootView.findViewById(R.id.txtPremiumBenefit4);
                    txtPremiumBenefit4.setText(Html.fromHtml(premiumInfoItem.premiumBenefit4));
                }
                else {
                    View lytPremiumBenefit4 = rootView.findViewById(R.id.lytPremiumBenefit4);
                    lytPremiumBenefit4.setVisibility(View.GONE);
                }

                if (premiumInfoItem.premiumBenefit5 != null && !premiumInfoItem.premiumBenefit5.isEmpty()) {
                    TextView txtPremiumBenefit5 = rootView.findViewById(R.id.txtPremiumBenefit5);
                    txtPremiumBenefit5.setText(Html.fromHtml(premiumInfoItem.premiumBenefit5));
                }
                else {
                    View lytPremiumBenefit5 = rootView.findViewById(R.id.lytPremiumBenefit5);
                    lytPremiumBenefit5.setVisibility(View.GONE);
                }

                TextView txtPremiumFooter = rootView.findViewById(R.id.txtPremiumFooter);
                txtPremiumFooter.setText(Html.fromHtml(premiumInfoItem.premiumFooter));

                TextView txtButtonTitle = rootView.findViewById(R.id.txtButtonTitle);
                // The button text and its spoken description switch between trial and activate
                // wording. The description is that wording, a space, and the access suffix string.
                if (app.isTrialAvailable()) {
                    txtButtonTitle.setText(premiumInfoItem.premiumButtonTrial);
                    rootView.findViewById(R.id.lytButton).setContentDescription(premiumInfoItem.premiumButtonTrial + " " + app.getLanguageString("access_suffix_button"));
                }
                else {
                    txtButtonTitle.setText(premiumInfoItem.premiumButtonActivate);
                    rootView.findViewById(R.id.lytButton).setContentDescription(premiumInfoItem.premiumButtonActivate + " " + app.getLanguageString("access_suffix_button"));
                }
                txtButtonTitle.setTextColor(getResources().getColor(R.color.white));

                Button btnDismiss = rootView.findViewById(R.id.btnDismiss);
                btnDismiss.setText(premiumInfoItem.premiumButtonDismiss);

                displayLinks(textColor);
            }
        }

        View lytButton = rootView.findViewById(R.id.lytButton);
        lytButton.setOnClickListener(onSubscribeButtonListener);

        CardView btnSubscribe = rootView.findViewById(R.id.btnSubscribe);
        btnSubscribe.setCardBackgroundColor(getResources().getColor(R.color.premium_gold));

        Button btnDismiss = rootView.findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(onDismissButtonListener);
    }

    /**
     * Sets up the restore link and the terms text. The restore link shows only to users who are
     * not logged in, because logging in already leads to the premium check in onActivityResult.
     */
    private void displayLinks(int textColor) {
        TextView txtPremiumRestore = rootView.findViewById(R.id.txtPremiumRestore);
        if (!app.isUserLoggedIn()) {
            txtPremiumRestore.setVisibility(View.VISIBLE);
            txtPremiumRestore.setText(app.getLanguageString("premium_dialog_already_subscribed"));
            txtPremiumRestore.setOnClickListener(onRestoreButtonListener);
        }
        else {
            txtPremiumRestore.setVisibility(View.GONE);
        }

        TextView txtPremiumTermsInfo = rootView.findViewById(R.id.txtPremiumTermsInfo);
        String text = app.getLanguageString("premium_dialog_terms_info");
        // The terms text holds #TERMS_URL# and #PRIVACY_URL# placeholders. If a lookup or replace
        // throws, the catch leaves any remaining placeholders in the text, and the URL fields may
        // stay null.
        try {
            termsUrl = app.getTermsUrl();
            text = text.replace("#TERMS_URL#", termsUrl);
            privacyUrl = app.getPrivacyUrl();
            text = text.replace("#PRIVACY_URL#", privacyUrl);
        }
        catch (Exception ex) {

        }
        txtPremiumTermsInfo.setText(Html.fromHtml(text));
        txtPremiumTermsInfo.setTextColor(textColor);
        // LinkMovementMethod makes the spans in this TextView respond to taps; without it, the
        // LinkClick spans set below would never fire.
        txtPremiumTermsInfo.setMovementMethod(LinkMovementMethod.getInstance());
        if (txtPremiumTermsInfo.getText() instanceof Spannable) {
            // Route the links through the in-app browser instead of the default URL handling
            Spannable spans = (Spannable) txtPremiumTermsInfo.getText();
            int start = 0;
            int end = spans.length();
            SpannableStringBuilder spanText = new SpannableStringBuilder(txtPremiumTermsInfo.getText());
            URLSpan[] urlSpans = spans.getSpans(start, end, URLSpan.class);
            // The URLSpans are read from the original text before the copy is cleared, and each
            // link range is then covered by a LinkClick with the same start and end. Clearing
            // removes every other span too, so the copy keeps only the link spans.
            spanText.clearSpans();
            for (URLSpan span : urlSpans) {
                LinkClick linkClick = new LinkClick(span.getURL());
                spanText.setSpan(linkClick, spans.getSpanStart(span), spans.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txtPremiumTermsInfo.setText(spanText);
        }
    }

    /**
     * Builds the horizontal carousel of stations and shows and the now-playing panel for the
     * selected item. A null or empty list hides the carousel instead. A selectedItemIdx of -1
     * means no selection and is treated as 0.
     */
    protected void setCarousel(List<Object> carouselItems, int selectedItemIdx) {
        this.carouselItems = carouselItems;

        if (carouselItems != null && carouselItems.size() != 0) {
            if (selectedItemIdx == -1)
                selectedItemIdx = 0;

            recItems = rootView.findViewById(R.id.recItems);
            imgNowPlaying = rootView.findViewById(R.id.imgNowPlaying);
            txtNowPlayingStation = rootView.findViewById(R.id.txtNowPlayingStation);
            txtNowPlayingTrack = rootView.findViewById(R.id.txtNowPlayingTrack);
            txtNowPlayingArtist = rootView.findViewById(R.id.txtNowPlayingArtist);

            adapter = new PremiumCarouselAdapter();
            layoutManager = new CenterZoomLayoutManager(app);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(layoutManager);
            recItems.setAdapter(adapter);
            recItems.addOnScrollListener(scrollListener);
            snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recItems);

            adapter.submitList(carouselItems);

            // The start position is a multiple of the list size shifted by the index, so a modulo
            // on the size recovers an item index. For example, 4 items and index 2 give 4*100+2-1
            // = 401. The 2-pixel smoothScrollBy 100 ms later starts a scroll whose end, through
            // scrollListener, runs checkSnapPositionChanged.
            layoutManager.scrollToPosition(carouselItems.size() * 100 + selectedItemIdx - 1);
            recItems.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recItems.smoothScrollBy(2, 0);
                }
            }, 100);

            // The panel is filled straight from the chosen index rather than waiting for the first
            // snap. Items that are neither stations nor shows leave it unchanged.
            Object carouselItem = carouselItems.get(selectedItemIdx);
            Log.d(TAG, "selectedIdx: " + selectedItemIdx);
            Log.d(TAG, "carouselItem: " + carouselItem.toString());
            if (carouselItem instanceof StationListItem) {
                displayStationInfo((StationListItem)carouselItem);
            }
            else if (carouselItem instanceof ShowItem) {
                displayShowInfo((ShowItem) carouselItem);
            }
        }
        else {
            hideCarousel();
        }
    }

    protected void hideCarousel() {
        rootView.findViewById(R.id.lytPremiumCarousel).setVisibility(View.GONE);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the idle state is handled, so the panel updates once a drag or fling has
            // settled, not on every scroll step.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkSnapPositionChanged();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private void checkSnapPositionChanged() {
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView != null) {
            final int position = layoutManager.getPosition(snapView);

            // The modulo maps a position past the end of the list back into it. For example,
            // position 402 in a 4-item list shows item 2.
            final int carouselIdx = position % carouselItems.size();
            final Object carouselItem = carouselItems.get(carouselIdx);
            if (carouselItem != null) {
                if (carouselItem instanceof StationListItem) {
                    displayStationInfo((StationListItem)carouselItem);
                }
                else if (carouselItem instanceof ShowItem) {
                    displayShowInfo((ShowItem) carouselItem);
                }
            }
        }
    }

    private void displayStationInfo(final StationListItem stationListItem) {
        // The artwork is center-cropped and blurred into the background image view, with a
        // cross-fade from the previous image.
        MultiTransformation multi = new MultiTransformation(new CenterCrop(), new BlurTransformation(25, 3));
        GlideApp.with(app).load(stationListItem.stationNowPlaying.nowPlayingImage)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(multi))
                .into(imgNowPlaying);
        // Visibility is set back to VISIBLE because displayShowInfo hides the station line.
        txtNowPlayingStation.setVisibility(View.VISIBLE);
        txtNowPlayingStation.setText(stationListItem.stationName);
        txtNowPlayingTrack.setText(stationListItem.stationNowPlaying.nowPlayingTrack);
        txtNowPlayingArtist.setText(stationListItem.stationNowPlaying.nowPlayingArtist);
    }

    private void displayShowInfo(final ShowItem showItem) {
        MultiTransformation multi = new MultiTransformation(new CenterCrop(), new BlurTransformation(25, 3));
        GlideApp.with(app).load(showItem.getHighlightedImageUrl())
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(multi))
                .into(imgNowPlaying);
        // Shows have no station name, so that line is hidden. The track line gets the title, and
        // the artist line gets the episode count: 1 uses the singular word, and 3 becomes 3
        // followed by the plural word.
        txtNowPlayingStation.setVisibility(View.GONE);
        txtNowPlayingTrack.setText(showItem.title);
        StringBuilder sb = new StringBuilder();
        sb.append(showItem.numAudibles).append(" ").append(app.getLanguageString(showItem.numAudibles == 1 ? "episode_singular" : "episodes_plural"));
        txtNowPlayingArtist.setText(sb.toString());
    }

    /**
     * Appends the trial or subscribe suffix to the given text, using the same isTrialAvailable
     * test that picks the button wording.
     */
    public String getAccessibilityText(String text) {
        StringBuilder accessText = new StringBuilder(text);
        if (app.isTrialAvailable()) {
            accessText.append(" ").append(app.getLanguageString("access_premium_trial_button"));
        }
        else {
            accessText.append(" ").append(app.getLanguageString("access_premium_subscribe_button"));
        }
        return accessText.toString();
    }
}
