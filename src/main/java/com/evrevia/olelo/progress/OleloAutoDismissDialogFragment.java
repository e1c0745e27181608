/*
 * A dialog fragment that shows one title line and closes itself two seconds after it starts. The
 * title is carried in the argument bundle set by Companion.create, and onCreateView copies it into
 * the layout's text view. onStart centres the wrap-content window and schedules the dismissal on
 * the current thread's looper. onStop cancels any pending dismissal, so each restart begins a
 * fresh two-second timer.
 */
package com.evrevia.olelo.progress;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.evrevia.olelo.R;
import com.evrevia.olelo.base.dialog.BaseDialogFragment;

public final class OleloAutoDismissDialogFragment extends BaseDialogFragment {
   public static final OleloAutoDismissDialogFragment.Companion Companion = new OleloAutoDismissDialogFragment.Companion();
   public View contentView;
   private Handler dismissHandler;
   private Runnable dismissRunnable;


   public static final OleloAutoDismissDialogFragment newInstance(String title) {
      return Companion.create(title);
   }

   /**
    * Static target of the timer runnable; it dismisses the fragment it is given.
    */
   public static final void dismissSelf(OleloAutoDismissDialogFragment fragment) {
      fragment.dismiss();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.dialog_auto_dismiss, null);
      Bundle arguments = this.getArguments();
      // Missing arguments or a null title leave the layout's own text in place.
      if (arguments != null) {
         String title = arguments.getString("OleloAutoDismissDialogFragment.title");
         if (title != null) {
            ((TextView)view.findViewById(R.id.text_view)).setText(title);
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
            // -2 is WRAP_CONTENT for both width and height and 17 is Gravity.CENTER, so the dialog
            // sizes to its content in the middle of the screen.
            window.setLayout(-2, -2);
            window.setGravity(17);
         }
      }

      // The handler uses the looper of the thread calling onStart, which for fragment callbacks is
      // the main thread, so the dismissal runs there.
      Looper looper = Looper.myLooper();
      Handler handler = new Handler(looper);
      OleloAutoDismissDialogFragment fragment = this;
      // Close the dialog automatically after two seconds
      this.dismissHandler = handler;
      this.dismissRunnable = () -> {
         dismissSelf(fragment);
      };
      handler.postDelayed(this.dismissRunnable, 2000L);
   }

   @Override
   public void onStop() {
      if (this.dismissHandler != null && this.dismissRunnable != null) {
         // Removing the callback stops the dismissal from firing after the fragment has stopped;
         // since onStart posts a new runnable, a stop followed by a start gives a full two seconds
         // again.
         this.dismissHandler.removeCallbacks(this.dismissRunnable);
      }
      super.onStop();
   }

   public final void showDialog(FragmentManager fragmentManager) {
      // showNow commits synchronously under a fixed tag, so the fragment is attached when this
      // returns.
      this.showNow(fragmentManager, "OleloAutoDismissDialogFragment");
   }

   public static final class Companion {
      public Companion() {
      }

      /**
       * The title is stored under the key that onCreateView reads. Passing it through setArguments
       * keeps it when the system recreates the fragment.
       */
      public final OleloAutoDismissDialogFragment create(String title) {
         OleloAutoDismissDialogFragment fragment = new OleloAutoDismissDialogFragment();
         Bundle bundle = new Bundle();
         bundle.putString("OleloAutoDismissDialogFragment.title", title);
         fragment.setArguments(bundle);
         return fragment;
      }
   }
}
