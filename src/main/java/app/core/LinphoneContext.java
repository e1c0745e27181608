/*
 * Holds the Linphone core plumbing as a process-wide instance. The constructor stores helpers,
 * builds a repeating main-thread task that iterates the core, starts log setup in the background,
 * registers itself as the static instance and builds the core listener. Call-state events flag
 * spam calls, start or stop the periodic iteration and record finished calls. A global On state
 * switches two settings to fixed values. start attaches the listener to accountManager and loads,
 * syncs if needed and refreshes pushHelper. getInstance throws until a constructor has run.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.CallRatingPrefs;
import com.evrevia.olelo.log.LinphoneLogListener;

import java.util.concurrent.CompletableFuture;

import org.linphone.core.Account;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.GlobalState;
import org.linphone.core.LogLevel;
import org.linphone.core.LoggingService;
import org.linphone.core.RegistrationState;

/**
 * Provides access to Android context from within the Linphone context
 */
public class LinphoneContext {
    /**
     * Reposts itself after each iterate in a finally block, so a throwing iterate still keeps the
     * loop going; stopPeriodicTask clears it from the handler.
     */
    public Runnable periodicTask;

    /**
     * Must follow construction, since it uses coreListener and pushHelper; the restarted flag is
     * only logged. pushHelper is synced only when load leaves it dirty, and it is refreshed every
     * time.
     */
    public void start(boolean restarted) {
        Logger.info("[linphone-context] Starting, push status is %b", restarted);
        accountManager.addListener(TAG, coreListener);

        pushHelper.load();
        if (pushHelper.isDirty()) pushHelper.sync();

        pushHelper.refresh();
    }

    public Context getContext() {
        return context;
    }

    public ContactsManager getPushHelper() {
        return pushHelper;
    }

    public ConferenceManager getAccountManager() {
        return accountManager;
    }

    public NotificationManagerHelper getNetworkHelper() {
        return networkHelper;
    }

    public final CoreListener coreListener;

    public final Handler mainHandler;
    /**
     * Delay in ms between core iterations while an incoming call is ringing.
     */
    public final long periodMs = 400;
    public final ConferenceManager accountManager;
    public final ContactsManager pushHelper;
    public final NotificationManagerHelper networkHelper;
    public final AccountManager settings;
    public final CoreHelper coreHelper;

    public final Context context;
    /**
     * Assigned by each constructor call, so the most recently built context is the one returned.
     */
    public static LinphoneContext instance;
    /**
     * Key under which coreListener is registered with accountManager.
     */
    public static final String TAG = "o62";


    public LinphoneContext(Context context, AccountManager settings, ContactsManager pushHelper, NotificationManagerHelper networkHelper, ConferenceManager accountManager, CaptionDatabase captionDatabase) {
        this.settings = settings;
        this.context = context;

        this.pushHelper = pushHelper;
        this.networkHelper = networkHelper;
        this.accountManager = accountManager;
        periodicTask =
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getCoreHelper(LinphoneContext.this).iterate();
                        } finally {
                            getMainHandler(LinphoneContext.this).postDelayed(periodicTask, periodMs);
                        }
                    }
                };

        // Runs on the common pool, so logging may still be unset when the constructor returns.
        CompletableFuture.runAsync(() -> {
            initLogging();
        });
        instance = this;
        Logger.info("[linphone-context] Ready");
        coreListener =
                new CoreListener() {
                    @Override
                    public void onAccountRegistrationStateChanged(
                            Core core, Account account, RegistrationState state, String message) {
                        if (state == RegistrationState.Ok) {
                            RegistrationHelper.INSTANCE.onRegistered();
                        }
                    }

                    @Override
                    public void onCallStateChanged(
                            Core core, Call call, Call.State state, String message) {
                        // The call log is read for every event, and spam calls are saved by call
                        // id before the state is dispatched.
                        CallLog callLog = call.getCallLog();
                        if(SpamChecker.isSpam(call)){
                            captionDatabase.saveSpamStatus(callLog.getCallId(), true);
                        }
                        dispatchCallState(LinphoneContext.this, state);
                        dispatchCallStateChanged(LinphoneContext.this, call, state);
                    }

                    @Override
                    public void onGlobalStateChanged(Core core, GlobalState state, String message) {
                        Logger.info("[linphone-context] Global state is [%s]", state);
                        // Once the core is On, silent Wi-Fi-only is turned off and silent IPv6 on,
                        // each only when needed and with one analytics event per change.
                        if (state == GlobalState.On){
                            AccountManager accountManager1= AccountManager.getInstance();
                            if (accountManager1.isSilentWifiOnly()){
                                accountManager1.setSilentWifiOnly(false);
                                AnalyticsTracker.logEventWithBundle("silent_wifi_only_disable",null);
                            }
                            if (!accountManager1.isSilentUseIpv6()){
                                accountManager1.setSilentUseIpv6(true);
                                AnalyticsTracker.logEventWithBundle("silent_use_ipv6_enable",null);
                            }
                        }
                    }
                };

        CoreHelper coreHelper1 = new CoreHelper(context);
        this.coreHelper = coreHelper1;

        // Bound to the main looper, so periodicTask runs on the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());

    }

    public static Handler getMainHandler(LinphoneContext linphoneContext) {
        return linphoneContext.mainHandler;
    }

    public static CoreHelper getCoreHelper(LinphoneContext linphoneContext) {
        return linphoneContext.coreHelper;
    }

    public static void dispatchCallState(LinphoneContext linphoneContext, Call.State state){
        linphoneContext.updateNotifications(state);
    }

    public static void dispatchCallStateChanged(LinphoneContext linphoneContext, Call call , Call.State state){
        linphoneContext.saveLastCallDetails(call,state);
    }

    /**
     * Ignored while accountManager reports disabled. An incoming or early-media call restarts the
     * loop, and every other state stops it, including a connected call.
     */
    public final void updateNotifications(Call.State state) {
        if (!accountManager.isEnabled()) return;

        if (state == Call.State.IncomingReceived || state == Call.State.IncomingEarlyMedia) {
            startPeriodicTask();
        } else {
            stopPeriodicTask();
        }
    }


    /**
     * Every Linphone log message, whatever its domain and level, goes to the analytics tracker.
     */
    public static void logMessage(
            LoggingService service, String domain, LogLevel level, String message) {
        AnalyticsTracker.instance.handleLog(message);
    }

    public static void initLogging() {
        LoggingService logging = Factory.instance().getLoggingService();
        // The shared logging service gets level Message and two listeners: the log listener
        // singleton and logMessage.
        logging.setLogLevel(LogLevel.Message);
        logging.addListener(LinphoneLogListener.INSTANCE);
        logging.addListener(LinphoneContext::logMessage);
    }

    /**
     * Stopping first clears anything already queued, so repeated calls leave one chain of the
     * task; the first run is posted without delay.
     */
    public final void startPeriodicTask() {
        if (mainHandler != null) {
            stopPeriodicTask();
            mainHandler.post(periodicTask);
        }
    }

    public static LinphoneContext getInstance() {
        if (instance != null) return instance;
        throw new RuntimeException("[linphone-context] Linphone Context not available!");
    }

    public static boolean isAvailable() {
        return instance != null;
    }

    public final void saveLastCallDetails(Call call , Call.State state){

        Logger.info("saveLastCallDetails callid %s has call state %s and status %s",call.getCallLog().getCallId(),state,call.getCallLog().getStatus());
        try {
            CallLog callLog = call.getCallLog();
            String toAddress = callLog.getToAddress().asString();
            // Records a call only when it ended successfully, lasted more than 10 as the call log
            // reports duration, and its destination starts with neither of two fixed SIP prefixes.
            // A successful 30-unit call to another address is saved; a 10-unit one is not.
            if (state == Call.State.End &&
                    callLog.getStatus() == Call.Status.Success &&
                    callLog.getDuration() > 10 &&
                    !toAddress.startsWith("sip:5550100001") &&
                    !toAddress.startsWith("sip:5550100002")) {

                CallRatingPrefs prefs = new CallRatingPrefs();
                prefs.setLastCallId(callLog.getCallId());
                prefs.setLastCallMillis(System.currentTimeMillis());
                prefs.setLastCallStartSeconds(callLog.getStartDate());
                // The dismissed flag is set back to false for each qualifying call.
                prefs.setAlertDismissed(false);
            }
        }catch (Exception e){
            Logger.error(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public final void stopPeriodicTask() {
        if (mainHandler != null) {
            // Passing null removes every callback and message queued on mainHandler, not only
            // periodicTask; the core helper is then marked not running.
            mainHandler.removeCallbacksAndMessages(null);
            coreHelper.setRunning(false);
        }
    }
}
