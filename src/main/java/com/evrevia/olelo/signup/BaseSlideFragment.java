/*
 * Base slide for an intro flow that lets callers defer work until the slide's view exists.
 * runWhenReady stores a callback and runs it at once if the view is already created; otherwise
 * onViewCreated runs it later. Only the latest callback is kept. It is not cleared after it runs,
 * so a recreated view runs it again.
 */
package com.evrevia.olelo.signup;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

import app.core.KeyboardUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public class BaseSlideFragment extends SlideFragment {
   public boolean viewCreated;
   public Function0<Unit> readyCallback;

   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // Set before the callback runs, so a runWhenReady call made from inside the callback runs
      // immediately.
      this.viewCreated = true;
      Function0<Unit> callback = this.readyCallback;
      if (callback != null) {
         callback.invoke();
      }

   }

   public void onSlideSelected() {
   }

   public final void runWhenReady(Function0<Unit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      this.readyCallback = callback;
      if (this.viewCreated) {
         callback.invoke();
      }

   }

   public final boolean isCurrentSlide() {
      // Checks by reference whether the fragment at the intro's current slide position is this
      // one.
      return Intrinsics.areEqual(this.getIntroActivity().getSlides().get(this.getIntroActivity().getCurrentSlidePosition()).getFragment(), this);
   }

   public void hideKeyboard() {
      KeyboardUtil keyboardUtil = KeyboardUtil.INSTANCE;
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      keyboardUtil.hideSoftInput(activity);
   }
}
