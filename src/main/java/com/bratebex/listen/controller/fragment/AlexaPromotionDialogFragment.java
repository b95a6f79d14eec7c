/*
 * Shows an Alexa promotion bottom sheet whose layout depends on a PromotionType, which must be set
 * through setType before onCreateView runs and defaults to BIG_SIZE. The SMALL_SIZE variant hides
 * the device image and the two-button row and shows a single "not now" button. Any other type
 * shows the "remind" and "no Alexa" buttons instead. Every button sends an "alexa" analytics
 * event, reports the choice to AlexaPromotionManager and dismisses the sheet. The link button also
 * opens the Alexa app-to-app flow for logged-in users, or sends other users to LoginActivity
 * first.
 */
package com.bratebex.listen.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.model.AlexaPromotionManager;
import com.bratebex.listen.utils.AlexaAccountManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AlexaPromotionDialogFragment extends BottomSheetDialogFragment {
    private static final String TAG = AlexaPromotionDialogFragment.class.getSimpleName();

    /**
     * Read in onCreateView and again in the link listener, so changing it after the view exists
     * does not rebuild the sheet but does change which analytics label the link button sends.
     */
    private AlexaPromotionManager.PromotionType type = AlexaPromotionManager.PromotionType.BIG_SIZE;

    private View rootView;

    public static AlexaPromotionDialogFragment newInstance() {
        return new AlexaPromotionDialogFragment();
    }

    public void setType(AlexaPromotionManager.PromotionType type) {
        this.type = type;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alexa_promotion, container, false);

        ListenMainApplication app = ListenMainApplication.getInstance();

        // Setup buttons & listeners
        TextView btnNotNow = rootView.findViewById(R.id.btnNotNow);
        // The small "not now" button and the big "remind" button share onRemindButtonListener, so
        // either one postpones the promotion the same way.
        if (type == AlexaPromotionManager.PromotionType.SMALL_SIZE) {
            rootView.findViewById(R.id.imgDevice).setVisibility(View.GONE);

            btnNotNow.setText(app.getLanguageString("alexa_promotion_not_now_button"));
            btnNotNow.setOnClickListener(onRemindButtonListener);
            btnNotNow.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.lytButtons).setVisibility(View.GONE);
        } else {
            btnNotNow.setVisibility(View.GONE);

            rootView.findViewById(R.id.lytButtons).setVisibility(View.VISIBLE);

            TextView btnRemind = rootView.findViewById(R.id.btnRemind);
            btnRemind.setText(app.getLanguageString("alexa_promotion_remind_button"));
            btnRemind.setOnClickListener(onRemindButtonListener);

            TextView btnNoAlexa = rootView.findViewById(R.id.btnNoAlexa);
            btnNoAlexa.setText(app.getLanguageString("alexa_promotion_no_alexa_button"));
            btnNoAlexa.setOnClickListener(onNoAlexaButtonListener);
        }

        // Setup texts
        if (app.isUserPremium()) {
            ((TextView) rootView.findViewById(R.id.txtTitle)).setText(app.getLanguageString("alexa_promotion_premium_description"));
        } else {
            ((TextView) rootView.findViewById(R.id.txtTitle)).setText(app.getLanguageString("alexa_promotion_description"));
        }

        // Setup link button
        CardView btnLink = rootView.findViewById(R.id.btnLink);
        // The link card is tinted with the app colour from ListenMainApplication, and its label
        // text is forced to white.
        btnLink.setCardBackgroundColor(app.getAppColor());

        TextView txtButtonTitle = btnLink.findViewById(R.id.txtButtonTitle);
        txtButtonTitle.setTextColor(getResources().getColor(R.color.white));
        txtButtonTitle.setText(app.getLanguageString("alexa_promotion_link_button"));
        // The click listener goes on the inner lytButton view, not on the CardView itself.
        btnLink.findViewById(R.id.lytButton).setOnClickListener(onLinkButtonListener);

        return rootView;
    }

    public View.OnClickListener onLinkButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onLinkButtonListener()");

            dismiss();

            // The label follows the promotion type: BIG_SIZE sends alexa_linked_prompt_1, and any
            // other type, such as SMALL_SIZE, sends alexa_linked_prompt_2.
            AnalyticsManager.getInstance().sendEvent("alexa", (type == AlexaPromotionManager.PromotionType.BIG_SIZE ? "alexa_linked_prompt_1" : "alexa_linked_prompt_2"), null,0);

            AlexaPromotionManager.getInstance().onLink();

            // onLink has already been reported at this point, so a status of 0 ends the click
            // after only the dismissal, the event and that call.
            if (AlexaAccountManager.getInstance().status == 0) {
                return;
            }

            ListenMainApplication app = ListenMainApplication.getInstance();
            // Logged-in users go straight to the intent built by AlexaAccountManager, and everyone
            // else is routed to login first.
            if (app.isUserLoggedIn()) {
                startActivity(AlexaAccountManager.getInstance().getAlexaAppToAppIntent(getContext()));
            } else {
                Intent intent = new Intent (getActivity(), LoginActivity.class);
                intent.putExtra("fromSettings", true);
                intent.putExtra("alexaReasonText",app.getLanguageString("alexa_user_login_reason_message"));
                // Starts login for a result with request code 1234, passing fromSettings as true
                // and the localized login reason text as extras.
                startActivityForResult(intent, 1234);
            }
        }
    };

    public View.OnClickListener onRemindButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onRemindButtonListener()");

            // Sent as alexa_dismissed whichever variant's button was tapped.
            AnalyticsManager.getInstance().sendEvent("alexa", "alexa_dismissed", null, 0);

            AlexaPromotionManager.getInstance().onRemind();

            // Unlike the link handler, this one dismisses only after reporting to
            // AlexaPromotionManager.
            dismiss();
        }
    };

    public View.OnClickListener onNoAlexaButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onNoAlexaButtonListener()");

            AnalyticsManager.getInstance().sendEvent("alexa", "alexa_no_device", null, 0);

            // Records that the user has no Alexa device, a choice offered only when the type is
            // not SMALL_SIZE.
            AlexaPromotionManager.getInstance().onNoAlexa();

            dismiss();
        }
    };

}
