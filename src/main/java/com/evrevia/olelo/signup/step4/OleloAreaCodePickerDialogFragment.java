/*
 * Collects the user's service address in signup step 4, with an optional separate E911 address.
 * The picker needs its listener and source screen set before it is shown. It shows a scrolling
 * list of the area codes stored in onboarding prefs and reports the one the user confirms. After
 * the view is created, the picker gets an adapter over a copy of those codes, and a posted task
 * scrolls it to the code taken from the stored phone number. The "use code" button hands the
 * picker's current item to the listener and dismisses; "change address" dismisses without calling
 * it.
 */
package com.evrevia.olelo.signup.step4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.evrevia.olelo.R;
import com.evrevia.olelo.base.dialog.BaseDialogFragment;

import java.util.Iterator;
import java.util.List;

import app.core.AnalyticsTracker;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import app.core.OnboardingPrefs;

public final class OleloAreaCodePickerDialogFragment
        extends BaseDialogFragment {

    /**
     * Callback for the confirmed code; it receives whatever the picker's getSelectedItem returns
     * at the moment of confirmation.
     */
    public interface AreaCodeSelectionListener {
        void onAreaCodeSelected(String areaCode);
    }

    public static final Companion companion = new Companion(null);
    /**
     * Looks up the picker view on the first getValue and keeps it; that first read must come after
     * onCreateView has returned a view, because requireView throws before then.
     */
    public final Lazy pickerLazy;
    /**
     * Optional; when null, confirming only logs the tap and dismisses.
     */
    public AreaCodeSelectionListener selectionListener;
    /**
     * Sent as the parent screen in both analytics events; it stays null unless setSourceScreen is
     * called.
     */
    public String sourceScreen;

    public OleloAreaCodePickerDialogFragment() {
        final class PickerInitializer
                extends Lambda<OleloPicker>
                implements Function0<OleloPicker> {

            public PickerInitializer() {
                super(0);
            }

            @Override
            public final OleloPicker invoke() {
                return (OleloPicker) OleloAreaCodePickerDialogFragment.this.requireView()
                        .findViewById(R.id.picker);
            }
        }

        pickerLazy = LazyKt.lazy(new PickerInitializer());
    }

    /**
     * The index comes from the same prefs list the adapter copied, so positions line up as long as
     * that list does not change between the two reads.
     */
    public static final void scrollToSelected(
            OleloAreaCodePickerDialogFragment fragment) {

        Intrinsics.checkNotNullParameter(fragment, "fragment");

        fragment.getPicker().selectPosition(
                fragment.findSelectedIndex()
        );
    }

    public static final OleloAreaCodePickerDialogFragment
    newInstance() {
        return companion.create();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        return inflater.inflate(
                R.layout.dialog_area_code_picker,
                container,
                false
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        // Half of the dimension, cut to an int after float division; for example, 201.0 px gives
        // 100 px of padding above and below the list.
        int height =
                (int) (getResources().getDimension(
                        R.dimen.area_code_picker_height) / 2);

        // onStart runs after onViewCreated, so setupPicker has already given this list its
        // adapter.
        View inner = getPicker().getPickerView();

        if (inner != null) {
            inner.setPadding(0, height, 0, height);
        }
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);

        View useCode =
                ((MaterialButton) view.findViewById(
                        R.id.btn_use_code));

        useCode.setOnClickListener(v -> onUseCodeClicked(this, v));

        View change =
                ((MaterialButton) view.findViewById(
                        R.id.btn_change_address));

        change.setOnClickListener(v -> onChangeAddressClicked(this, v));

        setupPicker();
    }

    public static final void onUseCodeClicked(
            OleloAreaCodePickerDialogFragment fragment,
            View view
    ) {

        Intrinsics.checkNotNullParameter(fragment, "fragment");

        fragment.confirmSelection();
    }

    public static final void onChangeAddressClicked(
            OleloAreaCodePickerDialogFragment fragment,
            View view
    ) {

        Intrinsics.checkNotNullParameter(fragment, "fragment");

        // Logged with the source screen as parent; the listener is never called on this path, so
        // the caller gets no area code.
        AnalyticsTracker.INSTANCE
                .logButtonTapWithParent(
                        "popup area code",
                        null,
                        "change address",
                        fragment.sourceScreen,
                        null
                );

        fragment.dismiss();
    }

    public final void setupPicker() {

        RecyclerView rv = getPicker().getPickerView();

        if (rv != null) {
            // The adapter copies the codes when it is built, so later changes in prefs don't reach
            // the list until a new adapter is set.
            rv.setAdapter(new AreaCodeAdapter());
        }

        // Posted to the view's queue so the scroll runs after the current pass, once the adapter
        // is attached; scrollToSelected then reads prefs again for the index.
        requireView().post(() -> {
            scrollToSelected(this);
        });
    }

    public final OleloPicker getPicker() {

        return (OleloPicker) pickerLazy.getValue();
    }

    /**
     * Returns the position of the stored phone number's area code among the available codes, or 0
     * when it isn't there.
     */
    public final int findSelectedIndex() {

        String phone = OnboardingPrefs.getInstance().getPhoneNumber();

        String areaCode = null;

        // Strips any country prefix before taking three digits: "+18085551234" yields "808" from
        // chars 2 to 5, "18085551234" yields it from 1 to 4, and "8085551234" from 0 to 3. A null
        // phone leaves areaCode null, which matches no non-null code.
        if (phone != null) {

            if (phone.startsWith("+1")) {
                areaCode = phone.substring(2, 5);
            } else if (phone.startsWith("1")) {
                areaCode = phone.substring(1, 4);
            } else {
                areaCode = phone.substring(0, 3);
            }
        }

        List<String> list = CollectionsKt.toList(
                OnboardingPrefs.getInstance()
                        .getAvailableAreaCodes()
        );

        Iterator<String> iterator = list.iterator();

        int index = 0;

        boolean found = false;

        // Linear search for the first equal entry; if codes repeat, the earliest position wins.
        while (iterator.hasNext()) {

            if (Intrinsics.areEqual(iterator.next(), areaCode)) {

                found = true;
                break;
            }

            index++;
        }

        if (!found) {
            index = -1;
        }

        // The -1 for "not found" is raised to 0, so the picker falls back to the first code; an
        // empty list also gives 0.
        return RangesKt.coerceAtLeast(index, 0);
    }

    public final void confirmSelection() {

        AnalyticsTracker.INSTANCE
                .logButtonTapWithParent(
                        "popup area code",
                        null,
                        "use area code",
                        sourceScreen,
                        null
                );

        // The tap is logged before the listener runs, and dismiss follows whether or not a
        // listener was set.
        AreaCodeSelectionListener listener = selectionListener;

        if (listener != null) {
            listener.onAreaCodeSelected(
                    getPicker().getSelectedItem()
            );
        }

        dismiss();
    }

    public final void setSourceScreen(
            String sourceScreen
    ) {
        this.sourceScreen = sourceScreen;
    }

    public final void setSelectionListener(
            AreaCodeSelectionListener listener
    ) {
        this.selectionListener = listener;
    }

    /**
     * Binds each code to a single text row, using the list copied once in the constructor.
     */
    public static final class AreaCodeAdapter
            extends RecyclerView.Adapter<AreaCodeViewHolder> {

        public final List<String> areaCodes;

        public AreaCodeAdapter() {

            areaCodes = CollectionsKt.toList(
                    OnboardingPrefs.getInstance()
                            .getAvailableAreaCodes()
            );
        }

        @Override
        public int getItemCount() {
            return areaCodes.size();
        }

        @Override
        public AreaCodeViewHolder onCreateViewHolder(
                ViewGroup parent,
                int viewType
        ) {

            Intrinsics.checkNotNullParameter(parent, "parent");

            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                            R.layout.olelo_signup_picker_item,
                            parent,
                            false
                    );

            Intrinsics.checkNotNullExpressionValue(view, "from(parent.context)\n   \u2026cker_item, parent, false)");
            return new AreaCodeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(
                AreaCodeViewHolder holder,
                int position
        ) {

            Intrinsics.checkNotNullParameter(holder, "holder");

            // The position indexes the constructor's copy, so it matches findSelectedIndex only
            // while prefs hold the same list.
            holder.setLabelText(
                    areaCodes.get(position)
            );
        }
    }

    public static final class AreaCodeViewHolder
            extends RecyclerView.ViewHolder {

        /**
         * The row layout must contain android.R.id.text1; if it is missing, the null check in the
         * constructor fails.
         */
        public final TextView label;

        public AreaCodeViewHolder(View itemView) {
            super(itemView);

            View found = itemView.findViewById(
                    android.R.id.text1);

            Intrinsics.checkNotNullExpressionValue(found, "itemView.findViewById(android.R.id.text1)");

            label = (TextView) found;
        }

        public final void setLabelText(String text) {
            label.setText(text);
        }
    }

    public static final class Companion {

        /**
         * Ignores the marker and delegates to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}

        public final OleloAreaCodePickerDialogFragment create() {
            return new OleloAreaCodePickerDialogFragment();
        }
    }
}
