/*
 * Builds and shows an AlertDialog in one step. The Builder collects its settings in fields, and
 * its show creates the dialog, styles it and wraps it in a MessageDialog that can show it again.
 * Text size and colour are applied to the platform's message and title views in the show listener,
 * once the dialog's views exist. A zero size or colour keeps the theme's value.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A message dialog of the older screens with one button: title and message at the given sizes, the
 * message in the given colour, the button telling its listener and closing the dialog when asked to.
 */
public final class MessageDialog {
    private final AlertDialog dialog;

    private MessageDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static final class Builder {
        private final Context context;
        private int titleRes;
        private float titleSize;
        private String message;
        private float messageSize;
        private int messageColorRes;
        /**
         * The defaults are the platform's OK text, cancelable, closing on click and not modal. The
         * listener may stay null.
         */
        private int buttonTextRes = android.R.string.ok;
        private boolean cancelable = true;
        private boolean dismissOnClick = true;
        private boolean modal;
        private DialogButtonListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setTitleSize(float sp) {
            this.titleSize = sp;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageSize(float sp) {
            this.messageSize = sp;
            return this;
        }

        public Builder setMessageColor(int colorRes) {
            this.messageColorRes = colorRes;
            return this;
        }

        public Builder setButtonText(int textRes) {
            this.buttonTextRes = textRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setListener(DialogButtonListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        /** A modal dialog is not closed by a touch outside it. */
        public Builder setModal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public MessageDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
            if (titleRes != 0) {
                builder.setTitle(titleRes);
            }
            // The button is given no click handler here, because AlertDialog closes itself after
            // its own handler runs. The show listener below sets the handler on the button
            // directly, so with dismissOnClick false the dialog can stay open.
            builder.setPositiveButton(buttonTextRes, null);
            AlertDialog alert = builder.create();
            // A touch outside closes the dialog only when it is cancelable and not modal. The back
            // key still follows cancelable alone.
            alert.setCanceledOnTouchOutside(!modal && cancelable);
            alert.setOnShowListener(d -> {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onButtonClick();
                    }
                    // With dismissOnClick false, the dialog stays open after the listener runs
                    // until it is cancelled or closed elsewhere.
                    if (dismissOnClick) {
                        alert.dismiss();
                    }
                });
                TextView messageView = alert.findViewById(android.R.id.message);
                if (messageView != null) {
                    if (messageSize > 0) {
                        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
                    }
                    if (messageColorRes != 0) {
                        messageView.setTextColor(ContextCompat.getColor(context, messageColorRes));
                    }
                }
                // The title view has no public id, so its id is looked up by name in the android
                // package. If no such view is found, the title keeps its themed size.
                TextView titleView = alert.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
                if (titleView != null && titleSize > 0) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
                }
            });
            MessageDialog messageDialog = new MessageDialog(alert);
            // The dialog is already shown before it is returned, so calling show on the result
            // shows it again.
            alert.show();
            return messageDialog;
        }
    }
}
