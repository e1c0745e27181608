/*
 * Shows a dialog that offers either one suggested address or a list of suggestions, and reports
 * the user's choice back to a caller. A caller passes the address, listener and analytics source
 * to show(), which stores them before showing the fragment, so they are in place when
 * onViewCreated reads them. onViewCreated either fills the single suggestion card or hides it and
 * shows the list. Picking a list entry sets selectedAddress and enables the use button. Both
 * buttons log a tap with the source, call the listener when one is set, and dismiss.
 */
package com.evrevia.olelo.customviews.address.suggestion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.evrevia.olelo.R;
import com.evrevia.olelo.base.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.core.AddressData;
import app.core.AddressSuggestionAdapter;
import app.core.AnalyticsTracker;
import app.core.OnAddressSelectedListener;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AddressSuggestionDialogFragment extends BaseDialogFragment {
   public static final AddressSuggestionDialogFragment.Factory2 FACTORY;
   public static final String TAG;
   /**
    * Set only through show(); when null, both buttons still log the tap and dismiss, but nobody is
    * told.
    */
   public AddressSuggestionDialogFragment.Listener listener;
   /**
    * Passed unchanged into every button-tap log entry; may be null.
    */
   public String source;
   /**
    * The address handed to the listener by the use button; while null the use button is disabled.
    */
   public AddressData selectedAddress;
   /**
    * Backs the fallback list; while it stays empty showSuggestions builds no adapter.
    */
   public List<AddressData> suggestions = new ArrayList<>();
   /**
    * Each view lookup runs on its first get and calls requireView, so these getters may only be
    * used once the view exists (onViewCreated onward), otherwise requireView throws
    * IllegalStateException; after the first get the found view is cached for the fragment's
    * lifetime.
    */
   public final Lazy suggestionView$delegate;
   public final Lazy suggestionNameView$delegate;
   public final Lazy suggestionsView$delegate;
   public final Lazy continueButton$delegate;
   public final Lazy useAddressButton$delegate;

   public AddressSuggestionDialogFragment() {
      this.suggestionView$delegate = LazyKt.lazy(new Function0<MaterialCardView>() {
         @Override
         public final MaterialCardView invoke() {
            return (MaterialCardView)AddressSuggestionDialogFragment.this.requireView().findViewById(R.id.suggestion);
         }
      });
      this.suggestionNameView$delegate = LazyKt.lazy(new Function0<AppCompatTextView>() {
         @Override
         public final AppCompatTextView invoke() {
            // Searches inside the card rather than the whole view, so getting this also resolves
            // the card lookup first.
            return (AppCompatTextView)AddressSuggestionDialogFragment.getSuggestionViewOf(AddressSuggestionDialogFragment.this).findViewById(R.id.address);
         }
      });
      this.suggestionsView$delegate = LazyKt.lazy(new Function0<RecyclerView>() {
         @Override
         public final RecyclerView invoke() {
            return (RecyclerView)AddressSuggestionDialogFragment.this.requireView().findViewById(R.id.suggestions);
         }
      });
      this.continueButton$delegate = LazyKt.lazy(new Function0<MaterialButton>() {
         @Override
         public final MaterialButton invoke() {
            return (MaterialButton)AddressSuggestionDialogFragment.this.requireView().findViewById(R.id.btn_edit_address);
         }
      });
      this.useAddressButton$delegate = LazyKt.lazy(new Function0<MaterialButton>() {
         @Override
         public final MaterialButton invoke() {
            return (MaterialButton)AddressSuggestionDialogFragment.this.requireView().findViewById(R.id.btn_use_address);
         }
      });
   }

   /**
    * Logs before anything else, so the tap is recorded even with no address or listener; the
    * listener gets the address only when both are non-null, and the dialog is dismissed in every
    * case.
    */
   public static final void onUseAddressClicked(AddressSuggestionDialogFragment fragment, View view) {
      Intrinsics.checkNotNullParameter(fragment, "fragment");
      AnalyticsTracker.INSTANCE.logButtonTapWithParent("popup suggested address", (String)null, "use suggested address", fragment.source, (String)null);
      AddressData address = fragment.selectedAddress;
      if (address != null) {
         AddressSuggestionDialogFragment.Listener listener = fragment.listener;
         if (listener != null) {
            listener.onUseAddress(address);
         }
      }

      fragment.dismiss();
   }

   /**
    * Same order as the use handler: log, optional listener call, then dismiss, with no address
    * check.
    */
   public static final void onContinueClicked(AddressSuggestionDialogFragment fragment, View view) {
      Intrinsics.checkNotNullParameter(fragment, "fragment");
      AnalyticsTracker.INSTANCE.logButtonTapWithParent("popup suggested address", (String)null, "continue", fragment.source, (String)null);
      AddressSuggestionDialogFragment.Listener listener = fragment.listener;
      if (listener != null) {
         listener.onContinue();
      }

      fragment.dismiss();
   }

   /**
    * Static bridge used by the lazy card lookup above.
    */
   public static final MaterialCardView getSuggestionViewOf(AddressSuggestionDialogFragment fragment) {
      return fragment.getSuggestionView();
   }

   /**
    * Static bridge used by the adapter callback; routes through setSelectedAddress so the use
    * button is re-evaluated.
    */
   public static final void onSuggestionSelected(AddressSuggestionDialogFragment fragment, AddressData address) {
      fragment.setSelectedAddress(address);
   }

   /**
    * Returns a fresh fragment with no address, listener or source; show() must be called to supply
    * them.
    */
   public static final AddressSuggestionDialogFragment newInstance() {
      return FACTORY.createInstance();
   }

   public final MaterialCardView getSuggestionView() {
      return (MaterialCardView)this.suggestionView$delegate.getValue();
   }

   public final AppCompatTextView getSuggestionNameView() {
      return (AppCompatTextView)this.suggestionNameView$delegate.getValue();
   }

   public final RecyclerView getSuggestionsView() {
      return (RecyclerView)this.suggestionsView$delegate.getValue();
   }

   public final MaterialButton getContinueButton() {
      return (MaterialButton)this.continueButton$delegate.getValue();
   }

   public final MaterialButton getUseAddressButton() {
      return (MaterialButton)this.useAddressButton$delegate.getValue();
   }

   public final void setSelectedAddress(AddressData address) {
      this.selectedAddress = address;
      this.updateUseButton();
   }

   public final void updateUseButton() {
      // Enabled exactly when an address is selected, so selecting null disables the button again.
      this.getUseAddressButton().setEnabled(this.selectedAddress != null);
   }

   public final void showSuggestions() {
      // XOR with true negates isEmpty, so the adapter is only built when the list has at least one
      // entry; otherwise the RecyclerView keeps no adapter and shows nothing.
      if (this.suggestions.isEmpty() ^ true) {
         AddressSuggestionAdapter adapter = new AddressSuggestionAdapter();
         adapter.setItems(this.suggestions);
         adapter.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(AddressData address) {
               AddressSuggestionDialogFragment.onSuggestionSelected(AddressSuggestionDialogFragment.this, address);
            }
         });
         RecyclerView suggestionsView = this.getSuggestionsView();
         suggestionsView.setAdapter(adapter);
         suggestionsView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
      }

   }

   public final void show(AddressData address, AddressSuggestionDialogFragment.Listener listener, FragmentManager fragmentManager, String source) {
      Intrinsics.checkNotNullParameter(address, "address");
      Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
      // Guards against a second call while the dialog is already showing, which would otherwise
      // overwrite the stored address, listener and source.
      if (!this.isShowing(fragmentManager)) {
         this.selectedAddress = address;
         this.listener = listener;
         this.source = source;
         // showNow commits synchronously, so the fields set above are already present when
         // onViewCreated runs.
         this.showNow(fragmentManager, TAG);
      }

   }

   @Override
   public String getFragmentTag() {
      String tag = TAG;
      // Asserts the static tag is non-null before returning it as a platform-visible string.
      Intrinsics.checkNotNullExpressionValue(tag, "TAG");
      return tag;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      return inflater.inflate(R.layout.dialog_address_suggestion_revamped, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      MaterialButton useAddressButton = this.getUseAddressButton();
      useAddressButton.setOnClickListener(clickedView -> onUseAddressClicked(this, clickedView));
      // Disabled first so that in the list path it stays off until a suggestion is picked; the
      // card path re-enables it below.
      useAddressButton.setEnabled(false);
      this.getContinueButton().setOnClickListener(clickedView -> onContinueClicked(this, clickedView));
      AddressData address = this.selectedAddress;
      Unit shownAddress;
      if (address != null) {
         // 0 is View.VISIBLE.
         this.getSuggestionView().setVisibility(0);
         // String.valueOf turns a null street into the text "null"; concatenation below does the
         // same for a null city, state or zip.
         String addressText = String.valueOf(address.getStreetAddress());
         String addressLine2 = address.getOptionalAddressType();
         if (addressLine2 != null) {
            addressText = addressText + "\n" + addressLine2;
         }

         TextView nameView = this.getSuggestionNameView();
         String city = address.getCity();
         String state = address.getState();
         String zip = address.getZip();
         // Example: street "1 Main St", second line "Apt 2", city "Springfield", state "IL", zip
         // "62701" give three lines: "1 Main St", "Apt 2", "Springfield, IL 62701"; without a
         // second line only two.
         nameView.setText(addressText + "\n" + city + ", " + state + " " + zip);
         this.getUseAddressButton().setEnabled(true);
         // Acts as a marker: Unit when the card was filled, null otherwise, which selects the
         // fallback branch below.
         shownAddress = Unit.INSTANCE;
      } else {
         shownAddress = null;
      }

      // Without a given address, fall back to the list of suggestions
      if (shownAddress == null) {
         // 8 is View.GONE, so the hidden card takes no space while the list is shown.
         this.getSuggestionView().setVisibility(8);
         this.getSuggestionsView().setVisibility(0);
         this.showSuggestions();
      }

   }

   static {
      FACTORY = new AddressSuggestionDialogFragment.Factory2((DefaultConstructorMarker)null);
      TAG = "OleloSignupE911AddressFragment";
   }

   public interface Listener {
      void onContinue();

      void onUseAddress(AddressData address);
   }

   public static final class Factory2 {
      public Factory2() {
      }

      public Factory2(DefaultConstructorMarker marker) {
         // Only delegates to the no-argument constructor; the marker argument is ignored.
         this();
      }

      public final AddressSuggestionDialogFragment createInstance() {
         return new AddressSuggestionDialogFragment();
      }
   }
}
