/*
 * Loads scheduled calls from a ConferenceInfoProvider and turns them into a flat list of screen
 * rows. A date header is added whenever the formatted start date changes, then one row per call.
 * An empty marker is added when there are no rows, and an end-of-list marker always closes the
 * list. The result goes into a MutableLiveData exposed read-only as calls. Nothing appears until
 * loadCalls is called, and deleteCall only forwards to the provider without rebuilding the list.
 * ScheduledCallItem and its four subclasses are the row types the adapter switches on.
 */
package com.evrevia.olelo.scheduledcalls;

import androidx.lifecycle.LiveData;

import com.evrevia.olelo.OleloApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.AndroidViewModel;
import kotlin.jvm.functions.Function1;
import app.core.ConferenceInfo2;
import app.core.ConferenceInfoProvider;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import androidx.lifecycle.MutableLiveData;
import kotlin.Unit;

public final class ScheduledCallsViewModel extends AndroidViewModel {
   public final ConferenceInfoProvider scheduledCallManager;
   /**
    * Written only by the loadCalls callback; observers read it through calls.
    */
   public final MutableLiveData<List<ScheduledCallItem>> mutableCalls;
   public final LiveData<List<ScheduledCallItem>> calls;
   public final SimpleDateFormat dateFormat;

   public ScheduledCallsViewModel(OleloApplication application, ConferenceInfoProvider scheduledCallManager) {
      super(application);
      Intrinsics.checkNotNullParameter(application, "application");
      Intrinsics.checkNotNullParameter(scheduledCallManager, "scheduledCallManager");
      this.scheduledCallManager = scheduledCallManager;
      this.mutableCalls = new MutableLiveData<>();
      // Same object as mutableCalls, typed as LiveData so observers can read but not set values.
      this.calls = this.mutableCalls;
      // Full month name, two-digit day and four-digit year in the default locale. Calls share a
      // header only when these strings match, so the time of day never splits a group.
      this.dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
   }

   public final LiveData<List<ScheduledCallItem>> getCalls() {
      return this.calls;
   }

   public final void loadCalls() {
      // Callback handed to the provider. The untyped invoke casts its argument to a List and
      // delegates to the typed overload.
      final class CallsCallback extends Lambda implements Function1 {
         public Object invoke(Object calls) {
            invoke((List)calls);
            return Unit.INSTANCE;
         }

         public final void invoke(List<ConferenceInfo2> calls) {
            ArrayList items = new ArrayList();
            // A null list is treated like an empty one.
            if (calls != null) {
               Iterable<ConferenceInfo2> callList = calls;
               ScheduledCallsViewModel viewModel = ScheduledCallsViewModel.this;
               // Starts as null, so the first call always gets a header.
               String lastDate = null;

               // A date header is inserted whenever the start date changes
               for (ConferenceInfo2 scheduledCall : callList) {
                  SimpleDateFormat dateFormat = ScheduledCallsViewModel.getDateFormat(viewModel);
                  String startDate = dateFormat.format(scheduledCall.getStartDate());
                  // Calls starting on days A, A, B give Header(A), Call, Call, Header(B), Call.
                  // Each call is compared only with the one before it, so the provider's order
                  // decides the grouping.
                  if (!Intrinsics.areEqual(lastDate, startDate)) {
                     Intrinsics.checkNotNullExpressionValue(startDate, "startDate");
                     items.add(new ScheduledCallItem.HeaderItem(startDate));
                     lastDate = startDate;
                  }

                  items.add(new ScheduledCallItem.CallItem(scheduledCall));
               }
            }

            // Zero here means the provider gave null or no calls; the final list is then [Empty,
            // EndOfList].
            if (items.size() == 0) {
               items.add(ScheduledCallsViewModel.ScheduledCallItem.EmptyItem.INSTANCE);
            }

            items.add(ScheduledCallsViewModel.ScheduledCallItem.EndOfListItem.INSTANCE);
            MutableLiveData mutableCalls = ScheduledCallsViewModel.getMutableCalls(ScheduledCallsViewModel.this);
            // setValue is LiveData's main-thread setter, so this callback must run on the main
            // thread.
            mutableCalls.setValue(items);
         }

         CallsCallback() {
            super(1);
         }
      }
      // Each load builds a fresh list and replaces the whole LiveData value.
      this.scheduledCallManager.getScheduledCalls((Function1)(new CallsCallback()));
   }

   public final void deleteCall(final ConferenceInfo2 scheduledCall) {
      Intrinsics.checkNotNullParameter(scheduledCall, "scheduledCall");
      // The shown rows change only when loadCalls runs again.
      this.scheduledCallManager.removeCall(scheduledCall);
   }

   /**
    * Static accessors that the loadCalls callback uses to reach the view model's fields.
    */
   public static final MutableLiveData getMutableCalls(ScheduledCallsViewModel viewModel) {
      return viewModel.mutableCalls;
   }

   public static final SimpleDateFormat getDateFormat(ScheduledCallsViewModel viewModel) {
      return viewModel.dateFormat;
   }

   /**
    * Row types for the adapter. HeaderItem and CallItem carry data and compare by value. EmptyItem
    * and EndOfListItem are shared instances with no equals override, so they compare by identity.
    */
   public abstract static class ScheduledCallItem {
      public ScheduledCallItem() {
      }

      /**
       * Marker constructor used by every subclass; it only runs the no-argument constructor.
       */
      public ScheduledCallItem(DefaultConstructorMarker constructorMarker) {
         this();
      }

      public static final class CallItem extends ScheduledCallsViewModel.ScheduledCallItem {
         public final ConferenceInfo2 scheduledCall;

         public CallItem(final ConferenceInfo2 scheduledCall) {
            super((DefaultConstructorMarker)null);
            Intrinsics.checkNotNullParameter(scheduledCall, "scheduledCall");
            this.scheduledCall = scheduledCall;
         }

         public final ConferenceInfo2 getScheduledCall() {
            return this.scheduledCall;
         }

         public String toString() {
            return "Call(scheduledCall=" + this.scheduledCall + ")";
         }

         public int hashCode() {
            return this.scheduledCall.hashCode();
         }

         /**
          * Two CallItems are equal when their ConferenceInfo2 objects are equal, which matches
          * hashCode.
          */
         public boolean equals(Object other) {
            if (this != other) {
               if (!(other instanceof ScheduledCallsViewModel.ScheduledCallItem.CallItem)) {
                  return false;
               }

               ScheduledCallsViewModel.ScheduledCallItem.CallItem that = (ScheduledCallsViewModel.ScheduledCallItem.CallItem)other;
               if (!Intrinsics.areEqual(this.scheduledCall, that.scheduledCall)) {
                  return false;
               }
            }

            return true;
         }
      }

      public static final class EmptyItem extends ScheduledCallsViewModel.ScheduledCallItem {
         /**
          * Shared instance that loadCalls adds when there are no rows.
          */
         public static final ScheduledCallsViewModel.ScheduledCallItem.EmptyItem INSTANCE = new ScheduledCallsViewModel.ScheduledCallItem.EmptyItem();

         public EmptyItem() {
            super((DefaultConstructorMarker)null);
         }
      }

      public static final class EndOfListItem extends ScheduledCallsViewModel.ScheduledCallItem {
         public static final ScheduledCallsViewModel.ScheduledCallItem.EndOfListItem INSTANCE = new ScheduledCallsViewModel.ScheduledCallItem.EndOfListItem();

         public EndOfListItem() {
            super((DefaultConstructorMarker)null);
         }
      }

      public static final class HeaderItem extends ScheduledCallsViewModel.ScheduledCallItem {
         public final String date;

         public HeaderItem(final String date) {
            super((DefaultConstructorMarker)null);
            Intrinsics.checkNotNullParameter(date, "date");
            this.date = date;
         }

         public final String getDate() {
            return this.date;
         }

         public String toString() {
            return "Header(date=" + this.date + ")";
         }

         public int hashCode() {
            return this.date.hashCode();
         }

         /**
          * Two headers are equal when their formatted date strings are equal.
          */
         public boolean equals(Object other) {
            if (this != other) {
               if (!(other instanceof ScheduledCallsViewModel.ScheduledCallItem.HeaderItem)) {
                  return false;
               }

               ScheduledCallsViewModel.ScheduledCallItem.HeaderItem that = (ScheduledCallsViewModel.ScheduledCallItem.HeaderItem)other;
               if (!Intrinsics.areEqual(this.date, that.date)) {
                  return false;
               }
            }

            return true;
         }
      }
   }
}
