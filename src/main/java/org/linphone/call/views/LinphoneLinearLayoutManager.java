/*
 * A LinearLayoutManager for RecyclerViews that turns off predictive item animations and catches
 * IndexOutOfBoundsException during child layout. It logs a warning instead of letting the
 * exception propagate.
 */
package org.linphone.call.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.Logger;

public class LinphoneLinearLayoutManager extends LinearLayoutManager {

    public LinphoneLinearLayoutManager(Context pContext) {
        super(pContext);
    }

    public LinphoneLinearLayoutManager(Context pContext, AttributeSet pArgs, int pX, int pY) {
        super(pContext, pArgs, pX, pY);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler pRecycler, RecyclerView.State pState) {
        // The superclass can throw when the adapter's data and the layout state disagree; the
        // exception is logged and this layout pass ends there.
        try {
            super.onLayoutChildren(pRecycler, pState);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn("[LinearLayoutManager] Index out of bounds exception successfully catched...");
        }
    }
}
