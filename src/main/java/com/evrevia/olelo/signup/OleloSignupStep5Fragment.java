/*
 * Final signup slide, shown after account creation. It never allows Next, allows Back only while
 * retry is enabled, and passes the start-calling tap to OleloSignupActivity. The activity turns
 * retry off when this slide is selected and back on when the create-account call fails. On
 * selection it logs a view and records the account-created screen with the state tracker.
 */
package com.evrevia.olelo.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.evrevia.olelo.R;

import app.core.AnalyticsTracker;
import app.core.Logger;
import app.core.OnboardingScreen;
import app.core.SignupSlideFragment;
import common.AppStateTracker;
import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(SignupSlideFragment.class)
public class OleloSignupStep5Fragment extends Hilt_OleloSignupStep5Fragment {
    @javax.inject.Inject
    public AppStateTracker navigator;

    /**
     * The flag is set only through setRetryEnabled and read by canGoBack.
     */
    public boolean retryEnabled = false;

    public OleloSignupStep5Fragment() {
    }

    public static OleloSignupStep5Fragment create() {
        return new OleloSignupStep5Fragment();
    }

    @Override
    public boolean canContinue() {
        // Always false, so the Next button never moves past this slide.
        return false;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    @Override
    public boolean canGoBack() {
        return retryEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.olelo_signup_step5_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MaterialButton button;

        button = view.findViewById(R.id.btn_startCalling);
        button.setOnClickListener(this::onStartCallingClicked);
    }

    /**
     * The cast requires the fragment to be hosted in OleloSignupActivity, which owns the redirect.
     */
    private void onStartCallingClicked(View view) {
        AnalyticsTracker.instance.logButtonTap("signup step 5", "start calling");
        ((OleloSignupActivity) requireActivity()).startCalling();
    }

    @Override
    public void onSlideSelected() {
        AnalyticsTracker.instance.logViewShown("signup step 5");
        navigator.track(OnboardingScreen.ACCOUNT_CREATED_SCREEN);
        Logger.i("[UserSignupState] Changed to 'account created' screen");
    }
}
