/*
 * Lets the user turn carrier call forwarding on or off by opening a dialer with a carrier-specific
 * code. Each onStart runs setupScreen, which shows the info fragment, wires both buttons and calls
 * detectCarrier; the lowercased operator name it stores decides which code dialEnableCode or
 * dialDisableCode builds. A button press logs analytics and shows a confirmation dialog whose
 * confirm action dials through createDialerChooser, which uses classifyVoipApp to keep listed
 * calling apps out of the choice. After the enable code, reminderPending makes the next onResume
 * show a reminder that closes the screen; the disable path closes it at once.
 */
package com.evrevia.olelo.callforwarding;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.LoginManager;
import com.evrevia.olelo.R;

import java.util.Stack;

import javax.inject.Inject;

import app.core.AnalyticsTracker;
import app.core.CarrierUtils;
import app.core.DialogUtils;

import timber.log.Timber;

import org.linphone.fragments.StatusBarModel;

public class OleloCallForwardingActivity extends CallForwardingBaseActivity implements View.OnClickListener {
   /**
    * Filled by the base class's injection; dialEnableCode reads the saved phone number from it.
    */
   @Inject public LoginManager accountInfo;
   /**
    * Lowercased network operator name set by detectCarrier, or empty; both dial methods match
    * substrings against it.
    */
   public String carrierName;
   public Button disableButton;
   public Button enableButton;
   public TextView infoView;
   /**
    * The saved login number with a leading 1 removed, set by dialEnableCode.
    */
   public String phoneNumber;
   /**
    * Set once the enable code is dialed and cleared by the next onResume, so the reminder shows
    * once.
    */
   public boolean reminderPending = false;
   public ConstraintLayout carrierDetectedLayout;
   public LinearLayout carrierNotDetectedLayout;
   /**
    * Whether CarrierUtils recognised carrierName; it decides which layout shows and is sent with
    * the carrier analytics event.
    */
   public boolean carrierFound;
   public AlertDialog disableDialog;
   public AlertDialog enableDialog;
   public AlertDialog reminderDialog;

   public OleloCallForwardingActivity() {
      this.disableButton = null;
      this.enableButton = null;
      this.infoView = null;
      this.carrierDetectedLayout = null;
      this.carrierNotDetectedLayout = null;
      this.carrierName = "";
      this.carrierFound = false;
      this.disableDialog = null;
      this.enableDialog = null;
      this.reminderDialog = null;
   }

   /**
    * Builds a chooser that lists only apps classifyVoipApp accepts, preferring recognized ones.
    * For example, if the resolved apps are a stock dialer, a listed calling app and an unknown
    * app, the listed app is dropped. pkgList then holds the stock dialer and the unknown app,
    * voipIntents holds only the stock dialer, and the chooser offers just that dialer. With no
    * accepted app, or on any exception, it falls back to a plain chooser over target.
    */
   public final Intent createDialerChooser(Intent target, CharSequence title) {
      try {
         Stack<Intent> pkgList = new Stack<>();
         Stack<Intent> voipIntents = new Stack<>();
         for (ResolveInfo ri : this.getPackageManager().queryIntentActivities(target, 0)) {
            VoipAppInfo voipAppInfo = this.classifyVoipApp(ri.activityInfo.packageName);
            if (voipAppInfo.accepted) {
               // Each copy is pinned to one package, so the chooser entry opens only that app.
               Intent intent1 = new Intent(target);
               intent1.setPackage(ri.activityInfo.packageName);
               pkgList.add(intent1);
               if (voipAppInfo.recognized) {
                  voipIntents.add(intent1);
               }
            }
         }

         // Known dialers are offered first, any other accepted app otherwise.
         if (!voipIntents.isEmpty()) {
            // remove(0) takes the first app found as the chooser's target, and the rest are passed
            // as extra initial intents.
            Intent chooser = Intent.createChooser(voipIntents.remove(0), title);
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", voipIntents.toArray(new Parcelable[voipIntents.size()]));
            return chooser;
         }

         if (!pkgList.isEmpty()) {
            Intent chooser = Intent.createChooser(pkgList.remove(0), title);
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", pkgList.toArray(new Parcelable[pkgList.size()]));
            return chooser;
         }
      } catch (Exception ex) {
         Timber.e(ex);
         FirebaseCrashlytics.getInstance().recordException(ex);
      }

      return Intent.createChooser(target, title);
   }

   /**
    * Sorts a package into three cases. Stock dialers are accepted and recognized, listed calling
    * apps are recognized but not accepted, and any other name is accepted but not recognized. A
    * null name is accepted and unrecognized and is neither logged nor sent to analytics, while
    * every non-null name goes through logTelephonyApp.
    */
   public final VoipAppInfo classifyVoipApp(String packageName) {
      VoipAppInfo voipAppInfo = new VoipAppInfo();
      boolean okTelephonyApp = true;
      boolean isRecognized = false;
      if (packageName != null) {
         switch (packageName) {
            // Known VoIP and calling apps: recognized, but not offered for carrier codes.
            case "com.skype.raider":
            case "finarea.JustVoip":
            case "com.rogervoice.app":
            case "com.textmeinc.freetone":
            case "com.callapp.contacts":
            case "com.webascender.callerid":
            case "com.enflick.android.tn2ndLine":
            case "com.viber.voip":
            case "finarea.ActionVoip":
            case "com.adhoclabs.burner":
            case "com.videocallsallin.oneappforvideomessengers":
            case "finarea.MobileVoip":
            case "finarea.VoipStunt":
            case "com.counterpath.bria":
            case "org.linphone":
            case "finarea.VoipDiscountCalls":
            case "finarea.FreeVoipDeal":
            case "com.snrblabs.grooveip":
            case "com.talkatone.android":
            case "com.simpler.dialer":
            case "org.voipdobrasil":
            case "com.antisip.vbyantisip":
            case "finarea.CheapVoip":
            case "org.linphone.debug":
            case "com.sorenson.mvrs.android":
            case "finarea.HotVoip":
            case "com.enflick.android.TextNow":
            case "com.voiper.voip":
            case "com.zoiper.android.zoiperbeta.app":
            // The app's own package is in this list, so the app is never offered for dialing the
            // codes.
            case "com.evrevia.olelo":
            case "com.ringtonesmessengernew.newringtonesforyou19":
            case "finarea.Rynga":
            case "com.pinger.textfree":
            case "com.google.android.apps.hangoutsdialer":
            case "com.google.android.apps.googlevoice":
            case "finarea.Jumblo":
            case "com.innocaption.vpdp":
            case "finarea.VoipBlazer":
            case "com.rogervoice.sonova":
            case "com.magicjack":
            case "com.zoiperpremium.android.app":
            case "phone.automatic.call.recorder.arc":
            case "com.cpc.briax":
            case "com.zoiper.android.app":
               isRecognized = true;
               okTelephonyApp = false;
               break;
            // Stock dialers.
            case "com.android.contacts":
            case "com.google.android.dialer":
            case "com.android.dialer":
            case "com.samsung.android.dialer":
            case "com.samsung.android.contacts":
               isRecognized = true;
               break;
            default:
               Timber.i("Unrecognized VOIP app: %s", packageName);
               break;
         }

         this.logTelephonyApp(packageName, okTelephonyApp, isRecognized);
      }

      voipAppInfo.accepted = okTelephonyApp;
      voipAppInfo.recognized = isRecognized;
      return voipAppInfo;
   }

   private void onDisableConfirmed(AlertDialog popupDialog) {
      popupDialog.dismiss();
      this.dialDisableCode();
   }

   /**
    * Branches are checked in the order written, so the first matching substring sets the code, and
    * a name that matches none gives an empty code. Uri.encode keeps the '#' in codes such as ##21#
    * from being read as the start of a URI fragment. The activity finishes right after starting
    * the chooser, so this path shows no reminder.
    */
   public final void dialDisableCode() {
      String disableCode;
      Uri uri;
      if (!this.carrierName.contains("sprint")) {
         if (this.carrierName.contains("verizon")) {
            disableCode = "*73";
         } else if (!this.carrierName.contains("tmobile") && !this.carrierName.contains("t-mobile")) {
            if (!this.carrierName.contains("at&t") && !this.carrierName.contains("cc network")) {
               if (this.carrierName.contains("boost")) {
                  disableCode = "*720";
               } else {
                  disableCode = "";
               }
            } else {
               disableCode = "#21#";
            }
         } else {
            disableCode = "##21#";
         }
      } else {
         disableCode = "*720";
      }

      uri = Uri.parse("tel:" + Uri.encode(disableCode));
      Intent destinationDialIntent = new Intent("android.intent.action.DIAL");
      destinationDialIntent.setData(uri);
      Intent chooseDialApp = this.createDialerChooser(destinationDialIntent, "Dial With Phone");
      this.startActivity(chooseDialApp);
      this.finish();
   }

   private void onEnableConfirmed(AlertDialog popupDialog) {
      popupDialog.dismiss();
      this.dialEnableCode();
   }

   /**
    * The dialed string is prefix, then number, then suffix, and each branch sets a suffix of
    * either # or nothing. A carrier that matches no branch gets neither prefix nor suffix, so only
    * the number is dialed. For example, the branch with prefix *21* and suffix #, with saved
    * number 15551234567, dials *21*5551234567#.
    */
   public final void dialEnableCode() {
      String enableCodePrefix = "*72";
      String enableCodeSuffix;
      if (!this.carrierName.contains("sprint") && !this.carrierName.contains("verizon")) {
         enableCodeSuffix = "#";
         if (this.carrierName.contains("tmobile") || this.carrierName.contains("t-mobile")) {
            enableCodePrefix = "**21*1";
         } else if (this.carrierName.contains("at&t")) {
            enableCodePrefix = "*21*";
         } else if (!this.carrierName.contains("boost")) {
            if (this.carrierName.contains("cc network")) {
               enableCodePrefix = "**21*";
            } else {
               enableCodePrefix = "";
               enableCodeSuffix = "";
            }
         } else {
            enableCodeSuffix = "";
         }
      } else {
         enableCodeSuffix = "";
      }

      String savedNumber = this.accountInfo.getSavedLoginState().phoneNumber;
      this.phoneNumber = savedNumber;
      // With no saved number nothing is dialed, and reminderPending stays false.
      if (savedNumber != null) {
         // Any number starting with 1 loses that digit, whatever its length. replaceFirst removes
         // the first "1", which here is the leading one.
         if (savedNumber.startsWith("1")) {
            this.phoneNumber = this.phoneNumber.replaceFirst("1", "");
         }

         Uri uri = Uri.parse("tel:" + Uri.encode(enableCodePrefix + this.phoneNumber + enableCodeSuffix));
         Intent dialIntent = new Intent("android.intent.action.DIAL");
         dialIntent.setData(uri);
         this.startActivity(this.createDialerChooser(dialIntent, "Dial With Phone"));
         // Set after startActivity, so returning from the dialer triggers the reminder in
         // onResume.
         this.reminderPending = true;
      }
   }

   private void onReminderConfirmed(AlertDialog popupDialog) {
      popupDialog.dismiss();
      this.finish();
   }

   @Override
   public void onClick(View v) {
      try {
         int id = v.getId();
         if (id == R.id.olelo_callforwarding_disable) {
            this.logForwardingToggle(Boolean.FALSE);
            DialogUtils.showDialog(this, this.getString(R.string.disable_call_forwarding_title),
                  this.getString(R.string.disable_call_forwarding_message), this.getString(R.string.got_it), null, true,
                  false, dialog -> this.onDisableConfirmed(dialog), null);
         } else if (id == R.id.olelo_callforwarding_enable) {
            this.logForwardingToggle(Boolean.TRUE);
            DialogUtils.showDialog(this, this.getString(R.string.enable_call_forwarding_title),
                  this.getString(R.string.enable_call_forwarding_message), this.getString(R.string.got_it), null, true,
                  false, dialog -> this.onEnableConfirmed(dialog), null);
         }
      } catch (Exception ex) {
         Timber.e(ex);
         FirebaseCrashlytics.getInstance().recordException(ex);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Timber.d("%s - %s", this.getClass().getSimpleName(), this.hashCode());
      this.exitOnBack = false;
      this.bottomBarLocked = true;
      Timber.i("OleloCallForwardingFragment started.");
      StatusBarModel.StatusBarModelBuilder bu = new StatusBarModel.StatusBarModelBuilder(this.getString(R.string.call_forwarding));
      bu.setBackAction(this::finishWithExit);
      this.onStatusOptionSelected(301, new StatusBarModel(bu));
      this.exitOnBack = false;
   }

   @Override
   public void onResume() {
      super.onResume();
      this.hideBottomBar();
      this.hideTopBar();
      if (this.reminderPending) {
         this.reminderPending = false;
         DialogUtils.showDialog(this, this.getString(R.string.important_reminder_title),
               this.getString(R.string.important_reminder_message), this.getString(R.string.got_it), null, true,
               false, dialog -> this.onReminderConfirmed(dialog), null);
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      this.setupScreen();
   }

   /**
    * Both buttons route to onClick. detectCarrier runs last because it toggles the two layouts
    * looked up just before it.
    */
   public final void setupScreen() {
      this.hideTopBar();
      Bundle bun = new Bundle();
      Fragment callForwardingFragment = new OleloCallForwardingFragment();
      callForwardingFragment.setArguments(bun);
      this.replaceFragment(callForwardingFragment, this.getString(R.string.call_forwarding), false);
      TextView faqLink = (TextView) this.findViewById(R.id.olelo_callforwarding_faq_link);
      // The FAQ link view may be absent, so it is checked for null; LinkMovementMethod makes the
      // links in its text clickable.
      if (faqLink != null) {
         faqLink.setMovementMethod(LinkMovementMethod.getInstance());
      }

      this.carrierDetectedLayout = (ConstraintLayout) this.findViewById(R.id.olelo_callforwarding_carrier_detected);
      this.carrierNotDetectedLayout = (LinearLayout) this.findViewById(R.id.olelo_callforwarding_carrier_not_detected);
      this.disableButton = (Button) this.findViewById(R.id.olelo_callforwarding_disable);
      this.disableButton.setOnClickListener(this);
      this.enableButton = (Button) this.findViewById(R.id.olelo_callforwarding_enable);
      this.enableButton.setOnClickListener(this);
      this.logScreenOpened();
      this.detectCarrier();
   }

   public final void logScreenOpened() {
      try {
         AnalyticsTracker.logEventWithBundle("call_forwarding_opened", new Bundle());
      } catch (Exception ex) {
         FirebaseCrashlytics.getInstance().recordException(ex);
      }
   }

   /**
    * enable is unboxed here, so a null argument throws, and the exception is caught and reported
    * below.
    */
   public final void logForwardingToggle(Boolean enable) {
      try {
         Bundle args = new Bundle();
         if (enable) {
            AnalyticsTracker.logEventWithBundle("call_forwarding_enabled", args);
         } else {
            AnalyticsTracker.logEventWithBundle("call_forwarding_disabled", args);
         }
      } catch (Exception ex) {
         Timber.e(ex);
         FirebaseCrashlytics.getInstance().recordException(ex);
      }
   }

   /**
    * Called once for each non-null package classified while a chooser is built.
    */
   public final void logTelephonyApp(String packageName, boolean okTelephonyApp, boolean isRecognized) {
      try {
         Bundle args = new Bundle();
         args.putString("package_name", packageName);
         args.putBoolean("is_ok", okTelephonyApp);
         args.putBoolean("is_recognized", isRecognized);
         AnalyticsTracker.logEventWithBundle("call_forwarding_telephony_app", args);
      } catch (Exception ex) {
         Timber.e(ex);
         FirebaseCrashlytics.getInstance().recordException(ex);
      }
   }

   /**
    * Lowercasing carrierName lets the dial methods match their lowercase substrings, and a null
    * operator name becomes empty. Visibility 0 is VISIBLE and 8 is GONE, so on the normal path
    * exactly one layout shows. If anything throws, the not-detected layout is shown and the SIM
    * operator name is sent as null, but carrierName keeps whatever was set before the exception.
    * The analytics event is sent in both cases.
    */
   public void detectCarrier() {
      String simCarrierName;
      try {
         TelephonyManager teleMan = (TelephonyManager) this.getSystemService("phone");
         String networkOperatorName = teleMan.getNetworkOperatorName();
         this.carrierName = networkOperatorName;
         if (networkOperatorName != null) {
            this.carrierName = networkOperatorName.toLowerCase();
         } else {
            this.carrierName = "";
         }

         if (CarrierUtils.isKnownCarrier(this.carrierName)) {
            this.carrierFound = true;
            this.carrierDetectedLayout.setVisibility(0);
            this.carrierNotDetectedLayout.setVisibility(8);
         } else {
            this.carrierFound = false;
            this.carrierDetectedLayout.setVisibility(8);
            this.carrierNotDetectedLayout.setVisibility(0);
         }

         simCarrierName = teleMan.getSimOperatorName();
      } catch (Exception ex) {
         Timber.e("Could not find carrier name.");
         Timber.e(ex);
         FirebaseCrashlytics.getInstance().recordException(ex);
         this.carrierFound = false;
         this.carrierDetectedLayout.setVisibility(8);
         this.carrierNotDetectedLayout.setVisibility(0);
         simCarrierName = null;
      }

      Bundle args = new Bundle();
      args.putString("carrier_name", this.carrierName);
      args.putString("sim_operator_name", simCarrierName);
      args.putBoolean("carrier_found", this.carrierFound);
      AnalyticsTracker.logEventWithBundle("call_forwarding_carrier_name", args);
   }

   /**
    * Result of classifyVoipApp; createDialerChooser reads both flags to decide which apps the
    * chooser lists.
    */
   public class VoipAppInfo {
      // Whether the app may be offered for dialing carrier codes.
      public boolean accepted;
      // Whether the package is in the known list.
      public boolean recognized;
   }
}
