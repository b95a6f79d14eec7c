/*
 * Shows the generic premium offer dialog, with the shared header info from the
 * PremiumDialogFragment base drawn in white. The fragment listens for RevenueCatManager events
 * only while its view exists, and puts one accessibility text on both the root view and the txtAcc
 * label.
 */
package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.RevenueCatManager;

public class PremiumGenericDialogFragment extends PremiumDialogFragment {
    private static final String TAG = "PremiumGenericDialogFragment";

    public PremiumGenericDialogFragment() {
        // app is inherited from the base class and is set from the application singleton here, so
        // it is ready before onCreateView reads language strings from it.
        app = ListenMainApplication.getInstance();
    }

    public static PremiumGenericDialogFragment newInstance() {
        return new PremiumGenericDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_premium_generic, container, false);
        setGenericInfo(getResources().getColor(R.color.white));
        // Registered here and removed in onDestroyView, so the fragment gets no purchase events
        // after its view is gone.
        RevenueCatManager.getInstance().addEventListener(this);
        rootView.setContentDescription(getAccessibilityText(app.getLanguageString("access_premium_generic_info")));

        TextView txt = rootView.findViewById(R.id.txtAcc);
        // The same text goes on the root view and on the txtAcc label, so screen readers and the
        // visible label read the same words.
        txt.setContentDescription(rootView.getContentDescription());
        txt.setText(rootView.getContentDescription());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        RevenueCatManager.getInstance().removeEventListener(this);
    }

}
