/*
 * Turns linphone call events into user-facing UI: call activities, call-state notifications,
 * missed-call notifications and the app badge. Each present method reads the call id only for
 * logging. It then launches an activity through launchActivity, posts through the notification
 * helper, or both. launchActivity first tries a PendingIntent and falls back to a direct
 * startActivity if sending throws. Whether an incoming call gets a full-screen activity or only a
 * notification depends on the account preference.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrevia.olelo.AppBadge;
import com.evrevia.olelo.OleloCallActivity;
import com.evrevia.olelo.OleloCallIncomingActivity;
import com.evrevia.olelo.OleloCallOutgoingActivity;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.mediastream.Version;

public final class CallPresenter {

    public final Context context;

    public final NotificationManagerHelper notificationsManager;

    public final AccountManager prefs;

    public final AppBadge appBadge;

    public static final Companion Companion = new Companion(null);

    public CallPresenter(Context context, NotificationManagerHelper notificationsManager, AccountManager prefs, AppBadge appBadge) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notificationsManager, "notificationsManager");
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        Intrinsics.checkNotNullParameter(appBadge, "appBadge");

        this.context = context;
        this.notificationsManager = notificationsManager;
        this.prefs = prefs;
        this.appBadge = appBadge;
    }

    /**
     * The flags argument is used as the PendingIntent request code, not as intent flags. Every
     * caller here passes 0, so with FLAG_UPDATE_CURRENT repeated launches of the same activity
     * class resolve to one shared PendingIntent.
     */
    public final void launchActivity(KClass<?> activity, int flags) {
        int pendingIntentFlags;
        Intent intent = new Intent(this.context, JvmClassMappingKt.getJavaClass(activity));
        // NEW_TASK is needed because the context is not necessarily an Activity, and starting an
        // activity from a non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // API 31 and later require every PendingIntent to declare mutability, and creation fails
        // without it. Older versions get only FLAG_UPDATE_CURRENT.
        if (Version.sdkAboveOrEqual(31)) {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, flags, intent, pendingIntentFlags);

        // If sending throws for any reason, the error is logged and the same intent is started
        // directly as a fallback.
        try {
            pendingIntent.send();
        } catch (Exception e) {
            Logger.INSTANCE.error(e, "[call-present] something went wrong while launching pending-activity " + activity.getSimpleName() + ". trying classic mode.");
            this.context.startActivity(intent);
        }
    }

    /**
     * Launches OleloCallActivity only. Unlike presentOutgoingCall, no notification is posted from
     * here.
     */
    public final void presentConnectedCall(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");

        CallLog callLog = call.getCallLog();
        String callId = callLog.getCallId();

        Logger.INSTANCE.info("[call-present] presenting connected-call screen for call-id " + callId);
        KClass<?> activity = Reflection.getOrCreateKotlinClass(OleloCallActivity.class);
        this.launchActivity(activity, 0);
    }

    /**
     * No activity is launched for a missed call. The notification is posted first and then the
     * badge is refreshed.
     */
    public final void presentMissedCall(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");

        CallLog callLog = call.getCallLog();
        String callId = callLog.getCallId();

        Logger.INSTANCE.info("[call-present] presenting missed-call notification for call-id " + callId);
        this.notificationsManager.notifyMissedCalls(call);
        this.appBadge.updateBadge();
    }

    public final void presentIncomingCall(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");

        CallLog callLog = call.getCallLog();
        String callId = callLog.getCallId();

        // The preference decides the path. True opens OleloCallIncomingActivity and logs an
        // analytics event; false shows only a call-state notification and logs nothing.
        if (this.prefs.isIncomingCallFullScreen()) {
            Logger.INSTANCE.info("[call-present] presenting incoming call screen for call-id " + callId);
            KClass<?> activity = Reflection.getOrCreateKotlinClass(OleloCallIncomingActivity.class);
            this.launchActivity(activity, 0);

            // A null call id becomes an empty string, so the analytics call never receives null.
            String callIdValue = callId != null ? callId : "";
            AnalyticsTracker.INSTANCE.logIncomingCallShown(callIdValue, -1);
        } else {
            Logger.INSTANCE.info("[call-present] presenting incoming call notification for call-id " + callId);
            this.notificationsManager.notifyCallState(call);
        }
    }

    public final void presentOutgoingCall(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");

        CallLog callLog = call.getCallLog();
        String callId = callLog.getCallId();

        Logger.INSTANCE.info("[call-present] presenting outgoing call for call-id " + callId);
        // Outgoing calls get both outputs: the call-state notification is posted before the
        // outgoing-call activity is launched.
        this.notificationsManager.notifyCallState(call);
        KClass<?> activity = Reflection.getOrCreateKotlinClass(OleloCallOutgoingActivity.class);
        this.launchActivity(activity, 0);
    }

    /**
     * Only refreshes the notification for the call; no activity is started and the badge is
     * untouched.
     */
    public final void updateCallNotification(Call call) {
        Intrinsics.checkNotNullParameter(call, "call");

        CallLog callLog = call.getCallLog();
        String callId = callLog.getCallId();

        Logger.INSTANCE.info("[call-present] updating call notification for call-id " + callId);
        this.notificationsManager.notifyCallState(call);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
