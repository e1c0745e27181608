/*
 * Base bottom sheet that opens fully expanded, cannot be dragged, collapsed or hidden, and is
 * sized to the screen height less half the action bar height. onCreateDialog configures the sheet
 * behavior and installs a show listener that makes the close button dismiss the dialog. onStart
 * then resizes the sheet view on each start.
 */
package com.evrevia.olelo.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evrevia.olelo.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * A base class for each of the bottom sheet dialogs in this application.
 *
 * This class dictates sizing and presentation behavior, but does not handle setup of the adapted view or
 * the action that should be taken once the view is closed.
 * */
public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {


    /**
     * Runs once the dialog is shown, when its content can be searched; if the layout has no view
     * with that id, no listener is set.
     */
    public static final void onDialogShown(Dialog $this_apply, DialogInterface dailogInterface){
        Intrinsics.checkNotNullParameter($this_apply, "$this_apply");
        AppCompatImageButton exitButton = (AppCompatImageButton)((BottomSheetDialog) $this_apply).findViewById(R.id.dialog_buttonClose);
        if(exitButton != null){
            exitButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    BaseBottomSheetDialogFragment.dismissDialog($this_apply, view);
                }
            });
        }
    }

    @Override
    public int getTheme() {
        return R.style.Sorenson_Olelo_Signup_BottomSheetDialog;
    }

    public final void adjustSheetHeight() {
        // requireView throws if there is no fragment view, so this must run after the view is
        // created, as it does from onStart.
        View parent = requireView();
        int screenHeight = parent.getResources().getDisplayMetrics().heightPixels;
        int actionBarHeight = getActionBarHeight();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        // Division binds first, so only half the action bar height is subtracted: a 2000 px screen
        // with a 112 px action bar gives 2000 - 56 = 1944 px.
        layoutParams.height = screenHeight - actionBarHeight / 2;
        parent.setLayoutParams(layoutParams);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = ((BottomSheetDialog) dialog).getBehavior();
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setDraggable(false);
        bottomSheetBehavior.setHalfExpandedRatio(0.9f);
        // State 3 is the library's expanded state; with collapsing skipped and dragging and hiding
        // turned off, the user cannot move the sheet out of it by gesture.
        bottomSheetBehavior.setState(3);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dailogInterface) {
                BaseBottomSheetDialogFragment.onDialogShown(dialog, dailogInterface);
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resized on every start, after the superclass has run its own start steps.
        adjustSheetHeight();
    }

    public final int getActionBarHeight() {
        int ATTR_ACTION_BAR_SIZE = R.attr.actionBarSize;
        TypedValue typedValue = new TypedValue();
        boolean result = requireActivity().getTheme().resolveAttribute(ATTR_ACTION_BAR_SIZE, typedValue, true);
        // Stays 0 when the theme does not resolve actionBarSize, so the sheet then takes the full
        // screen height.
        int actionBarHeight=0;

        if (result) {
            actionBarHeight = TypedValue.complexToDimensionPixelOffset(typedValue.data, getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    public static final void dismissDialog(Dialog $this_apply, View view) {
        Intrinsics.checkNotNullParameter($this_apply, "$this_apply");
        $this_apply.dismiss();
    }
}
