/*
 * A dialog fragment that shows an indeterminate progress layout with an optional message and
 * cannot be cancelled. The message lives in the arguments bundle, written by Companion.create or
 * setTitleText and read once in onCreateView into the progress_message view. The fragment is both
 * shown and found by one fixed tag, so isShowing reports whether any fragment with that tag is in
 * the given manager.
 */
package com.evrevia.olelo.progress;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.evrevia.olelo.R;
import com.evrevia.olelo.base.dialog.BaseDialogFragment;

public final class OleloProgressDialogFragment extends BaseDialogFragment {
   public static final OleloProgressDialogFragment.Companion Companion = new OleloProgressDialogFragment.Companion();
   public View contentView;


   @Override
   public boolean isShowing(FragmentManager fragmentManager) {
      boolean showing;
      // Presence is judged only by the tag. Because show commits asynchronously, a call made right
      // after showProgress can still return false.
      if (fragmentManager.findFragmentByTag("OleloProgressDialogFragment") != null) {
         showing = true;
      } else {
         showing = false;
      }

      return showing;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Because it is not cancellable, back presses and outside taps leave it open; the caller
      // must dismiss it.
      this.setCancelable(false);
      View view = inflater.inflate(R.layout.dialog_progress_indeterminate, null);
      Bundle arguments = this.getArguments();
      if (arguments != null) {
         String title = arguments.getString("OleloProgressDialogFragment.title");
         if (title != null) {
            ((TextView)view.findViewById(R.id.progress_message)).setText(title);
         }
      }

      this.contentView = view;
      return view;
   }

   @Override
   public void onStart() {
      super.onStart();
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            // WRAP_CONTENT (-2) in both directions and Gravity.CENTER (17). When both window and
            // dialog exist, the method returns here.
            window.setLayout(-2, -2);
            window.setGravity(17);
            return;
         }
      }

   }

   /**
    * Replaces the whole arguments bundle. The new text appears only if onCreateView runs
    * afterwards, and androidx Fragment rejects setArguments once the fragment's state has been
    * saved.
    */
   public final void setTitleText(String title) {
      Bundle bundle = new Bundle();
      bundle.putString("OleloProgressDialogFragment.title", title);
      this.setArguments(bundle);
   }

   public final void showProgress(FragmentManager fragmentManager) {
      super.show(fragmentManager, "OleloProgressDialogFragment");
   }

   public static final class Companion {
      public Companion() {
      }

      // Default-argument variant: bit 0 of the mask drops the title
      public static OleloProgressDialogFragment createDefault(OleloProgressDialogFragment.Companion companion, String title, int defaultsMask, Object marker) {
         // Example: a mask of 1 turns any passed title into null, so create stores a null title
         // and onCreateView keeps the layout's default text; a mask of 0 passes the title through.
         if ((defaultsMask & 1) != 0) {
            title = null;
         }

         return companion.create(title);
      }

      public final OleloProgressDialogFragment create(String title) {
         OleloProgressDialogFragment fragment = new OleloProgressDialogFragment();
         Bundle bundle = new Bundle();
         bundle.putString("OleloProgressDialogFragment.title", title);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}
