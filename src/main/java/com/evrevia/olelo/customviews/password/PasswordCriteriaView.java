/*
 * A compound view that inflates three password-rule indicators and, on each checkPassword call,
 * enables each indicator whose rule the trimmed text meets. The rules are at least 8 characters,
 * at least one digit, and mixed case as judged by CaseRules. The combined result is stored in
 * fulfilled and pushed to onFulfillmentCheck when that is set. The indicator views are looked up
 * lazily, so initialize must inflate the layout before the first lookup, because a lazy value is
 * cached after its first read.
 */
package com.evrevia.olelo.customviews.password;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.olelo.R;

import app.core.CaseRules;
import app.core.PasswordChecker;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class PasswordCriteriaView extends LinearLayout {
    public static final Companion Companion = new Companion(null);
    public final PasswordChecker criteriaChecker;
    /**
     * Each delegate runs findViewById only on its first getValue and keeps that result, so a
     * lookup made before inflation would cache null permanently.
     */
    public final Lazy criteriaLengthView$delegate;
    public final Lazy criteriaMixedCaseView$delegate;
    public final Lazy criteriaAlphaNumericView$delegate;
    /**
     * This is false until the first checkPassword call, which matches the disabled indicators set
     * in initialize.
     */
    public boolean fulfilled;
    /**
     * This is called after every check, even when the result has not changed; when it is null,
     * nobody is notified.
     */
    public Function1<? super Boolean, Unit> onFulfillmentCheck;

    public PasswordCriteriaView(Context context) {
        this(context, null, 0, 6, null);
    }

    public PasswordCriteriaView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of the mask defaults the attribute set to null and bit 4 defaults the style
        // attribute to 0; the one-argument constructor passes 6, so both are defaulted.
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public PasswordCriteriaView(Context context, AttributeSet attributeSet) {
        // Mask 4 defaults only the style attribute to 0 and keeps the given attribute set.
        this(context, attributeSet, 0, 4, null);
    }

    public PasswordCriteriaView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        final class CriteriaLengthViewProvider extends Lambda<TextView> implements Function0<TextView> {
            public CriteriaLengthViewProvider() {
                super(0);
            }

            @Override
            public final TextView invoke() {
                return (TextView) PasswordCriteriaView.this.findViewById(R.id.password_criteria_length);
            }
        }
        this.criteriaLengthView$delegate = LazyKt.lazy(new CriteriaLengthViewProvider());
        final class CriteriaAlphaNumericViewProvider extends Lambda<TextView> implements Function0<TextView> {
            public CriteriaAlphaNumericViewProvider() {
                super(0);
            }

            @Override
            public final TextView invoke() {
                return (TextView) PasswordCriteriaView.this.findViewById(R.id.password_criteria_alphanumeric);
            }
        }
        this.criteriaAlphaNumericView$delegate = LazyKt.lazy(new CriteriaAlphaNumericViewProvider());
        final class CriteriaMixedCaseViewProvider extends Lambda<TextView> implements Function0<TextView> {
            public CriteriaMixedCaseViewProvider() {
                super(0);
            }

            @Override
            public final TextView invoke() {
                return (TextView) PasswordCriteriaView.this.findViewById(R.id.password_criteria_mixed_case);
            }
        }
        this.criteriaMixedCaseView$delegate = LazyKt.lazy(new CriteriaMixedCaseViewProvider());
        this.criteriaChecker = new PasswordChecker();
        // This runs after the three delegates exist, because initialize reads them right after
        // inflating the layout.
        initialize();
    }

    private final TextView getCriteriaLengthView() {
        return (TextView) this.criteriaLengthView$delegate.getValue();
    }

    private final TextView getCriteriaAlphaNumericView() {
        return (TextView) this.criteriaAlphaNumericView$delegate.getValue();
    }

    private final TextView getCriteriaMixedCaseView() {
        return (TextView) this.criteriaMixedCaseView$delegate.getValue();
    }

    public final void checkPassword(String text) {
        // Every rule ignores leading and trailing whitespace, so "  abc  " counts as 3 characters.
        String trimmed = StringsKt.trim((CharSequence) text).toString();
        boolean meetsLengthRequirement = trimmed.length() >= 8;
        // at least one digit remains after stripping every non-digit
        boolean meetsAlphaNumericRequirement = new Regex("\\D").replace(trimmed, "").length() > 0;
        // The non-short-circuit & always calls hasMixedCase, while the length guard forces the
        // result to false for empty text whatever hasMixedCase returns.
        boolean meetsMixedCaseRequirement = CaseRules.hasMixedCase(trimmed) & (trimmed.length() > 0);
        getCriteriaLengthView().setEnabled(meetsLengthRequirement);
        getCriteriaAlphaNumericView().setEnabled(meetsAlphaNumericRequirement);
        getCriteriaMixedCaseView().setEnabled(meetsMixedCaseRequirement);
        // All three rules must hold. For "abc12", the length of 5 is below 8, so fulfilled is
        // false even though a digit is present.
        this.fulfilled = meetsMixedCaseRequirement & (meetsLengthRequirement & meetsAlphaNumericRequirement);
        Function1<? super Boolean, Unit> callback = this.onFulfillmentCheck;
        if (callback != null) {
            callback.invoke(Boolean.valueOf(this.fulfilled));
        }
    }

    public final boolean isFulfilled() {
        return this.fulfilled;
    }

    public final void initialize() {
        // Attaching the layout to this view makes the inflated indicators its children, which the
        // lazy lookups then find.
        LayoutInflater.from(getContext()).inflate(R.layout.password_criteria, this, true);
        getCriteriaLengthView().setEnabled(false);
        getCriteriaAlphaNumericView().setEnabled(false);
        getCriteriaMixedCaseView().setEnabled(false);
    }

    public final Function1<Boolean, Unit> getOnFulfillmentCheck() {
        return (Function1<Boolean, Unit>) this.onFulfillmentCheck;
    }

    public final void setOnFulfillmentCheck(Function1<? super Boolean, Unit> onFulfillmentCheck) {
        this.onFulfillmentCheck = onFulfillmentCheck;
    }
}
