package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;

import com.evrevia.olelo.R;

/**
 * The confirmation and call-rating dialogs of the older screens.
 */
public final class DialogBuilder {
    private DialogBuilder() {
    }

    /** What a dialog button does; it is handed the dialog, which it dismisses itself. */
    public interface DialogAction {
        void onAction(AlertDialog dialog);
    }

    /** Told the stars the user submitted. */
    public interface RatingListener {
        void onRated(AlertDialog dialog, float rating);
    }

    /**
     * Shows a dialog with the message and up to two buttons: each appears when its flag is set and
     * it has a text. A null title shows none; a null action leaves the button without effect.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive,
                                                String negative, boolean showPositive, boolean showNegative,
                                                DialogAction positiveAction, DialogAction negativeAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
        if (title != null) {
            builder.setTitle(title);
        }
        if (showPositive && positive != null) {
            builder.setPositiveButton(positive, null);
        }
        if (showNegative && negative != null) {
            builder.setNegativeButton(negative, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            bind(dialog, AlertDialog.BUTTON_POSITIVE, positiveAction);
            bind(dialog, AlertDialog.BUTTON_NEGATIVE, negativeAction);
        });
        dialog.show();
        return dialog;
    }

    /** The error of a refused request, with an OK button that runs the action. */
    public static AlertDialog showConfirmDialog(Context context, DialogAction action) {
        return showConfirmDialog(context, context.getString(R.string.generic_error_title),
                context.getString(R.string.generic_error), context.getString(android.R.string.ok), null, true, false,
                action, null);
    }

    /** An error with an OK button that runs the action. */
    public static AlertDialog showErrorDialog(Context context, String title, String message, DialogAction action) {
        return showConfirmDialog(context, title, message, context.getString(android.R.string.ok), null, true, false,
                action, null);
    }

    /**
     * The call-rating dialog, starting from the given stars. Submit reports the stars, closing
     * reports the dismissal, and the "don't show again" box reports its state as it changes.
     */
    public static AlertDialog createRatingDialog(Activity activity, boolean dismissible, float rating,
                                                 RatingListener onSubmit, DialogAction onDismiss,
                                                 CompoundButton.OnCheckedChangeListener onDontShowAgain) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null);
        RatingBar stars = view.findViewById(R.id.rating_bar);
        stars.setRating(rating > 0 ? rating : 0f);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(dismissible).create();
        view.findViewById(R.id.rating_submit).setOnClickListener(v -> onSubmit.onRated(dialog, stars.getRating()));
        view.findViewById(R.id.rating_dismiss).setOnClickListener(v -> onDismiss.onAction(dialog));
        ((CheckBox) view.findViewById(R.id.rating_dont_show)).setOnCheckedChangeListener(onDontShowAgain);
        dialog.show();
        return dialog;
    }

    /** A message with an OK button that closes it; a null title shows none. */
    public static AlertDialog showMessage(Context context, String title, String message) {
        return showConfirmDialog(context, title, message, context.getString(android.R.string.ok), null, true, false,
                null, null);
    }

    public static AlertDialog showErrorDialog(Context context, String title, String message) {
        return showMessage(context, title, message);
    }

    /** An account exists for the number: sign in, or close and change the number. */
    public static AlertDialog showAccountExistsDialog(Context context, DialogAction onSignIn, DialogAction onClose) {
        return showConfirmDialog(context, context.getString(R.string.account_exists_title),
                context.getString(R.string.account_exists_message), context.getString(R.string.sign_in),
                context.getString(R.string.close), true, true, onSignIn, onClose);
    }

    /** Why the sign-up asks for the user's phone number. */
    public static AlertDialog showPhoneNumberExplainer(Context context) {
        return showMessage(context, context.getString(R.string.phone_number_explainer_title),
                context.getString(R.string.phone_number_explainer_message));
    }

    /** Shown after repeated wrong codes. */
    public static AlertDialog showVerificationFailedDialog(Context context) {
        return showMessage(context, context.getString(R.string.verification_failed_title),
                context.getString(R.string.verification_failed_message));
    }

    private static void bind(AlertDialog dialog, int which, DialogAction action) {
        View button = dialog.getButton(which);
        if (button != null) {
            button.setOnClickListener(v -> {
                if (action != null) {
                    action.onAction(dialog);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
