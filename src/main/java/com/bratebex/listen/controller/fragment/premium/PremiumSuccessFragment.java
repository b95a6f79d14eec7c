/*
 * Shows the confirmation after a premium purchase and lets the user start listening. onCreateView
 * inflates the layout and calls setInfo, which fills the title, description and button from the
 * PremiumInfoItem's confirmation texts. The button either restarts a premium stream already
 * playing or starts the current station, then closes the hosting activity.
 */
package com.bratebex.listen.controller.fragment.premium;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.fragment.ListenFragment;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.StationManager;

public class PremiumSuccessFragment extends ListenFragment {
    private static final String TAG = "PremiumSuccessFragment";
    private static PremiumSuccessFragment instance;

    public static PremiumSuccessFragment newInstance() {
        PremiumSuccessFragment fragment = new PremiumSuccessFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static PremiumSuccessFragment getInstance() {
        return instance;
    }

    //region Lifecycle overrides
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_premium_success, container, false);

        instance = this;

        setInfo();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        instance = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    //endregion

    protected void setInfo() {
        // app.premiumInfoFeed is read without a null check, so it must be loaded. A null item
        // leaves the layout untouched and the button without a listener or gold color.
        final PremiumInfoItem premiumInfoItem = app.premiumInfoFeed.getPremiumInfoItem();

        if (premiumInfoItem != null) {
            Log.d(TAG, "premiumInfoItem: " + app.premiumInfoFeed.getPremiumInfoItem());

            TextView txtPremiumTitle = rootView.findViewById(R.id.txtPremiumTitle);
            txtPremiumTitle.setText(premiumInfoItem.premiumConfirmationTitle);

            TextView txtPremiumInfo = rootView.findViewById(R.id.txtPremiumSuccessInfo);
            txtPremiumInfo.setText(premiumInfoItem.premiumConfirmationDescription);

            TextView txtButton = rootView.findViewById(R.id.txtButtonTitle);
            txtButton.setText(premiumInfoItem.premiumConfirmationButtonText);
            // The accessibility description is the button text, a space, and the localized button
            // suffix.
            rootView.findViewById(R.id.lytButton).setContentDescription(premiumInfoItem.premiumConfirmationButtonText + " " + app.getLanguageString("access_suffix_button"));
            txtButton.setTextColor(getResources().getColor(R.color.white));

            View lytButton = rootView.findViewById(R.id.lytButton);
            lytButton.setOnClickListener(onStartListeningButtonListener);

            CardView btnSubscribe = rootView.findViewById(R.id.btnSubscribe);
            btnSubscribe.setCardBackgroundColor(getResources().getColor(R.color.premium_gold));
        }
    }

    /**
     * Nothing happens without a parent activity. When a premium station is playing, the stream is
     * stopped and started again; otherwise the current station, if any, is initialised by id
     * through StationManager. Either way the premium screen closes afterwards, even when no
     * station was set.
     */
    private View.OnClickListener onStartListeningButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onStartListeningButtonListener()");
            if (parentActivity != null) {
                if (app.isPlaying() && StationManager.getInstance().isPremium()) {
                    // Already playing a premium station: restart the stream
                    app.stopStreaming();
                    app.startStreaming();
                } else {
                    if (app.currentStation != null) {
                        StationManager.getInstance().initStream(app.currentStation.getId());
                    }
                }

                // Close the premium screen
                parentActivity.close();
            }
        }
    };
}
