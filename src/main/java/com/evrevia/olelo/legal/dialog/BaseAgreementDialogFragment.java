/*
 * Abstract bottom sheet that shows one agreement's title, HTML body and accept button, optionally
 * in English whatever the device language. Subclasses supply string resource ids, whether the user
 * already agreed, and a provider of a replacement dialog. The link phrase inside the body
 * dismisses this sheet and shows that replacement under the same tag. Accepting dismisses the
 * sheet and then calls the subclass's onAccepted hook.
 */
package com.evrevia.olelo.legal.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.evrevia.olelo.R;
import com.evrevia.olelo.base.dialog.BaseBottomSheetDialogFragment;

import java.util.Locale;

import app.core.LinkSpanUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseAgreementDialogFragment extends BaseBottomSheetDialogFragment {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    public final int titleResId;
   
    public final int bodyResId;
    public final int linkResId;

    /**
     * Set in onCreateView and used for every agreement string, so English mode changes the text
     * but not the colors, which are resolved with the fragment context.
     */
    public Context agreementContext;

    public abstract void onAccepted();
    
    /**
     * Invoked only inside the link callback in bindAgreementText, so the replacement dialog is
     * created lazily.
     */
    public final Function0<DialogFragment> fragmentToShowInEnglishCallback;
    
    public final boolean showEnglish;

    public BaseAgreementDialogFragment(boolean didAgree,
        int titleResId,
        int bodyResId,
        int messageToMakeLinkToEnglishResID,
        Function0<? extends DialogFragment> fragmentProvider,
        boolean showEnglish) {
        super();
        this.titleResId = titleResId;
        this.bodyResId = bodyResId;
        this.linkResId = messageToMakeLinkToEnglishResID;
        this.fragmentToShowInEnglishCallback = (Function0<DialogFragment>) fragmentProvider;
        this.showEnglish = showEnglish;
        // Only the agreement flag is stored in the arguments, and didAgree reads it back through
        // requireArguments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("agreements.didAgree", didAgree);
        setArguments(bundle);
    }

    public static final void onAcceptClicked(BaseAgreementDialogFragment fragment, View it) {
        fragment.acceptAndDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (showEnglish) {
            Context context = getContext();
            Configuration configuration = context.getResources().getConfiguration();
            // A copy is altered so the fragment's own configuration keeps its locale;
            // createConfigurationContext then yields a context whose resources resolve English
            // strings.
            Configuration configuration2 = new Configuration(configuration);
            Locale locale = Locale.ENGLISH;

            configuration2.setLocale(locale);
            Context context2 = getContext();
            agreementContext = context2.createConfigurationContext(configuration2);
        } else {
            Context context3 = getContext();
            agreementContext =  context3;
        }

        View view = inflater.inflate(R.layout.dialog_agreement_details, container, false);
        MaterialButton acceptButton = view.findViewById(R.id.agreement_buttonAccept);

        acceptButton.setOnClickListener((View v) -> {
            onAcceptClicked(this, v);
        });
        // if already accepted initially, show the button in the primary teal color
        if (didAgree()) {

            int backgroundColor = ContextCompat.getColor(requireContext(), R.color.sorenson_primary_teal_default);
            acceptButton.setBackgroundColor(backgroundColor);
        }

        // Label priority: an existing agreement wins, then English mode shows close, otherwise the
        // label is accept.
        if (didAgree()) {
            Context context4 = agreementContext;
            acceptButton.setText(context4.getString(R.string.accepted));
        } else if (showEnglish) {
            Context context5 = agreementContext;
            acceptButton.setText(context5.getString(R.string.close));
        } else {
            Context context6 = agreementContext;
            acceptButton.setText(context6.getString(R.string.user_accept));
        }

        Context context7 = agreementContext;
        bindAgreementText(view, context7);
        view.forceLayout();
        return view;
    }

    public final boolean didAgree() {
        // Throws if the arguments are missing; the constructor always sets them.
        return requireArguments().getBoolean("agreements.didAgree");
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Dismisses before calling onAccepted, so the hook runs after the dismissal has been
     * requested.
     */
    public final void acceptAndDismiss() {
        dismiss();
        onAccepted();
    }

    public final void bindAgreementText(View view, Context contextToUse) {
        AppCompatTextView title = view.findViewById(R.id.agreement_title);
        title.setText(contextToUse.getString(titleResId));
        // Flag 0 is legacy HTML mode, which separates block elements with blank lines.
        Spanned formattedText = HtmlCompat.fromHtml(contextToUse.getString(bodyResId), 0);
        
        SpannableString text = SpannableString.valueOf(formattedText);
        String messageToMakeLinkToEnglish = contextToUse.getString(linkResId);
        // The manager and tag are read before dismiss, while the fragment is still attached, and
        // the replacement is shown under that same tag.
        Spannable spannable = LinkSpanUtils.makeLinkSpan(text, messageToMakeLinkToEnglish, () -> {
            FragmentManager fragmentManager = BaseAgreementDialogFragment.this.getFragmentManager();
            String tag = BaseAgreementDialogFragment.this.getTag();
            BaseAgreementDialogFragment.this.dismiss();
            // If either one is null, the sheet is only dismissed and nothing replaces it.
            if (!(fragmentManager == null || tag == null)) {
                DialogFragment fragmentToShow = fragmentToShowInEnglishCallback.invoke();
                fragmentToShow.show(fragmentManager, tag);
            }
            return Unit.INSTANCE;
        });
        AppCompatTextView body = view.findViewById(R.id.agreement_body);
        
        // required for TextView to make link clickable
        body.setMovementMethod(LinkMovementMethod.getInstance());
        body.setText(spannable);
    }

}
