/*
 * Drives a resend-code link with a cooldown. A click calls the registered reset callback, then
 * starts a 30 second countdown during which the link is disabled and its label shows the seconds
 * left. When the countdown runs out, the label and enabled state are restored. Only one
 * CountDownTimer is kept: starting a new countdown cancels the old one, and cancelTimer stops
 * ticks without restoring the label.
 */
package com.evrevia.olelo.customviews;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrevia.olelo.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResendCodeView extends RelativeLayout {
  public static final Companion Companion = new Companion();

  private static final long RESEND_COUNT_MAX_COUNT = 30L;
  private static final long TIME_INTERVAL = 1000L;

  public CountDownTimer timer;
  public TextView resendView;

  /**
   * Optional; a click with no listener still starts the countdown.
   */
  public Function0<Unit> resetListener;

  public ResendCodeView(Context context) {
    this(context, null);
  }

  public ResendCodeView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    initView();
  }

  public final void initView() {
    final LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.view_countdown_resend, this, true);
    resendView = findViewById(R.id.resend_code);
    if (resendView != null) {
      resendView.setOnClickListener(this::onResendClicked);
    }
  }

  public final Function0<Unit> getOnResetCode() {
    return resetListener;
  }

  public final void setOnResetCode(Function0<Unit> resetListener) {
    this.resetListener = resetListener;
  }

  private void onResendClicked(View v) {
    if (resetListener != null) {
      resetListener.invoke();
    }
    startCountdown(0);
  }

  public final void resetResendText() {
    if (resendView != null) {
      resendView.setText(resendView.getContext().getString(R.string.verification_code_resend_code));
      resendView.setEnabled(true);
    }
  }

  public final void startCountdown(int resendCount) {
    // resendCount is the number of seconds already elapsed of the 30. Above 30 the link is reset
    // at once with no timer. At exactly 30 a zero-length timer is made, which goes straight to
    // onFinish.
    if (resendCount > RESEND_COUNT_MAX_COUNT) {
      resetResendText();
    } else {
      if (resendView != null) {
        resendView.setEnabled(false);
      }
      if (timer != null) {
        timer.cancel();
      }
      // For resendCount 10 the timer lasts 20000 ms, with a tick every 1000 ms.
      timer = new CountDownTimer((RESEND_COUNT_MAX_COUNT - resendCount) * TIME_INTERVAL, TIME_INTERVAL) {
        @Override
        public void onFinish() {
          resetResendText();
        }

        @Override
        public void onTick(long l) {
          // Integer division truncates, so 19400 ms left shows 19. A tick with under 1000 ms left
          // gives 0 and restores the link before onFinish does.
          long value = l / TIME_INTERVAL;
          if (value > 0) {
            if (resendView != null) {
              resendView.setText(getContext().getString(R.string.verification_code_resend_code_text, value));
            }
            if (resendView != null) {
              resendView.setEnabled(false);
            }
          } else {
            resetResendText();
          }
        }
      }.start();
    }
  }

  public final void cancelTimer() {
    if (timer != null) {
      timer.cancel();
    }
  }

  public static final class Companion {
    public Companion() {
    }
  }
}
