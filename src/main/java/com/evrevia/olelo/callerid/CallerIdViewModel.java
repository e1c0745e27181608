/*
 * Holds the observable state of the caller ID screen and runs the three API requests behind it.
 * fetchStatus asks for the caller ID status and, on success, chains into loadValidatedNumber,
 * which fills numberValidated, unregisteredFlag, formattedPhone and callerIdEnabled from the
 * validated phone number. onToggleClicked sends the switch's new value and keeps callerIdEnabled
 * at that value only when the request succeeds, reverting it otherwise. Every request raises
 * busyState while it is in flight, and all but the toggle also raise loadingVisible. A failed call
 * is reported through failureEvent, and an unusable response through errorEvent.
 */
package com.evrevia.olelo.callerid;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.ObservableBoolean;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.evrevia.olelo.OleloApplication;
import com.evrevia.olelo.api.model.ValidatedPhoneNumber;

import app.core.AnalyticsTracker;
import app.core.EventLiveData;
import app.core.OleloApi;
import app.core.OleloApiFactory;

import app.core.hs2;
import app.core.ij4;
import app.core.nv;
import timber.log.Timber;
import app.core.ou3;
import app.core.pu3;
import app.core.ss;
import app.core.v45;
import app.core.wq3;

public final class CallerIdViewModel extends v45 {
   /**
    * Created once in the constructor from apiFactory and shared by all three requests.
    */
   public final OleloApi api;
   /**
    * Posted TRUE when the validated-number response has a code other than 200 or 404, and FALSE
    * when e() is false on the toggle or status response.
    */
   public final EventLiveData<Boolean> errorEvent;
   /**
    * Raised for every request, including the toggle; see setBusy for how it differs from
    * loadingVisible.
    */
   public ObservableBoolean busyState;
   /**
    * True only after a 200 from the validated-number request; a 404 clears it.
    */
   public ObservableBoolean numberValidated;
   public ObservableBoolean enabledState;
   /**
    * Follows busyState, except while a toggle request is starting, when it keeps its current
    * value.
    */
   public ObservableBoolean loadingVisible;
   public ObservableBoolean callerIdEnabled;
   /**
    * Starts empty; receives the formatted number, or null when the response carries no phone
    * number.
    */
   public hs2<String> formattedPhone;
   /**
    * Starts true. A successful status check or a 200 validated-number response clears it, and a
    * 404 or setEnabled sets it again.
    */
   public ObservableBoolean unregisteredFlag;
   public final OleloApiFactory apiFactory;
   /**
    * Posted TRUE when the validated-number request fails outright, and FALSE when the toggle or
    * status request fails.
    */
   public final EventLiveData<Boolean> failureEvent;

   /**
    * All flags start false except unregisteredFlag. The screen-open log line and analytics event
    * fire once per view model instance.
    */
   public CallerIdViewModel(OleloApiFactory oleloApiFactory) {
      super();
      this.apiFactory = oleloApiFactory;
      this.failureEvent = new EventLiveData<>();
      this.errorEvent = new EventLiveData<>();
      this.loadingVisible = new ObservableBoolean(false);
      this.busyState = new ObservableBoolean(false);
      this.numberValidated = new ObservableBoolean(false);
      this.enabledState = new ObservableBoolean(false);
      this.callerIdEnabled = new ObservableBoolean(false);
      this.unregisteredFlag = new ObservableBoolean(true);
      this.formattedPhone = new hs2<>("");
      Timber.i("OleloCallerIdActivity started.");
      AnalyticsTracker.logEvent("mcid_opened", new Bundle());
      this.api = oleloApiFactory.createApi();
   }

   /**
    * With overlay true only busyState changes; with overlay false loadingVisible follows busy as
    * well. The toggle raises busy with overlay true and clears it with overlay false in every
    * path, so loadingVisible ends false there.
    */
   public final void setBusy(boolean busy, boolean overlay) {
      if (!overlay) {
         this.loadingVisible.set(busy);
      }

      this.busyState.set(busy);
   }

   /**
    * Bit 2 of mask forces overlay to false whatever value was passed, and marker is ignored. Every
    * call in this class passes mask 2, so these calls always update loadingVisible too.
    */
   public static void setBusy$default(CallerIdViewModel viewModel, boolean busy, boolean overlay, int mask, Object marker) {
      if ((mask & 2) != 0) {
         overlay = false;
      }

      viewModel.setBusy(busy, overlay);
   }

   // Lets the request callbacks report a toggle to analytics.
   public static final void reportToggle(CallerIdViewModel viewModel, boolean enabled) {
      viewModel.logToggleEvent(enabled);
   }

   /**
    * The outcome depends on response.b(). A 200 fills the number fields, a 404 marks the number as
    * missing and caller ID as off, and any other value only posts errorEvent.
    */
   public final void loadValidatedNumber() {
      setBusy$default(this, true, false, 2, null);
      this.api.getValidatedPhoneNumber().enqueue(new nv<ValidatedPhoneNumber>() {
         @Override
         public void onFailure(ss<ValidatedPhoneNumber> call, Throwable t) {
            // A failed call leaves every number field as it was and skips the memory monitor
            // update.
            CallerIdViewModel.setBusy$default(CallerIdViewModel.this, false, false, 2, null);
            CallerIdViewModel.this.getFailureEvent().n(Boolean.TRUE);
            Timber.Forest tree = Timber.Forest;
            tree.e("Failed to get validated phone number from api.");
            tree.e(t);
         }

         @Override
         public void onResponse(ss<ValidatedPhoneNumber> call, ou3<ValidatedPhoneNumber> response) {
            CallerIdViewModel.setBusy$default(CallerIdViewModel.this, false, false, 2, null);

            try {
               if (response.b() == 200) {
                  ValidatedPhoneNumber validatedNumber = response.a();
                  Timber.Forest tree = Timber.Forest;
                  Object[] logArgs = new Object[]{validatedNumber.PhoneNumber, validatedNumber.DateAdded, validatedNumber.DateValidated, validatedNumber.ValidationType, validatedNumber.IsOutboundANI};
                  tree.d("ValidatedPhoneNumber: %s %s %s %d %b", logArgs);
                  CallerIdViewModel.this.getNumberValidated().set(true);
                  CallerIdViewModel.this.getUnregisteredFlag().set(false);
                  String phone = validatedNumber.PhoneNumber;
                  String formatted;
                  // A missing phone number still counts as validated; formattedPhone becomes null.
                  if (phone != null) {
                     String cleanNumber = phone;
                     // Only an 11-character value that passes the ij4.G check against "1" loses
                     // its first character. For example, 15551234567 becomes 5551234567 before the
                     // pattern is applied, while a 10-digit 5551234567 is passed on unchanged.
                     if (cleanNumber.length() == 11 && ij4.G(cleanNumber, "1", false, 2, null)) {
                        cleanNumber = cleanNumber.substring(1);
                     }

                     formatted = (new wq3("(\\d{3})(\\d{3})(\\d+)")).f(cleanNumber, "($1) $2-$3");
                  } else {
                     formatted = null;
                  }

                  CallerIdViewModel.this.getFormattedPhone().h(formatted);
                  // The switch state comes from the server's IsOutboundANI, not from any earlier
                  // local choice.
                  CallerIdViewModel.this.getCallerIdEnabled().set(validatedNumber.IsOutboundANI);
               } else if (response.b() == 404) {
                  CallerIdViewModel.this.getNumberValidated().set(false);
                  CallerIdViewModel.this.getCallerIdEnabled().set(false);
                  CallerIdViewModel.this.getUnregisteredFlag().set(true);
               } else {
                  CallerIdViewModel.this.getErrorEvent().n(Boolean.TRUE);
               }

               // Runs after a 200, a 404 or any other code alike; in the last case it passes the
               // unchanged callerIdEnabled.
               OleloApplication.COMPANION.updateMemoryMonitor(CallerIdViewModel.this.getCallerIdEnabled().get());
            } catch (Exception e) {
               Timber.Forest tree = Timber.Forest;
               tree.e("Couldn't set values");
               tree.e(e);
            }
         }
      });
   }

   public final ObservableBoolean getBusyState() {
      return this.busyState;
   }

   public final EventLiveData<Boolean> getFailureEvent() {
      return this.failureEvent;
   }

   public final EventLiveData<Boolean> getErrorEvent() {
      return this.errorEvent;
   }

   public final ObservableBoolean getLoadingVisible() {
      return this.loadingVisible;
   }

   public final ObservableBoolean getNumberValidated() {
      return this.numberValidated;
   }

   public final ObservableBoolean getEnabledState() {
      return this.enabledState;
   }

   public final void setEnabled(boolean enabled) {
      this.enabledState.set(enabled);
      this.unregisteredFlag.set(enabled);
   }

   /**
    * view must be a SwitchMaterial, and its isChecked() already holds the new state that is sent.
    * callerIdEnabled ends at checked only on an e() response. A failed call or any other response
    * sets it to !checked, and every path except an exception updates the memory monitor.
    */
   public final void onToggleClicked(final View view) {
      setBusy(true, true);
      final boolean checked = ((SwitchMaterial) view).isChecked();
      this.api.setCallerIdEnabled(checked).enqueue(new nv<pu3>() {
         @Override
         public void onFailure(ss<pu3> call, Throwable t) {
            CallerIdViewModel.this.setBusy(false, false);
            // Puts the flag back to the value the switch had before the click.
            CallerIdViewModel.this.getCallerIdEnabled().set(!checked);
            OleloApplication.COMPANION.updateMemoryMonitor(CallerIdViewModel.this.getCallerIdEnabled().get());
            CallerIdViewModel.this.getFailureEvent().n(Boolean.FALSE);
         }

         @Override
         public void onResponse(ss<pu3> call, ou3<pu3> response) {
            CallerIdViewModel.this.setBusy(false, false);

            try {
               if (response.e()) {
                  CallerIdViewModel.this.getCallerIdEnabled().set(checked);
                  // Analytics records only toggles the server accepted.
                  CallerIdViewModel.reportToggle(CallerIdViewModel.this, checked);
               } else {
                  CallerIdViewModel.this.getErrorEvent().n(Boolean.FALSE);
                  CallerIdViewModel.this.getCallerIdEnabled().set(!checked);
               }

               OleloApplication.COMPANION.updateMemoryMonitor(CallerIdViewModel.this.getCallerIdEnabled().get());
            } catch (Exception e) {
            }
         }
      });
   }

   public final void logToggleEvent(boolean isEnabling) {
      AnalyticsTracker.logEvent$default(isEnabling ? "mcid_enabled" : "mcid_disabled", null, 2, null);
   }

   public final ObservableBoolean getCallerIdEnabled() {
      return this.callerIdEnabled;
   }

   public final hs2<String> getFormattedPhone() {
      return this.formattedPhone;
   }

   public final ObservableBoolean getUnregisteredFlag() {
      return this.unregisteredFlag;
   }

   /**
    * Checks the caller ID status first. Only on an e() response does it clear unregisteredFlag and
    * load the number, so on this path the number is not requested when the status check fails.
    */
   public final void fetchStatus() {
      setBusy$default(this, true, false, 2, null);
      this.api.getCallerIdStatus().enqueue(new nv<pu3>() {
         @Override
         public void onFailure(ss<pu3> call, Throwable t) {
            CallerIdViewModel.setBusy$default(CallerIdViewModel.this, false, false, 2, null);
            CallerIdViewModel.this.getFailureEvent().n(Boolean.FALSE);
         }

         @Override
         public void onResponse(ss<pu3> call, ou3<pu3> response) {
            CallerIdViewModel.setBusy$default(CallerIdViewModel.this, false, false, 2, null);

            try {
               if (response.e()) {
                  CallerIdViewModel.this.getUnregisteredFlag().set(false);
                  // loadValidatedNumber raises busy again just after it was cleared above, so the
                  // loading state covers both requests.
                  CallerIdViewModel.this.loadValidatedNumber();
               } else {
                  CallerIdViewModel.this.getErrorEvent().n(Boolean.FALSE);
               }
            } catch (Exception e) {
            }
         }
      });
   }
}
