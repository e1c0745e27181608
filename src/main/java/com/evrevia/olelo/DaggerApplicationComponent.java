/*
 * Builds and wires the app's object graph. A builder collects five module objects, and the
 * application-level component turns them into one provider per service. Each provider is a
 * SwitchingProvider keyed by an integer id, and its get() constructs that service from other
 * providers. Narrower containers for services, retained activity state, view models, activities
 * and fragments are made through small builders and keep a reference back to the application
 * component, which supplies every dependency they hand out. Activities, fragments and services are
 * filled by static injector calls, while view models and background workers are looked up through
 * maps keyed by fully qualified class-name strings.
 */
package com.evrevia.olelo;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.n;
import androidx.work.WorkerParameters;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.evrevia.olelo.api.SendAttributionDataWorker;
import com.evrevia.olelo.api.model.OleloPushRegistrationFactory;
import com.evrevia.olelo.callerid.CallerIdActivity;
import com.evrevia.olelo.callerid.CallerIdViewModel;
import com.evrevia.olelo.callforwarding.OleloCallForwardingActivity;
import com.evrevia.olelo.callhistory.CallHistoryActivity;
import com.evrevia.olelo.callhistory.CallHistoryFragment;
import com.evrevia.olelo.callhistory.details.CallDetailsFragment;
import com.evrevia.olelo.changepassword.ChangePasswordActivity;
import com.evrevia.olelo.changepassword.ChangePasswordViewModel;
import com.evrevia.olelo.forgotpassword.OleloForgotPasswordActivity;
import com.evrevia.olelo.forgotpassword.main.OleloForgotPasswordFragment;
import com.evrevia.olelo.forgotpassword.update.ForgotPasswordUpdateFragment;
import com.evrevia.olelo.forgotpassword.verification.ForgotPasswordVerificationFragment;
import com.evrevia.olelo.lifecycle.AppLifecycleObserver;
import com.evrevia.olelo.lifecycle.MemoryMonitorWorker;
import com.evrevia.olelo.lifecycle.OleloKeepAliveService;
import com.evrevia.olelo.lifecycle.TokenRefreshWorker;
import com.evrevia.olelo.location.OleloLocationActivity;
import com.evrevia.olelo.myaccount.MyAccountActivity;
import com.evrevia.olelo.notifications.OleloA3LMessagingService;
import com.evrevia.olelo.notifications.OleloFirebaseMessagingService;
import com.evrevia.olelo.onboarding.OleloOnboardingActivity;
import com.evrevia.olelo.scheduledcalls.ScheduledCallsActivity;
import com.evrevia.olelo.signup.OleloSignupActivity;
import com.evrevia.olelo.signup.OleloSignupStep5Fragment;
import com.evrevia.olelo.signup.step0.OleloSignupStep0Fragment;
import com.evrevia.olelo.signup.step1.OleloSignupStep1Fragment;
import com.evrevia.olelo.signup.step2.OleloSignupStep2Fragment;
import com.evrevia.olelo.signup.step3.OleloSignupStep3Fragment;
import com.evrevia.olelo.signup.step4.e911.OleloSignupE911AddressFragment;
import com.evrevia.olelo.signup.step4.main.OleloSignupStep4AddressFragment;
import com.evrevia.olelo.telecom.service.OleloConnectionService;
import com.evrevia.olelo.voicemail.list.VoicemailActivity;

import java.util.Map;
import java.util.Set;

import app.core.A3LMessagingServiceInjector;
import app.core.AboutFragmentInjector;
import app.core.AccountApi;
import app.core.AccountCoreListener;
import app.core.AccountCoreListenerFactory;
import app.core.AccountManager;
import app.core.AccountRepository;
import app.core.ActivityCallbacksRegistry;
import app.core.ActivityTrackerCallbacksFactory;
import app.core.ActivityTrackerHook;
import app.core.ActivityTrackerModule;
import app.core.ActivityTrackerModuleFactory;
import app.core.ActivityTrackerSource;
import app.core.ApiEndpointConfig;
import app.core.ApiServiceBuilder;
import app.core.ApiServiceFactory;
import app.core.AppBadge;
import app.core.AppModule;
import app.core.AppModuleDispatcherFactory;
import app.core.AppModuleIoFactory;
import app.core.AppModuleMainFactory;
import app.core.AppModuleScopeFactory;
import app.core.AppModuleWorkManagerFactory;
import app.core.AppStore;
import app.core.AudioRouteController;
import app.core.AudioRouteHelper;
import app.core.AuthApi;
import app.core.AuthRepository;
import app.core.AuthTokenHandler;
import app.core.BadgeCoreListenerFactory;
import app.core.BadgeUpdater;
import app.core.BaseActivityInjector;
import app.core.CallActivityBinder;
import app.core.CallActivityInjector;
import app.core.CallConnectionFactory;
import app.core.CallControlObserver;
import app.core.CallDetailsFragmentInjector;
import app.core.CallForwardingActivityInjector;
import app.core.CallHistoryActivityInjector;
import app.core.CallHistoryFragmentInjector;
import app.core.CallHistoryLoader;
import app.core.CallIdGenerator;
import app.core.CallLogCoreListenerFactory;
import app.core.CallLogListener;
import app.core.CallPresenter;
import app.core.CallRedirectionServiceInjector;
import app.core.CallStateDatabase;
import app.core.CallStateStore;
import app.core.CallerIdViewModelKey;
import app.core.CaptionDatabase;
import app.core.CaptionsSettings;
import app.core.ChangePasswordViewModelKey;
import app.core.ConferenceInfoProvider;
import app.core.ConferenceManager;
import app.core.ConnectionServiceAvailability;
import app.core.ConnectionServiceGate;
import app.core.ConnectionServiceInjector;
import app.core.ContactsManager;
import app.core.CoreListener;
import app.core.CoreListenerModule;
import app.core.DeviceCapabilityCheck;
import app.core.DeviceInfoDumper;
import app.core.DialerActivityInjector;
import app.core.DialerSoundPlayer;
import app.core.EndpointSettings;
import app.core.FirebaseMessagingServiceInjector;
import app.core.ForegroundActivityTracker;
import app.core.ForegroundStateTracker;
import app.core.ForgotPasswordFragmentInjector;
import app.core.ForgotPasswordUpdateFragmentInjector;
import app.core.ForgotPasswordVerificationFragmentInjector;
import app.core.HiltActivityComponent;
import app.core.HiltActivityRetainedComponent;
import app.core.HiltFragmentComponent;
import app.core.HiltServiceComponent;
import app.core.HiltViewModelComponent;
import app.core.HttpClientProvider;
import app.core.InAppSignupApiProvider;
import app.core.IncomingCallHandler;
import app.core.InputValidator;
import app.core.KeepAliveServiceInjector;
import app.core.LauncherActivityInjector;
import app.core.LegacyCallController;
import app.core.LifecycleCallbacksModule;
import app.core.LinphoneContext;
import app.core.LocationActivityInjector;
import app.core.LocationViewModelKey;
import app.core.LoggingClientFactory;
import app.core.LoginActivityInjector;
import app.core.MemoryMonitor;
import app.core.MessagingApi;
import app.core.MessagingRepository;
import app.core.MyAccountActivityInjector;
import app.core.NotificationChannels;
import app.core.NotificationIconsDownloader;
import app.core.NotificationManagerHelper;
import app.core.OnboardingActivityInjector;
import app.core.OutgoingCallHandler;
import app.core.PasswordResetRepository;
import app.core.PermissionChecker;
import app.core.PhoneAccountHelper;
import app.core.PhoneAccountRegistrar;
import app.core.PhoneAccountStore;
import app.core.PhoneNumberChecker;
import app.core.PushMessageHandler;
import app.core.PushNotificationHandler;
import app.core.PushRegistrationApi;
import app.core.PushRegistrationRepository;
import app.core.PushRegistrationUtils;
import app.core.RegistrationManager;
import app.core.RegistrationRepository;
import app.core.RegistrationStateHolder;
import app.core.ResponseHandler;
import app.core.ScheduledCallsActivityInjector;
import app.core.ScreenTracker;
import app.core.ScreenTrackerCallbacksFactory;
import app.core.SettingsFragmentInjector;
import app.core.SignupActivityInjector;
import app.core.SignupApi;
import app.core.SignupE911AddressFragmentInjector;
import app.core.SignupFlowController;
import app.core.SignupStep0FragmentInjector;
import app.core.SignupStep1FragmentInjector;
import app.core.SignupStep2FragmentInjector;
import app.core.SignupStep3FragmentInjector;
import app.core.SignupStep4AddressFragmentInjector;
import app.core.SignupStep5FragmentInjector;
import app.core.SipConfigStore;
import app.core.SipCredentialsStore;
import app.core.SipRegistrationManager;
import app.core.StatusBarFragmentInjector;
import app.core.TaskRedirector;
import app.core.TeaserPopupCallbacksFactory;
import app.core.TeaserPopupLifecycle;
import app.core.TelecomCallController;
import app.core.TelecomCoreListener;
import app.core.TelecomCoreListenerFactory;
import app.core.TelecomServiceWrapper;
import app.core.UserPreferences;
import app.core.UserSession;
import app.core.VoicemailViewModelKey;
import app.core.WorkCoreListenerFactory;
import app.core.WorkScheduler;

import app.core.a44;
import app.core.b55;
import app.core.eh;
import app.core.fh;
import app.core.hb1;
import app.core.jk3;
import app.core.jn0;
import app.core.kn0;
import app.core.la4;
import app.core.pe5;
import app.core.ph3;
import app.core.qd5;
import app.core.se5;
import app.core.si1;
import app.core.u4;
import app.core.v45;
import app.core.w4;
import app.core.x4;
import app.core.x45;
import app.core.z3;
import app.core.zs0;

import org.linphone.about.AboutFragment;
import org.linphone.activities.LinphoneLauncherActivity;
import org.linphone.activities.MainActivity;
import org.linphone.call.CallActivity;
import org.linphone.dialer.DialerActivity;
import org.linphone.fragments.StatusBarFragment;
import org.linphone.settings.SettingsFragment;

/**
 * Outer holder with no state of its own; its only member method is builder(), and every component
 * and builder is a nested static type below.
 */
public final class DaggerApplicationComponent {
  /**
   * Each call returns a new builder, so two builds yield two separate ApplicationComponent objects
   * with their own provider fields; nothing is shared between them.
   */
  public static ApplicationComponentBuilder builder() {
    return new ApplicationComponentBuilder();
  }

  /**
   * Collects the module objects for the application component. Only applicationModule has a
   * setter; the other four fields are public and, if left null, are filled with freshly
   * constructed modules in build().
   */
  public static final class ApplicationComponentBuilder {
    /**
     * The single required input: build() supplies no default for it, and fh.a(applicationModule)
     * is the first argument to most constructors in the switch below.
     */
    public eh applicationModule;

    /**
     * Despite its name, this holds an ActivityTrackerModule; its only consumer is
     * foregroundActivityTracker(), which passes it to ActivityTrackerModuleFactory.
     */
    public ActivityTrackerModule workModule;

    /**
     * Holds a LifecycleCallbacksModule; the three ActivityLifecycleCallbacks factory methods read
     * it, not anything context-related.
     */
    public LifecycleCallbacksModule contextModule;

    /**
     * Holds a CoreListenerModule; the five CoreListener adapter methods pass it to their
     * factories.
     */
    public CoreListenerModule storageModule;

    /**
     * Holds an AppModule; it feeds the scope, dispatcher, IO, main and work-manager factories used
     * by several switch cases.
     */
    public AppModule networkModule;

    public ApplicationComponentBuilder() {
    }

    /**
     * Runs the argument through ph3.b before storing it and returns this, so calls can be chained;
     * calling it twice keeps the last value.
     */
    public ApplicationComponentBuilder setApplicationModule(eh applicationModule) {
      this.applicationModule = ph3.b(applicationModule);
      return this;
    }

    /**
     * Fills every unset module with a new default, hands applicationModule and eh.class to ph3.a,
     * then constructs the component. The resulting component holds the exact module objects chosen
     * here for its whole life.
     */
    public OleloListenerBase build() {
      if (contextModule == null) {
        this.contextModule = new LifecycleCallbacksModule();
      }
      if (storageModule == null) {
        this.storageModule = new CoreListenerModule();
      }
      if (networkModule == null) {
        this.networkModule = new AppModule();
      }
      // Unlike the four modules around it, applicationModule gets no default, so it can only come
      // from setApplicationModule before build().
      ph3.a(applicationModule, eh.class);
      if (workModule == null) {
        this.workModule = new ActivityTrackerModule();
      }
      // The argument order here (context, storage, network, application, work) must match the
      // ApplicationComponent constructor parameters, which differ from this builder's field
      // declaration order.
      return new ApplicationComponent(contextModule, storageModule, networkModule, applicationModule, workModule);
    }
  }

  /**
   * Root container. It owns one provider per application-wide service, a few helper methods that
   * build short-lived objects on every call, and the entry points the base class exposes.
   */
  public static final class ApplicationComponent extends OleloListenerBase {
    /**
     * Provider for AppStore (id 2), which is built only from fh.a(applicationModule); many
     * services depend on it, including LoginManager, the API classes, the SIP stores and
     * AuthTokenHandler.
     */
    public jk3<AppStore> appStore;

    /**
     * Despite the name, this provides an AccountManager (id 3), built from fh.a(applicationModule)
     * alone.
     */
    public jk3<AccountManager> networkClient;

    public jk3<OleloPushRegistrationFactory> oleloPushRegistrationFactoryProvider;

    public jk3<EndpointSettings> endpointSettingsProvider;

    public jk3<LoggingClientFactory> loggingClientFactoryProvider;

    /**
     * Provider for AccountApi (id 7); its get() reaches endpointSettingsProvider and
     * loggingClientFactoryProvider through apiServiceBuilder().
     */
    public jk3<AccountApi> accountApiProvider;

    public jk3<ResponseHandler> responseHandlerProvider;

    public jk3<AccountRepository> accountRepositoryProvider;

    public jk3<PushRegistrationApi> pushRegistrationApiProvider;

    public jk3<PushRegistrationRepository> pushRegistrationRepositoryProvider;

    public jk3<PushRegistrationUtils> pushRegistrationUtilsProvider;

    public jk3<AuthApi> authApiProvider;

    public jk3<AuthRepository> authRepositoryProvider;

    public jk3<UserSession> userSessionProvider;

    public jk3<SipCredentialsStore> sipCredentialsStoreProvider;

    public jk3<SipConfigStore> sipConfigStoreProvider;

    /**
     * Provider for SipRegistrationManager (id 17). It pulls in the SIP credential and config
     * stores (ids 18 and 19) and accountRepositoryProvider, and AuthTokenHandler (id 16) depends
     * on it.
     */
    public jk3<SipRegistrationManager> sipRegistrationManagerProvider;

    public jk3<AuthTokenHandler> authTokenHandlerProvider;

    /**
     * Provider for LoginManager (id 1). It has five dependencies: appStore, networkClient,
     * pushRegistrationUtils, userSession and authTokenHandler.
     */
    public jk3<LoginManager> loginManagerProvider;

    public jk3<UserPreferences> userPreferencesProvider;

    public jk3<AppBadge> appBadgeProvider;

    public jk3<NotificationIconsDownloader> notificationIconsDownloaderProvider;

    public jk3<CaptionDatabase> captionDatabaseProvider;

    public jk3<ContactsManager> contactsManagerProvider;

    public jk3<NotificationManagerHelper> notificationManagerHelperProvider;

    public jk3<MessagingApi> messagingApiProvider;

    public jk3<MessagingRepository> messagingRepositoryProvider;

    public jk3<PushMessageHandler> pushMessageHandlerProvider;

    public jk3<PushNotificationHandler> pushNotificationHandlerProvider;

    public jk3<WorkScheduler> workSchedulerProvider;

    public jk3<BadgeUpdater> badgeUpdaterProvider;

    public jk3<CallStateDatabase> callStateDatabaseProvider;

    public jk3<CallStateStore> callStateStoreProvider;

    public jk3<TelecomServiceWrapper> telecomServiceWrapperProvider;

    public jk3<PhoneAccountStore> phoneAccountStoreProvider;

    public jk3<PhoneAccountHelper> phoneAccountHelperProvider;

    public jk3<PhoneAccountRegistrar> phoneAccountRegistrarProvider;

    public jk3<ConnectionServiceAvailability> connectionServiceAvailabilityProvider;

    public jk3<ConnectionServiceGate> connectionServiceGateProvider;

    public jk3<CallIdGenerator> callIdGeneratorProvider;

    /**
     * Provider for AudioRouteHelper (id 38). Resolving it walks the telecom chain ids 39, 40, 41,
     * 42, 43 and 44, plus id 45.
     */
    public jk3<AudioRouteHelper> audioRouteHelperProvider;

    public jk3<AudioRouteController> audioRouteControllerProvider;

    public jk3<ConferenceManager> conferenceManagerProvider;

    public jk3<LinphoneContext> linphoneContextProvider;

    public jk3<CallLogListener> callLogListenerProvider;

    public jk3<CaptionsSettings> captionsSettingsProvider;

    public jk3<NotificationChannels> notificationChannelsProvider;

    public jk3<AccountCoreListener> accountCoreListenerProvider;

    public jk3<DeviceCapabilityCheck> deviceCapabilityCheckProvider;

    public jk3<ConferenceInfoProvider> conferenceInfoProvider;

    public jk3<IncomingCallHandler> incomingCallHandlerProvider;

    public jk3<OutgoingCallHandler> outgoingCallHandlerProvider;

    public jk3<TelecomCallController> telecomCallControllerProvider;

    public jk3<CallPresenter> callPresenterProvider;

    public jk3<LegacyCallController> legacyCallControllerProvider;

    public jk3<CallControlObserver> callControlObserverProvider;

    public jk3<TelecomCoreListener> telecomCoreListenerProvider;

    public jk3<ForegroundStateTracker> foregroundStateTrackerProvider;

    public jk3<AppLifecycleObserver> appLifecycleObserverProvider;

    public jk3<ActivityTrackerSource> activityTrackerSourceProvider;

    public jk3<ActivityTrackerHook> activityTrackerHookProvider;

    public jk3<ScreenTracker> screenTrackerProvider;

    public jk3<TeaserPopupLifecycle> teaserPopupLifecycleProvider;

    public jk3<ActivityCallbacksRegistry> activityCallbacksRegistryProvider;

    public jk3<MemoryMonitor> memoryMonitorProvider;

    /**
     * Typed as Object because its id-64 value is an anonymous pe5 implementation;
     * workerFactoryMap() casts this field and the other two worker-factory fields to raw jk3 to
     * place them in its map.
     */
    public jk3<Object> memoryMonitorWorkerFactoryProvider;

    public jk3<ApiServiceFactory> apiServiceFactoryProvider;

    public jk3<Object> sendAttributionWorkerFactoryProvider;

    public jk3<Object> tokenRefreshWorkerFactoryProvider;

    public jk3<TaskRedirector> taskRedirectorProvider;

    public jk3<CallHistoryLoader> callHistoryLoaderProvider;

    public jk3<HttpClientProvider> httpClientProvider;

    public jk3<RegistrationRepository> registrationRepositoryProvider;

    public jk3<RegistrationManager> registrationManagerProvider;

    public jk3<SignupFlowController> signupFlowControllerProvider;

    public jk3<RegistrationStateHolder> registrationStateHolderProvider;

    public jk3<SignupApi> signupApiProvider;

    public jk3<InAppSignupApiProvider> inAppSignupApiProvider;

    public jk3<DialerSoundPlayer> dialerSoundPlayerProvider;

    public jk3<InputValidator> inputValidatorProvider;

    public jk3<PasswordResetRepository> passwordResetRepositoryProvider;

    public jk3<PhoneNumberChecker> phoneNumberCheckerProvider;

    /**
     * Self-reference handed to every SwitchingProvider so that get() can reach sibling provider
     * fields and helper methods.
     */
    public final ApplicationComponent applicationComponent = this;

    /**
     * Stored modules read lazily by switch cases and helper methods; they are final and fixed at
     * construction.
     */
    public final eh applicationModule;

    public final AppModule networkModule;

    public final CoreListenerModule storageModule;

    public final LifecycleCallbacksModule contextModule;

    public final ActivityTrackerModule workModule;

    /**
     * Stores the five modules before calling initialize(), because helper methods such as
     * deviceInfoDumper() and workManager() read these fields whenever a provider's get() runs.
     */
    public ApplicationComponent(LifecycleCallbacksModule contextModuleParam, CoreListenerModule storageModuleParam,
        AppModule networkModuleParam, eh applicationModuleParam, ActivityTrackerModule workModuleParam) {
      this.applicationModule = applicationModuleParam;
      this.networkModule = networkModuleParam;
      this.storageModule = storageModuleParam;
      this.contextModule = contextModuleParam;
      this.workModule = workModuleParam;
      // Runs last, so every provider field is assigned by the time the constructor returns. A
      // get() that ran earlier would read null sibling fields.
      initialize(contextModuleParam, storageModuleParam, networkModuleParam, applicationModuleParam, workModuleParam);
    }

    /**
     * Builds a new ApiEndpointConfig on every call around the single EndpointSettings from
     * provider id 8.
     */
    public final ApiEndpointConfig apiEndpointConfig() {
      return new ApiEndpointConfig(endpointSettingsProvider.get());
    }

    /**
     * Assigns all 82 application-level provider fields. Each SwitchingProvider only records the
     * component and an id; its get() looks up sibling fields when invoked, so every field must be
     * set before the first get() that reaches it.
     */
    @SuppressWarnings("unchecked")
    public final void initialize(LifecycleCallbacksModule contextModuleParam,
        CoreListenerModule storageModuleParam, AppModule networkModuleParam,
        eh applicationModuleParam, ActivityTrackerModule workModuleParam) {
      // The id passed here, not the field's position, picks the switch case. For example,
      // loginManagerProvider uses id 1 but is assigned after id 16, and
      // appLifecycleObserverProvider uses id 0 near the end. Changing an id without changing the
      // matching case wires the wrong type behind the unchecked cast.
      this.appStore = zs0.a(new SwitchingProvider<>(applicationComponent, 2));
      this.networkClient = zs0.a(new SwitchingProvider<>(applicationComponent, 3));
      this.oleloPushRegistrationFactoryProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 5));
      this.endpointSettingsProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 8));
      this.loggingClientFactoryProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 9));
      this.accountApiProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 7));
      this.responseHandlerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 10));
      this.accountRepositoryProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 6));
      this.pushRegistrationApiProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 12));
      this.pushRegistrationRepositoryProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 11));
      this.pushRegistrationUtilsProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 4));
      this.authApiProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 15));
      this.authRepositoryProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 14));
      this.userSessionProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 13));
      this.sipCredentialsStoreProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 18));
      this.sipConfigStoreProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 19));
      this.sipRegistrationManagerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 17));
      this.authTokenHandlerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 16));
      this.loginManagerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 1));
      this.userPreferencesProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 22));
      this.appBadgeProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 21));
      this.notificationIconsDownloaderProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 25));
      this.captionDatabaseProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 26));
      this.contactsManagerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 27));
      this.notificationManagerHelperProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 24));
      this.messagingApiProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 29));
      this.messagingRepositoryProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 28));
      this.pushMessageHandlerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 23));
      this.pushNotificationHandlerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 20));
      this.workSchedulerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 30));
      this.badgeUpdaterProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 31));
      this.callStateDatabaseProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 36));
      this.callStateStoreProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 35));
      this.telecomServiceWrapperProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 42));
      this.phoneAccountStoreProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 44));
      this.phoneAccountHelperProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 43));
      this.phoneAccountRegistrarProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 41));
      this.connectionServiceAvailabilityProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 40));
      this.connectionServiceGateProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 39));
      this.callIdGeneratorProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 45));
      this.audioRouteHelperProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 38));
      this.audioRouteControllerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 37));
      this.conferenceManagerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 34));
      this.linphoneContextProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 33));
      this.callLogListenerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 32));
      this.captionsSettingsProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 47));
      this.notificationChannelsProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 48));
      this.accountCoreListenerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 46));
      this.deviceCapabilityCheckProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 50));
      this.conferenceInfoProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 52));
      this.incomingCallHandlerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 54));
      this.outgoingCallHandlerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 55));
      this.telecomCallControllerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 53));
      this.callPresenterProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 57));
      this.legacyCallControllerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 56));
      this.callControlObserverProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 51));
      this.telecomCoreListenerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 49));
      this.foregroundStateTrackerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 58));
      this.appLifecycleObserverProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 0));
      this.activityTrackerSourceProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 61));
      this.activityTrackerHookProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 60));
      this.screenTrackerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 62));
      this.teaserPopupLifecycleProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 63));
      this.activityCallbacksRegistryProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 59));
      this.memoryMonitorProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 65));
      // The three worker-factory providers (ids 64, 66, 68) are wrapped with la4.a, whereas every
      // other provider in this method goes through zs0.a.
      this.memoryMonitorWorkerFactoryProvider = la4.a(new SwitchingProvider<>(applicationComponent, 64));
      this.apiServiceFactoryProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 67));
      this.sendAttributionWorkerFactoryProvider = la4.a(new SwitchingProvider<>(applicationComponent, 66));
      this.tokenRefreshWorkerFactoryProvider = la4.a(new SwitchingProvider<>(applicationComponent, 68));
      this.taskRedirectorProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 69));
      this.callHistoryLoaderProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 70));
      this.httpClientProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 73));
      this.registrationRepositoryProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 72));
      this.registrationManagerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 71));
      this.signupFlowControllerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 74));
      this.registrationStateHolderProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 77));
      this.signupApiProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 76));
      this.inAppSignupApiProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 75));
      this.dialerSoundPlayerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 78));
      this.inputValidatorProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 79));
      this.passwordResetRepositoryProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 80));
      this.phoneNumberCheckerProvider = zs0.a(new SwitchingProvider<>(applicationComponent, 81));
    }

    /**
     * Constructs a new DeviceInfoDumper on every call. Case 0 (AppLifecycleObserver) and case 23
     * (PushMessageHandler) each call it, so they receive separate dumper objects sharing the one
     * AppStore from id 2.
     */
    public final DeviceInfoDumper deviceInfoDumper() {
      return new DeviceInfoDumper(fh.a(applicationModule), appStore.get());
    }

    /**
     * Maps each worker's fully qualified class name to its factory provider. The strings are plain
     * literals, so renaming or moving MemoryMonitorWorker, SendAttributionDataWorker or
     * TokenRefreshWorker without editing this line leaves that key pointing at the old name. A new
     * map is built on every call.
     */
    @SuppressWarnings("unchecked")
    public final Map<String, jk3<pe5<? extends androidx.work.c>>> workerFactoryMap() {
      return ImmutableMap.<String, jk3<pe5<? extends androidx.work.c>>>of("com.evrevia.olelo.lifecycle.MemoryMonitorWorker", (jk3) memoryMonitorWorkerFactoryProvider, "com.evrevia.olelo.api.SendAttributionDataWorker", (jk3) sendAttributionWorkerFactoryProvider, "com.evrevia.olelo.lifecycle.TokenRefreshWorker", (jk3) tokenRefreshWorkerFactoryProvider);
    }

    /**
     * Constructs a new PermissionChecker on each call; AccountCoreListener (46),
     * TeaserPopupLifecycle (63) and the onboarding activity injection each get their own.
     */
    public final PermissionChecker permissionChecker() {
      return new PermissionChecker(fh.a(applicationModule));
    }

    /**
     * Constructs a new builder on each call from a fresh apiEndpointConfig() and the shared
     * LoggingClientFactory (id 9). AccountApi, PushRegistrationApi, AuthApi, MessagingApi,
     * HttpClientProvider and SignupApi (ids 7, 12, 15, 29, 73, 76) therefore each receive their
     * own builder object.
     */
    public final ApiServiceBuilder apiServiceBuilder() {
      return new ApiServiceBuilder(apiEndpointConfig(), loggingClientFactoryProvider.get());
    }

    /**
     * Combines workModule with the ActivityTrackerSource from id 61. It is called anew for ids 60,
     * 62, 63 and 74, so each of those four receives whatever the factory returns on its own call.
     */
    public final ForegroundActivityTracker foregroundActivityTracker() {
      return ActivityTrackerModuleFactory.provide(workModule, activityTrackerSourceProvider.get());
    }

    /**
     * Adapts the AccountCoreListener from id 46 into a CoreListener through storageModule;
     * resolving it constructs CaptionsSettings, which needs LoginManager and UserSession.
     */
    public final CoreListener accountCoreListener() {
      return AccountCoreListenerFactory.provide(storageModule, accountCoreListenerProvider.get());
    }

    public final CoreListener badgeCoreListener() {
      return BadgeCoreListenerFactory.provide(storageModule, badgeUpdaterProvider.get());
    }

    /**
     * Adapts TelecomCoreListener (id 49). Resolving it constructs most of the call stack:
     * DeviceCapabilityCheck, ConnectionServiceAvailability, PhoneAccountRegistrar and
     * CallControlObserver with its controllers.
     */
    public final CoreListener telecomCoreListener() {
      return TelecomCoreListenerFactory.provide(storageModule, telecomCoreListenerProvider.get());
    }

    /**
     * Wraps ScreenTracker (id 62) as an ActivityLifecycleCallbacks through contextModule; it is
     * one of the three entries in setOfActivityLifecycleCallbacks().
     */
    public final Application.ActivityLifecycleCallbacks screenTrackerCallbacks() {
      return ScreenTrackerCallbacksFactory.provide(contextModule, screenTrackerProvider.get());
    }

    public final CoreListener callLogCoreListener() {
      return CallLogCoreListenerFactory.provide(storageModule, callLogListenerProvider.get());
    }

    public final Application.ActivityLifecycleCallbacks teaserPopupCallbacks() {
      return TeaserPopupCallbacksFactory.provide(contextModule, teaserPopupLifecycleProvider.get());
    }

    public final Application.ActivityLifecycleCallbacks activityTrackerCallbacks() {
      return ActivityTrackerCallbacksFactory.provide(contextModule, activityTrackerHookProvider.get());
    }

    public final CoreListener workCoreListener() {
      return WorkCoreListenerFactory.provide(storageModule, workSchedulerProvider.get());
    }

    /**
     * Guava's ImmutableSet keeps insertion order, so iteration yields activity tracking, then
     * screen tracking, then the teaser popup. If two factories returned equal objects, the set
     * would hold just one.
     */
    public final Set<Application.ActivityLifecycleCallbacks> setOfActivityLifecycleCallbacks() {
      return ImmutableSet.of(activityTrackerCallbacks(), screenTrackerCallbacks(), teaserPopupCallbacks());
    }

    /**
     * Gathers the five CoreListener adapters in the order work, badge, call log, account, telecom.
     * Case 0 calls this, so requesting AppLifecycleObserver constructs the dependencies of all
     * five.
     */
    public final Set<CoreListener> setOfCoreListener() {
      return ImmutableSet.of(workCoreListener(), badgeCoreListener(), callLogCoreListener(), accountCoreListener(), telecomCoreListener());
    }

    /**
     * Passes networkModule and fh.a(applicationModule) to AppModuleWorkManagerFactory; its only
     * caller is case 30, WorkScheduler.
     */
    public final qd5 workManager() {
      return AppModuleWorkManagerFactory.provide(networkModule, fh.a(applicationModule));
    }

    /**
     * Returns a new service-component builder on each call, bound to this component; the caller
     * must supply a Service before build().
     */
    @Override
    public a44 a() {
      return new ServiceComponentBuilder(applicationComponent);
    }

    /**
     * Entry point that triggers case 0, the widest chain in the graph. The trace starts with
     * LoginManager (1) → AppStore (2), AccountManager (3), PushRegistrationUtils (4) → 5, 6 →
     * AccountApi (7) → ids 8 and 9, and so on through ids 10 to 19.
     */
    @Override
    public AppLifecycleObserver getLifecycleObserver() {
      return appLifecycleObserverProvider.get();
    }

    @Override
    public MemoryMonitor getMemoryMonitor() {
      return memoryMonitorProvider.get();
    }

    @Override
    public ActivityCallbacksRegistry getLifecycleCallbacks() {
      return activityCallbacksRegistryProvider.get();
    }

    /**
     * Always returns an empty immutable set of Boolean.
     */
    @Override
    public Set<Boolean> e() {
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public LoginManager getAppConfig() {
      return loginManagerProvider.get();
    }

    /**
     * Rebuilds the worker factory map on each call and passes it to se5.a, which produces the
     * returned value.
     */
    @Override
    public si1 getAppSettings() {
      return se5.a(workerFactoryMap());
    }

    /**
     * The body is empty, so no fields of the application object are set here.
     */
    @Override
    public void injectApplication(OleloHiltApplication olelo) {
    }

    /**
     * Returns a new retained-component builder on each call; that builder needs no further input
     * before build().
     */
    @Override
    public u4 i() {
      return new ActivityRetainedComponentBuilder(applicationComponent);
    }

    /**
     * A single class serves every application-level binding: the id chosen in initialize() selects
     * one switch case, and the cast to T trusts that the field's type argument matches that case.
     */
    public static final class SwitchingProvider<T> implements jk3<T> {
      public final ApplicationComponent applicationComponent;

      /**
       * Fixed at construction; valid values are 0 through 81, and any other value reaches the
       * default branch.
       */
      public final int id;

      public SwitchingProvider(ApplicationComponent applicationComponent, int id) {
        this.applicationComponent = applicationComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every case builds its object with new or with an anonymous class on every call; this
        // class keeps no reference to what it returns. Dependencies come through sibling
        // providers, or through helper methods that themselves build new objects on every call.
        switch (id) {
          case 0:
          // Id 0. Needs the Context from fh.a, LoginManager, PushNotificationHandler, the five
          // CoreListeners, a new DeviceInfoDumper, AuthTokenHandler and ForegroundStateTracker.
          // Resolving it therefore reaches most of the provider ids in this switch.
          return (T) new AppLifecycleObserver(fh.a(applicationComponent.applicationModule), applicationComponent.loginManagerProvider.get(), applicationComponent.pushNotificationHandlerProvider.get(), applicationComponent.setOfCoreListener(), applicationComponent.deviceInfoDumper(), applicationComponent.authTokenHandlerProvider.get(), applicationComponent.foregroundStateTrackerProvider.get());

          case 1:
          // Id 1. Four of its five arguments are built from appStore, so AppStore (id 2) is
          // requested before any of the others can finish.
          return (T) new LoginManager(applicationComponent.appStore.get(), applicationComponent.networkClient.get(), applicationComponent.pushRegistrationUtilsProvider.get(), applicationComponent.userSessionProvider.get(), applicationComponent.authTokenHandlerProvider.get());

          case 2:
          return (T) new AppStore(fh.a(applicationComponent.applicationModule));

          case 3:
          return (T) new AccountManager(fh.a(applicationComponent.applicationModule));

          case 4:
          // Id 4. Joins the push-registration factory (5), AccountRepository (6) and
          // PushRegistrationRepository (11); ids 6 and 11 both take the ResponseHandler from id
          // 10.
          return (T) new PushRegistrationUtils(applicationComponent.oleloPushRegistrationFactoryProvider.get(), applicationComponent.accountRepositoryProvider.get(), applicationComponent.pushRegistrationRepositoryProvider.get());

          case 5:
          return (T) new OleloPushRegistrationFactory(fh.a(applicationComponent.applicationModule));

          case 6:
          return (T) new AccountRepository(applicationComponent.accountApiProvider.get(), applicationComponent.responseHandlerProvider.get());

          case 7:
          // Id 7. apiServiceBuilder() runs here: apiEndpointConfig() reads id 8, then id 9 is read
          // for the logging client factory, and only then is AccountApi constructed.
          return (T) new AccountApi(applicationComponent.appStore.get(), applicationComponent.apiServiceBuilder());

          case 8:
          return (T) new EndpointSettings();

          case 9:
          return (T) new LoggingClientFactory();

          case 10:
          return (T) new ResponseHandler();

          case 11:
          return (T) new PushRegistrationRepository(applicationComponent.pushRegistrationApiProvider.get(), applicationComponent.responseHandlerProvider.get());

          case 12:
          return (T) new PushRegistrationApi(applicationComponent.apiServiceBuilder());

          case 13:
          // Id 13. UserSession combines AccountRepository (6) and AuthRepository (14), the latter
          // built from AuthApi (15) and ResponseHandler (10), with AppStore (2).
          return (T) new UserSession(applicationComponent.accountRepositoryProvider.get(), applicationComponent.authRepositoryProvider.get(), applicationComponent.appStore.get());

          case 14:
          return (T) new AuthRepository(applicationComponent.authApiProvider.get(), applicationComponent.responseHandlerProvider.get());

          case 15:
          return (T) new AuthApi(applicationComponent.apiServiceBuilder(), applicationComponent.appStore.get());

          case 16:
          // Id 16. Besides AppStore and SipRegistrationManager (17), it takes a scope and a
          // dispatcher that the AppModule factories produce from networkModule at construction
          // time.
          return (T) new AuthTokenHandler(applicationComponent.appStore.get(), applicationComponent.sipRegistrationManagerProvider.get(), AppModuleScopeFactory.provide(applicationComponent.networkModule), AppModuleDispatcherFactory.provide(applicationComponent.networkModule));

          case 17:
          return (T) new SipRegistrationManager(fh.a(applicationComponent.applicationModule), applicationComponent.sipCredentialsStoreProvider.get(), applicationComponent.sipConfigStoreProvider.get(), applicationComponent.accountRepositoryProvider.get());

          case 18:
          return (T) new SipCredentialsStore(applicationComponent.appStore.get());

          case 19:
          return (T) new SipConfigStore(applicationComponent.appStore.get());

          case 20:
          // Id 20. Needs AppBadge (21 → UserPreferences 22), PushRegistrationUtils (4) and
          // PushMessageHandler (23), which in turn pulls NotificationManagerHelper (24) and
          // MessagingRepository (28).
          return (T) new PushNotificationHandler(applicationComponent.appBadgeProvider.get(), applicationComponent.pushRegistrationUtilsProvider.get(), applicationComponent.pushMessageHandlerProvider.get());

          case 21:
          return (T) new AppBadge(applicationComponent.userPreferencesProvider.get());

          case 22:
          return (T) new UserPreferences(fh.a(applicationComponent.applicationModule));

          case 23:
          return (T) new PushMessageHandler(fh.a(applicationComponent.applicationModule), applicationComponent.notificationManagerHelperProvider.get(), applicationComponent.messagingRepositoryProvider.get(), applicationComponent.deviceInfoDumper());

          case 24:
          // Id 24. Its dependencies are ids 25, 26 and 27; CaptionDatabase (26) and
          // ContactsManager (27) are also reused by several activities and fragments.
          return (T) new NotificationManagerHelper(fh.a(applicationComponent.applicationModule), applicationComponent.notificationIconsDownloaderProvider.get(), applicationComponent.captionDatabaseProvider.get(), applicationComponent.contactsManagerProvider.get());

          case 25:
          return (T) new NotificationIconsDownloader();

          case 26:
          return (T) new CaptionDatabase(fh.a(applicationComponent.applicationModule));

          case 27:
          return (T) new ContactsManager(fh.a(applicationComponent.applicationModule));

          case 28:
          return (T) new MessagingRepository(applicationComponent.messagingApiProvider.get(), applicationComponent.responseHandlerProvider.get());

          case 29:
          return (T) new MessagingApi(applicationComponent.apiServiceBuilder(), applicationComponent.appStore.get());

          case 30:
          // Id 30. The only user of workManager(); it also takes a dispatcher from networkModule.
          return (T) new WorkScheduler(fh.a(applicationComponent.applicationModule), applicationComponent.workManager(), AppModuleDispatcherFactory.provide(applicationComponent.networkModule));

          case 31:
          return (T) new BadgeUpdater(fh.a(applicationComponent.applicationModule), applicationComponent.appBadgeProvider.get());

          case 32:
          return (T) new CallLogListener(fh.a(applicationComponent.applicationModule), applicationComponent.linphoneContextProvider.get(), applicationComponent.audioRouteHelperProvider.get());

          case 33:
          // Id 33. LinphoneContext needs ConferenceManager (34). Id 34 reaches CallStateStore (35
          // → 36), PushNotificationHandler (20) and AudioRouteController (37 → AudioRouteHelper
          // 38), so resolving id 32 constructs most of the call-state and audio graph.
          return (T) new LinphoneContext(fh.a(applicationComponent.applicationModule), applicationComponent.networkClient.get(), applicationComponent.contactsManagerProvider.get(), applicationComponent.notificationManagerHelperProvider.get(), applicationComponent.conferenceManagerProvider.get(), applicationComponent.captionDatabaseProvider.get());

          case 34:
          return (T) new ConferenceManager(fh.a(applicationComponent.applicationModule), applicationComponent.networkClient.get(), applicationComponent.callStateStoreProvider.get(), applicationComponent.pushNotificationHandlerProvider.get(), applicationComponent.audioRouteControllerProvider.get());

          case 35:
          return (T) new CallStateStore(fh.a(applicationComponent.applicationModule), applicationComponent.callStateDatabaseProvider.get());

          case 36:
          return (T) new CallStateDatabase(fh.a(applicationComponent.applicationModule));

          case 37:
          return (T) new AudioRouteController(fh.a(applicationComponent.applicationModule), applicationComponent.audioRouteHelperProvider.get());

          case 38:
          // Id 38. The chain is ConnectionServiceGate (39) → ConnectionServiceAvailability (40) →
          // PhoneAccountRegistrar (41) → TelecomServiceWrapper (42) and PhoneAccountHelper (43 →
          // PhoneAccountStore 44), followed by CallIdGenerator (45).
          return (T) new AudioRouteHelper(applicationComponent.connectionServiceGateProvider.get(), applicationComponent.callIdGeneratorProvider.get());

          case 39:
          return (T) new ConnectionServiceGate(applicationComponent.connectionServiceAvailabilityProvider.get());

          case 40:
          return (T) new ConnectionServiceAvailability(fh.a(applicationComponent.applicationModule), applicationComponent.phoneAccountRegistrarProvider.get());

          case 41:
          return (T) new PhoneAccountRegistrar(applicationComponent.telecomServiceWrapperProvider.get(), applicationComponent.phoneAccountHelperProvider.get());

          case 42:
          return (T) new TelecomServiceWrapper(fh.a(applicationComponent.applicationModule));

          case 43:
          return (T) new PhoneAccountHelper(fh.a(applicationComponent.applicationModule), applicationComponent.phoneAccountStoreProvider.get());

          case 44:
          return (T) new PhoneAccountStore(fh.a(applicationComponent.applicationModule));

          case 45:
          return (T) new CallIdGenerator();

          case 46:
          // Id 46. Combines CaptionsSettings (47), NotificationChannels (48) and a new
          // PermissionChecker.
          return (T) new AccountCoreListener(applicationComponent.captionsSettingsProvider.get(), applicationComponent.notificationChannelsProvider.get(), applicationComponent.permissionChecker());

          case 47:
          return (T) new CaptionsSettings(applicationComponent.loginManagerProvider.get(), applicationComponent.accountRepositoryProvider.get(), applicationComponent.pushRegistrationRepositoryProvider.get(), applicationComponent.userSessionProvider.get());

          case 48:
          return (T) new NotificationChannels(fh.a(applicationComponent.applicationModule));

          case 49:
          // Id 49. Reuses the availability (40) and registrar (41) already required by the audio
          // path, and adds DeviceCapabilityCheck (50) and CallControlObserver (51).
          return (T) new TelecomCoreListener(applicationComponent.deviceCapabilityCheckProvider.get(), applicationComponent.connectionServiceAvailabilityProvider.get(), applicationComponent.phoneAccountRegistrarProvider.get(), applicationComponent.callControlObserverProvider.get());

          case 50:
          return (T) new DeviceCapabilityCheck(fh.a(applicationComponent.applicationModule));

          case 51:
          // Id 51. Brings together both call-control paths: TelecomCallController (53) and
          // LegacyCallController (56), together with ConferenceInfoProvider (52), availability
          // (40) and CallPresenter (57).
          return (T) new CallControlObserver(fh.a(applicationComponent.applicationModule), applicationComponent.conferenceInfoProvider.get(), applicationComponent.telecomCallControllerProvider.get(), applicationComponent.legacyCallControllerProvider.get(), applicationComponent.connectionServiceAvailabilityProvider.get(), applicationComponent.callPresenterProvider.get());

          case 52:
          return (T) new ConferenceInfoProvider(fh.a(applicationComponent.applicationModule));

          case 53:
          // Id 53. Its incoming and outgoing handlers (54 and 55) both take the registrar (41) and
          // PhoneAccountStore (44).
          return (T) new TelecomCallController(applicationComponent.telecomServiceWrapperProvider.get(), applicationComponent.phoneAccountHelperProvider.get(), applicationComponent.contactsManagerProvider.get(), applicationComponent.callIdGeneratorProvider.get(), applicationComponent.incomingCallHandlerProvider.get(), applicationComponent.outgoingCallHandlerProvider.get());

          case 54:
          return (T) new IncomingCallHandler(fh.a(applicationComponent.applicationModule), applicationComponent.phoneAccountRegistrarProvider.get(), applicationComponent.phoneAccountStoreProvider.get());

          case 55:
          return (T) new OutgoingCallHandler(fh.a(applicationComponent.applicationModule), applicationComponent.phoneAccountRegistrarProvider.get(), applicationComponent.phoneAccountStoreProvider.get());

          case 56:
          // Id 56. The last argument is the IO value that AppModuleIoFactory derives from
          // networkModule; CallPresenter (57) and AudioRouteHelper (38) are shared with other
          // cases.
          return (T) new LegacyCallController(fh.a(applicationComponent.applicationModule), applicationComponent.callPresenterProvider.get(), applicationComponent.audioRouteHelperProvider.get(), AppModuleIoFactory.provide(applicationComponent.networkModule));

          case 57:
          return (T) new CallPresenter(fh.a(applicationComponent.applicationModule), applicationComponent.notificationManagerHelperProvider.get(), applicationComponent.networkClient.get(), applicationComponent.appBadgeProvider.get());

          case 58:
          // Id 58. Takes the main value from AppModuleMainFactory instead of the dispatcher used
          // by ids 16 and 30.
          return (T) new ForegroundStateTracker(fh.a(applicationComponent.applicationModule), AppModuleMainFactory.provide(applicationComponent.networkModule));

          case 59:
          // Id 59. Receives the three lifecycle callbacks built by
          // setOfActivityLifecycleCallbacks() at the moment this case runs.
          return (T) new ActivityCallbacksRegistry(applicationComponent.setOfActivityLifecycleCallbacks());

          case 60:
          // Ids 60, 62 and 63 each call foregroundActivityTracker() themselves, so each passes its
          // own result from the factory.
          return (T) new ActivityTrackerHook(applicationComponent.foregroundActivityTracker());

          case 61:
          return (T) new ActivityTrackerSource(fh.a(applicationComponent.applicationModule));

          case 62:
          return (T) new ScreenTracker(applicationComponent.foregroundActivityTracker());

          case 63:
          return (T) new TeaserPopupLifecycle(applicationComponent.foregroundActivityTracker(), applicationComponent.permissionChecker());

          case 64:
          // Id 64. Returns a factory, not a worker. Each a(context, parameters) call builds a new
          // MemoryMonitorWorker using the caller's arguments and the MemoryMonitor from id 65,
          // which is requested at worker creation, not when the factory is made.
          return (T) new pe5() {
            @Override
            public MemoryMonitorWorker a(Context context, WorkerParameters parameters) {
              return new MemoryMonitorWorker(context, parameters, applicationComponent.memoryMonitorProvider.get());
            }
          };

          case 65:
          return (T) new MemoryMonitor(fh.a(applicationComponent.applicationModule));

          case 66:
          // Id 66. The worker factory requests ApiServiceFactory (67 → AccountApi 7 and
          // ResponseHandler 10) each time a SendAttributionDataWorker is created.
          return (T) new pe5() {
            @Override
            public SendAttributionDataWorker a(Context context, WorkerParameters parameters) {
              return new SendAttributionDataWorker(context, parameters, applicationComponent.apiServiceFactoryProvider.get());
            }
          };

          case 67:
          return (T) new ApiServiceFactory(applicationComponent.accountApiProvider.get(), applicationComponent.responseHandlerProvider.get());

          case 68:
          // Id 68. Each TokenRefreshWorker receives AppStore, AccountRepository, AccountManager
          // and AuthTokenHandler, all requested during that a() call.
          return (T) new pe5() {
            @Override
            public TokenRefreshWorker a(Context context, WorkerParameters parameters) {
              return new TokenRefreshWorker(context, parameters, applicationComponent.appStore.get(), applicationComponent.accountRepositoryProvider.get(), applicationComponent.networkClient.get(), applicationComponent.authTokenHandlerProvider.get());
            }
          };

          case 69:
          return (T) new TaskRedirector(fh.a(applicationComponent.applicationModule));

          case 70:
          return (T) new CallHistoryLoader(applicationComponent.captionDatabaseProvider.get());

          case 71:
          // Id 71. RegistrationManager builds on RegistrationRepository (72 → HttpClientProvider
          // 73 with its own ApiServiceBuilder) and the push-registration factory (5).
          return (T) new RegistrationManager(fh.a(applicationComponent.applicationModule), applicationComponent.registrationRepositoryProvider.get(), applicationComponent.oleloPushRegistrationFactoryProvider.get());

          case 72:
          return (T) new RegistrationRepository(applicationComponent.httpClientProvider.get(), applicationComponent.responseHandlerProvider.get());

          case 73:
          return (T) new HttpClientProvider(applicationComponent.apiServiceBuilder());

          case 74:
          return (T) new SignupFlowController(fh.a(applicationComponent.applicationModule), applicationComponent.accountRepositoryProvider.get(), applicationComponent.userSessionProvider.get(), applicationComponent.foregroundActivityTracker());

          case 75:
          return (T) new InAppSignupApiProvider(applicationComponent.signupApiProvider.get(), applicationComponent.responseHandlerProvider.get());

          case 76:
          // Id 76. SignupApi depends on RegistrationStateHolder (77), which wraps
          // RegistrationManager (71). Id 75 and PasswordResetRepository (80) both sit on top of
          // this case.
          return (T) new SignupApi(applicationComponent.apiServiceBuilder(), applicationComponent.registrationStateHolderProvider.get());

          case 77:
          return (T) new RegistrationStateHolder(applicationComponent.registrationManagerProvider.get());

          case 78:
          return (T) new DialerSoundPlayer(fh.a(applicationComponent.applicationModule));

          case 79:
          return (T) new InputValidator();

          case 80:
          return (T) new PasswordResetRepository(applicationComponent.signupApiProvider.get(), applicationComponent.responseHandlerProvider.get());

          case 81:
          // Id 81. The trace runs PhoneNumberChecker → InAppSignupApiProvider (75) → SignupApi
          // (76) → 77 → 71 → 72 → 73.
          return (T) new PhoneNumberChecker(applicationComponent.inAppSignupApiProvider.get());

          // Reached by any id with no case above, for example 82; the error carries the offending
          // id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Injects the five services from the application component's providers; each public inject
   * method forwards to a matching method whose name ends in 2.
   */
  public static final class ServiceComponentI extends HiltServiceComponent {
    public final ServiceComponentI serviceComponentI = this;

    public final ApplicationComponent applicationComponent;

    /**
     * Only the application component is kept; every service dependency below comes from its
     * providers.
     */
    public ServiceComponentI(ApplicationComponent applicationComponent, Service serviceParam) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public void injectOleloConnectionService(OleloConnectionService oleloConnectionService) {
      injectOleloConnectionService2(oleloConnectionService);
    }

    @Override
    public void injectOleloKeepAliveService(OleloKeepAliveService oleloKeepAliveService) {
      injectOleloKeepAliveService2(oleloKeepAliveService);
    }

    @Override
    public void injectOleloFirebaseMessagingService(OleloFirebaseMessagingService oleloFirebaseMessagingService) {
      injectOleloFirebaseMessagingService2(oleloFirebaseMessagingService);
    }

    @Override
    public void injectOleloA3LMessagingService(OleloA3LMessagingService oleloA3LMessagingService) {
      injectOleloA3LMessagingService2(oleloA3LMessagingService);
    }

    @Override
    public void injectMyCallRedirectionService(MyCallRedirectionService myCallRedirectionService) {
      injectMyCallRedirectionService2(myCallRedirectionService);
    }

    /**
     * Sets AccountManager, CallStateStore and NotificationChannels through
     * CallRedirectionServiceInjector and returns the same instance so the call can be chained.
     */
    @CanIgnoreReturnValue
    public final MyCallRedirectionService injectMyCallRedirectionService2(
        MyCallRedirectionService instance) {
      CallRedirectionServiceInjector.injectAccountManager(instance, applicationComponent.networkClient.get());
      CallRedirectionServiceInjector.injectCallStateStore(instance, applicationComponent.callStateStoreProvider.get());
      CallRedirectionServiceInjector.injectNotificationChannels(instance, applicationComponent.notificationChannelsProvider.get());
      return instance;
    }

    /**
     * OleloA3LMessagingService and OleloFirebaseMessagingService (next methods) both receive the
     * PushNotificationHandler from id 20.
     */
    @CanIgnoreReturnValue
    public final OleloA3LMessagingService injectOleloA3LMessagingService2(
        OleloA3LMessagingService instance) {
      A3LMessagingServiceInjector.injectPushNotificationHandler(instance, applicationComponent.pushNotificationHandlerProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    public final OleloConnectionService injectOleloConnectionService2(
        OleloConnectionService instance) {
      // callConnectionFactory() runs on each injection, so each connection service instance gets
      // its own factory.
      ConnectionServiceInjector.injectCallConnectionFactory(instance, callConnectionFactory());
      ConnectionServiceInjector.injectCallIdGenerator(instance, applicationComponent.callIdGeneratorProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    public final OleloFirebaseMessagingService injectOleloFirebaseMessagingService2(
        OleloFirebaseMessagingService instance) {
      FirebaseMessagingServiceInjector.injectPushNotificationHandler(instance, applicationComponent.pushNotificationHandlerProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    public final OleloKeepAliveService injectOleloKeepAliveService2(
        OleloKeepAliveService instance) {
      KeepAliveServiceInjector.injectNotificationManagerHelper(instance, applicationComponent.notificationManagerHelperProvider.get());
      return instance;
    }

    /**
     * Constructs a new factory per call from the application Context, AudioRouteHelper (38) and
     * CallPresenter (57).
     */
    public final CallConnectionFactory callConnectionFactory() {
      return new CallConnectionFactory(fh.a(applicationComponent.applicationModule), applicationComponent.audioRouteHelperProvider.get(), applicationComponent.callPresenterProvider.get());
    }
  }

  /**
   * Per-retained-scope container holding one provider, for x4, and handing out activity builders
   * bound to itself.
   */
  public static final class ActivityRetainedComponent extends HiltActivityRetainedComponent {
    public jk3<x4> x4Provider;

    public final ActivityRetainedComponent activityRetainedComponent = this;

    public final ApplicationComponent applicationComponent;

    public ActivityRetainedComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;

      // Called from the constructor so that x4Provider is set before b() can be used.
      initialize();
    }

    /**
     * Each call returns a new activity builder tied to this retained component and the shared
     * application component.
     */
    @Override
    public z3 a() {
      return new ActivityComponentBuilder(applicationComponent, activityRetainedComponent);
    }

    @Override
    public x4 b() {
      return x4Provider.get();
    }

    @SuppressWarnings("unchecked")
    public final void initialize() {
      // Uses id 0, the only id its SwitchingProvider accepts, wrapped with zs0.a like the
      // application-level providers.
      this.x4Provider = zs0.a(new SwitchingProvider<>(applicationComponent, activityRetainedComponent, 0));
    }

    public static final class SwitchingProvider<T> implements jk3<T> {
      public final ApplicationComponent applicationComponent;

      public final ActivityRetainedComponent activityRetainedComponent;

      public final int id;

      public SwitchingProvider(ApplicationComponent applicationComponent,
          ActivityRetainedComponent activityRetainedComponent, int id) {
        this.applicationComponent = applicationComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Any id other than 0 stops here with an AssertionError carrying the id.
        if (id != 0) {
          throw new AssertionError(id);
        }
        // Returns whatever w4.a() yields, cast to T; no component state is used.
        return (T) w4.a();
      }
    }
  }

  /**
   * Holds four view-model providers and exposes them as a map keyed by view-model class name.
   */
  public static final class ViewModelComponent extends HiltViewModelComponent {
    public jk3<CallerIdViewModel> callerIdViewModelProvider;

    public jk3<ChangePasswordViewModel> changePasswordViewModelProvider;

    /**
     * These two fields lack a type argument, which lets a() place them in the map without the cast
     * the two typed fields need.
     */
    public jk3 oleloLocationViewModelProvider;

    public jk3 voicemailViewModelProvider;

    public final ViewModelComponent viewModelComponent = this;

    public final ApplicationComponent applicationComponent;

    public final ActivityRetainedComponent activityRetainedComponent;

    /**
     * Only the two components are stored; ownerParam and lifecycleOwnerParam are passed to
     * initialize(), which assigns no field from them.
     */
    public ViewModelComponent(ApplicationComponent applicationComponent,
        ActivityRetainedComponent activityRetainedComponent, n ownerParam,
        b55 lifecycleOwnerParam) {
      this.applicationComponent = applicationComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      initialize(ownerParam, lifecycleOwnerParam);
    }

    /**
     * The four keys are literal fully qualified class names; renaming or moving a view-model class
     * without editing its string here leaves its key on the old name. A new map is built on each
     * call.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, jk3<v45>> a() {
      return ImmutableMap.<String, jk3<v45>>of("com.evrevia.olelo.callerid.CallerIdViewModel", (jk3) callerIdViewModelProvider, "com.evrevia.olelo.changepassword.ChangePasswordViewModel", (jk3) changePasswordViewModelProvider, "com.evrevia.olelo.location.OleloLocationViewModel", oleloLocationViewModelProvider, "com.evrevia.olelo.voicemail.list.VoicemailViewModel", voicemailViewModelProvider);
    }

    @SuppressWarnings("unchecked")
    public final void initialize(n ownerParam, b55 lifecycleOwnerParam) {
      // These providers are not wrapped with zs0.a or la4.a, so each get() below constructs a new
      // view model from the shared application-level dependencies.
      this.callerIdViewModelProvider = new SwitchingProvider<>(applicationComponent, activityRetainedComponent, viewModelComponent, 0);
      this.changePasswordViewModelProvider = new SwitchingProvider<>(applicationComponent, activityRetainedComponent, viewModelComponent, 1);
      this.oleloLocationViewModelProvider = new SwitchingProvider<>(applicationComponent, activityRetainedComponent, viewModelComponent, 2);
      this.voicemailViewModelProvider = new SwitchingProvider<>(applicationComponent, activityRetainedComponent, viewModelComponent, 3);
    }

    public static final class SwitchingProvider<T> implements jk3<T> {
      public final ApplicationComponent applicationComponent;

      public final ActivityRetainedComponent activityRetainedComponent;

      public final ViewModelComponent viewModelComponent;

      public final int id;

      public SwitchingProvider(ApplicationComponent applicationComponent,
          ActivityRetainedComponent activityRetainedComponent,
          ViewModelComponent viewModelComponent, int id) {
        this.applicationComponent = applicationComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.viewModelComponent = viewModelComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          return (T) new CallerIdViewModel(applicationComponent.accountRepositoryProvider.get());

          case 1:
          return (T) new ChangePasswordViewModel(applicationComponent.accountRepositoryProvider.get(), applicationComponent.loginManagerProvider.get());

          case 2:
          // Ids 2 and 3 are built through static factory create methods instead of constructors;
          // both still take their inputs from application-level providers.
          return (T) com.evrevia.olelo.location.OleloLocationViewModelFactory.create(fh.a(applicationComponent.applicationModule), applicationComponent.accountRepositoryProvider.get(), applicationComponent.loginManagerProvider.get());

          case 3:
          return (T) com.evrevia.olelo.voicemail.list.VoicemailViewModelFactory.create(fh.a(applicationComponent.applicationModule), applicationComponent.accountRepositoryProvider.get(), applicationComponent.userPreferencesProvider.get(), applicationComponent.audioRouteHelperProvider.get(), applicationComponent.userSessionProvider.get());

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Fills activity fields from application-level providers and hands out fragment and view-model
   * builders; it stores only the two parent components.
   */
  public static final class ActivityComponent extends HiltActivityComponent {
    public final ActivityComponent activityComponent = this;

    public final ApplicationComponent applicationComponent;

    public final ActivityRetainedComponent activityRetainedComponent;

    public ActivityComponent(ApplicationComponent applicationComponent,
        ActivityRetainedComponent activityRetainedComponent, Activity activityParam) {
      this.applicationComponent = applicationComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    /**
     * The five BaseActivityInjector calls here set AppBadge, UserPreferences, UserSession,
     * LoginManager and CaptionDatabase. The same block opens every activity method that injects
     * base fields, and extra activity-specific calls follow it.
     */
    @CanIgnoreReturnValue
    public final MainActivity injectMainActivity2(MainActivity activity) {
      BaseActivityInjector.injectAppBadge(activity, applicationComponent.appBadgeProvider.get());
      BaseActivityInjector.injectUserPreferences(activity, applicationComponent.userPreferencesProvider.get());
      BaseActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      BaseActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      BaseActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      return activity;
    }

    /**
     * UserSession and LoginManager are set twice, once through BaseActivityInjector and again
     * through MyAccountActivityInjector, both times from the same providers.
     */
    @CanIgnoreReturnValue
    public final MyAccountActivity injectMyAccountActivity2(MyAccountActivity activity) {
      BaseActivityInjector.injectAppBadge(activity, applicationComponent.appBadgeProvider.get());
      BaseActivityInjector.injectUserPreferences(activity, applicationComponent.userPreferencesProvider.get());
      BaseActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      BaseActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      BaseActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      MyAccountActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      MyAccountActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      return activity;
    }

    /**
     * Unlike most activities, this one gets none of the base five fields. It gets the three
     * CallActivityInjector fields that CallActivity also gets, plus CallHistoryLoader through
     * CallActivityBinder.
     */
    @CanIgnoreReturnValue
    public final OleloCallActivity injectOleloCallActivity2(OleloCallActivity activity) {
      CallActivityInjector.injectCaptionsSettings(activity, applicationComponent.captionsSettingsProvider.get());
      CallActivityInjector.injectConferenceInfoProvider(activity, applicationComponent.conferenceInfoProvider.get());
      CallActivityInjector.injectTaskRedirector(activity, applicationComponent.taskRedirectorProvider.get());
      CallActivityBinder.injectCallHistoryLoader(activity, applicationComponent.callHistoryLoaderProvider.get());
      return activity;
    }

    @CanIgnoreReturnValue
    public final OleloCallForwardingActivity injectOleloCallForwardingActivity2(OleloCallForwardingActivity activity) {
      BaseActivityInjector.injectAppBadge(activity, applicationComponent.appBadgeProvider.get());
      BaseActivityInjector.injectUserPreferences(activity, applicationComponent.userPreferencesProvider.get());
      BaseActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      BaseActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      BaseActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      CallForwardingActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      return activity;
    }

    @CanIgnoreReturnValue
    public final OleloLocationActivity injectOleloLocationActivity2(OleloLocationActivity activity) {
      BaseActivityInjector.injectAppBadge(activity, applicationComponent.appBadgeProvider.get());
      BaseActivityInjector.injectUserPreferences(activity, applicationComponent.userPreferencesProvider.get());
      BaseActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      BaseActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      BaseActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      LocationActivityInjector.injectTaskRedirector(activity, applicationComponent.taskRedirectorProvider.get());
      LocationActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      return activity;
    }

    /**
     * Only TaskRedirector and LoginManager are set; the base block is not applied.
     */
    @CanIgnoreReturnValue
    public final OleloLoginActivity injectOleloLoginActivity2(OleloLoginActivity activity) {
      LoginActivityInjector.injectTaskRedirector(activity, applicationComponent.taskRedirectorProvider.get());
      LoginActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      return activity;
    }

    /**
     * PermissionChecker comes from permissionChecker(), so each onboarding activity receives a new
     * one; the other three fields come from shared providers.
     */
    @CanIgnoreReturnValue
    public final OleloOnboardingActivity injectOleloOnboardingActivity2(OleloOnboardingActivity activity) {
      OnboardingActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      OnboardingActivityInjector.injectRegistrationManager(activity, applicationComponent.registrationManagerProvider.get());
      OnboardingActivityInjector.injectNotificationChannels(activity, applicationComponent.notificationChannelsProvider.get());
      OnboardingActivityInjector.injectPermissionChecker(activity, applicationComponent.permissionChecker());
      return activity;
    }

    /**
     * Sets five fields through SignupActivityInjector: CaptionsSettings (47), SignupFlowController
     * (74), InAppSignupApiProvider (75), TaskRedirector (69) and LoginManager (1).
     */
    @CanIgnoreReturnValue
    public final OleloSignupActivity injectOleloSignupActivity2(OleloSignupActivity activity) {
      SignupActivityInjector.injectCaptionsSettings(activity, applicationComponent.captionsSettingsProvider.get());
      SignupActivityInjector.injectSignupFlowController(activity, applicationComponent.signupFlowControllerProvider.get());
      SignupActivityInjector.injectInAppSignupApiProvider(activity, applicationComponent.inAppSignupApiProvider.get());
      SignupActivityInjector.injectTaskRedirector(activity, applicationComponent.taskRedirectorProvider.get());
      SignupActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      return activity;
    }

    @CanIgnoreReturnValue
    public final ScheduledCallsActivity injectScheduledCallsActivity2(ScheduledCallsActivity activity) {
      BaseActivityInjector.injectAppBadge(activity, applicationComponent.appBadgeProvider.get());
      BaseActivityInjector.injectUserPreferences(activity, applicationComponent.userPreferencesProvider.get());
      BaseActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      BaseActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      BaseActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      ScheduledCallsActivityInjector.injectConferenceInfoProvider(activity, applicationComponent.conferenceInfoProvider.get());
      return activity;
    }

    @CanIgnoreReturnValue
    public final VoicemailActivity injectVoicemailActivity2(VoicemailActivity activity) {
      BaseActivityInjector.injectAppBadge(activity, applicationComponent.appBadgeProvider.get());
      BaseActivityInjector.injectUserPreferences(activity, applicationComponent.userPreferencesProvider.get());
      BaseActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      BaseActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      BaseActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      return activity;
    }

    /**
     * Passes the four view-model keys and a new ViewModelComponentBuilder to kn0.a, and returns
     * its result.
     */
    @Override
    public jn0.c a() {
      return kn0.a(getViewModelKeys(), new ViewModelComponentBuilder(applicationComponent, activityRetainedComponent));
    }

    @Override
    public void injectScheduledCallsActivity(ScheduledCallsActivity activity) {
      injectScheduledCallsActivity2(activity);
    }

    @Override
    public void injectVoicemailActivity(VoicemailActivity activity) {
      injectVoicemailActivity2(activity);
    }

    @Override
    public void injectMainActivity(MainActivity activity) {
      injectMainActivity2(activity);
    }

    @Override
    public void injectOleloCallActivity(OleloCallActivity activity) {
      injectOleloCallActivity2(activity);
    }

    @Override
    public void injectDialerActivity(DialerActivity activity) {
      injectDialerActivity2(activity);
    }

    @Override
    public void injectOleloOnboardingActivity(OleloOnboardingActivity activity) {
      injectOleloOnboardingActivity2(activity);
    }

    @Override
    public void injectChangePasswordActivity(ChangePasswordActivity activity) {
      injectChangePasswordActivity2(activity);
    }

    @Override
    public void injectOleloLocationActivity(OleloLocationActivity activity) {
      injectOleloLocationActivity2(activity);
    }

    @Override
    public void injectCallActivity(CallActivity activity) {
      injectCallActivity2(activity);
    }

    @Override
    public void injectOleloSignupActivity(OleloSignupActivity activity) {
      injectOleloSignupActivity2(activity);
    }

    @Override
    public void injectLinphoneLauncherActivity(LinphoneLauncherActivity activity) {
      injectLinphoneLauncherActivity2(activity);
    }

    @Override
    public void injectCallerIdActivity(CallerIdActivity activity) {
      injectCallerIdActivity2(activity);
    }

    /**
     * The body is empty, so this activity receives no injected fields from this component.
     */
    @Override
    public void injectOleloForgotPasswordActivity(OleloForgotPasswordActivity activity) {
    }

    @Override
    public void injectCallHistoryActivity(CallHistoryActivity activity) {
      injectCallHistoryActivity2(activity);
    }

    @Override
    public void injectMyAccountActivity(MyAccountActivity activity) {
      injectMyAccountActivity2(activity);
    }

    @Override
    public void injectOleloCallForwardingActivity(OleloCallForwardingActivity activity) {
      injectOleloCallForwardingActivity2(activity);
    }

    @Override
    public void injectOleloLoginActivity(OleloLoginActivity activity) {
      injectOleloLoginActivity2(activity);
    }

    /**
     * Each call returns a new fragment builder bound to this activity component and its two
     * parents.
     */
    @Override
    public hb1 s() {
      return new FragmentComponentBuilder(applicationComponent, activityRetainedComponent, activityComponent);
    }

    /**
     * Builds a set of four keys, one from each view model's key provider; the same four view
     * models appear in ViewModelComponent.a().
     */
    public Set<String> getViewModelKeys() {
      return ImmutableSet.of(CallerIdViewModelKey.provide(), ChangePasswordViewModelKey.provide(), LocationViewModelKey.provide(), VoicemailViewModelKey.provide());
    }

    @CanIgnoreReturnValue
    public final CallActivity injectCallActivity2(CallActivity activity) {
      CallActivityInjector.injectCaptionsSettings(activity, applicationComponent.captionsSettingsProvider.get());
      CallActivityInjector.injectConferenceInfoProvider(activity, applicationComponent.conferenceInfoProvider.get());
      CallActivityInjector.injectTaskRedirector(activity, applicationComponent.taskRedirectorProvider.get());
      return activity;
    }

    /**
     * CaptionDatabase is set twice, by BaseActivityInjector and by CallHistoryActivityInjector,
     * from the same provider; LinphoneContext and CallHistoryLoader are added.
     */
    @CanIgnoreReturnValue
    public final CallHistoryActivity injectCallHistoryActivity2(CallHistoryActivity activity) {
      BaseActivityInjector.injectAppBadge(activity, applicationComponent.appBadgeProvider.get());
      BaseActivityInjector.injectUserPreferences(activity, applicationComponent.userPreferencesProvider.get());
      BaseActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      BaseActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      BaseActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      CallHistoryActivityInjector.injectLinphoneContext(activity, applicationComponent.linphoneContextProvider.get());
      CallHistoryActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      CallHistoryActivityInjector.injectCallHistoryLoader(activity, applicationComponent.callHistoryLoaderProvider.get());
      return activity;
    }

    @CanIgnoreReturnValue
    public final CallerIdActivity injectCallerIdActivity2(CallerIdActivity activity) {
      BaseActivityInjector.injectAppBadge(activity, applicationComponent.appBadgeProvider.get());
      BaseActivityInjector.injectUserPreferences(activity, applicationComponent.userPreferencesProvider.get());
      BaseActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      BaseActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      BaseActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      return activity;
    }

    @CanIgnoreReturnValue
    public final ChangePasswordActivity injectChangePasswordActivity2(ChangePasswordActivity activity) {
      BaseActivityInjector.injectAppBadge(activity, applicationComponent.appBadgeProvider.get());
      BaseActivityInjector.injectUserPreferences(activity, applicationComponent.userPreferencesProvider.get());
      BaseActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      BaseActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      BaseActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      return activity;
    }

    /**
     * After the base five, adds DialerSoundPlayer (78) and InputValidator (79).
     */
    @CanIgnoreReturnValue
    public final DialerActivity injectDialerActivity2(DialerActivity activity) {
      BaseActivityInjector.injectAppBadge(activity, applicationComponent.appBadgeProvider.get());
      BaseActivityInjector.injectUserPreferences(activity, applicationComponent.userPreferencesProvider.get());
      BaseActivityInjector.injectUserSession(activity, applicationComponent.userSessionProvider.get());
      BaseActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      BaseActivityInjector.injectCaptionDatabase(activity, applicationComponent.captionDatabaseProvider.get());
      DialerActivityInjector.injectDialerSoundPlayer(activity, applicationComponent.dialerSoundPlayerProvider.get());
      DialerActivityInjector.injectInputValidator(activity, applicationComponent.inputValidatorProvider.get());
      return activity;
    }

    /**
     * Sets SipRegistrationManager (17), TaskRedirector (69) and LoginManager (1); no base fields.
     */
    @CanIgnoreReturnValue
    public final LinphoneLauncherActivity injectLinphoneLauncherActivity2(LinphoneLauncherActivity activity) {
      LauncherActivityInjector.injectSipRegistrationManager(activity, applicationComponent.sipRegistrationManagerProvider.get());
      LauncherActivityInjector.injectTaskRedirector(activity, applicationComponent.taskRedirectorProvider.get());
      LauncherActivityInjector.injectLoginManager(activity, applicationComponent.loginManagerProvider.get());
      return activity;
    }
  }

  /**
   * Fills fragment fields from application-level providers; it keeps the activity component so
   * that a() can delegate to it.
   */
  public static final class FragmentComponentI extends HiltFragmentComponent {
    public final FragmentComponentI fragmentComponentI = this;

    public final ApplicationComponent applicationComponent;

    public final ActivityRetainedComponent activityRetainedComponent;

    public final ActivityComponent activityComponent;

    public FragmentComponentI(ApplicationComponent applicationComponent,
        ActivityRetainedComponent activityRetainedComponent, ActivityComponent activityComponent,
        Fragment fragmentParam) {
      this.applicationComponent = applicationComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    /**
     * Signup steps 0, 2, 3 and 4 receive InAppSignupApiProvider and InputValidator. Step 1
     * receives InputValidator and PhoneNumberChecker instead, step 5 receives only InputValidator,
     * and the E911 fragment receives only InAppSignupApiProvider.
     */
    @CanIgnoreReturnValue
    public final OleloSignupStep3Fragment injectOleloSignupStep3Fragment2(OleloSignupStep3Fragment fragment) {
      SignupStep3FragmentInjector.injectInAppSignupApiProvider(fragment, applicationComponent.inAppSignupApiProvider.get());
      SignupStep3FragmentInjector.injectInputValidator(fragment, applicationComponent.inputValidatorProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final OleloSignupStep4AddressFragment injectOleloSignupStep4AddressFragment2(OleloSignupStep4AddressFragment fragment) {
      SignupStep4AddressFragmentInjector.injectInAppSignupApiProvider(fragment, applicationComponent.inAppSignupApiProvider.get());
      SignupStep4AddressFragmentInjector.injectInputValidator(fragment, applicationComponent.inputValidatorProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final OleloSignupStep5Fragment injectOleloSignupStep5Fragment2(OleloSignupStep5Fragment fragment) {
      SignupStep5FragmentInjector.injectInputValidator(fragment, applicationComponent.inputValidatorProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final SettingsFragment injectSettingsFragment2(SettingsFragment fragment) {
      SettingsFragmentInjector.injectCaptionsSettings(fragment, applicationComponent.captionsSettingsProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final StatusBarFragment injectStatusBarFragment2(StatusBarFragment fragment) {
      StatusBarFragmentInjector.injectUserSession(fragment, applicationComponent.userSessionProvider.get());
      StatusBarFragmentInjector.injectNotificationChannels(fragment, applicationComponent.notificationChannelsProvider.get());
      return fragment;
    }

    /**
     * Delegates to the owning activity component, so fragments see the same four view-model keys
     * and get a new ViewModelComponentBuilder on each call.
     */
    @Override
    public jn0.c a() {
      return activityComponent.a();
    }

    @Override
    public void injectAboutFragment(AboutFragment fragment) {
      injectAboutFragment2(fragment);
    }

    @Override
    public void injectCallHistoryFragment(CallHistoryFragment fragment) {
      injectCallHistoryFragment2(fragment);
    }

    @Override
    public void injectOleloSignupStep4AddressFragment(OleloSignupStep4AddressFragment fragment) {
      injectOleloSignupStep4AddressFragment2(fragment);
    }

    @Override
    public void injectOleloSignupStep2Fragment(OleloSignupStep2Fragment fragment) {
      injectOleloSignupStep2Fragment2(fragment);
    }

    @Override
    public void injectOleloSignupStep1Fragment(OleloSignupStep1Fragment fragment) {
      injectOleloSignupStep1Fragment2(fragment);
    }

    @Override
    public void injectForgotPasswordUpdateFragment(ForgotPasswordUpdateFragment fragment) {
      injectForgotPasswordUpdateFragment2(fragment);
    }

    @Override
    public void injectForgotPasswordVerificationFragment(ForgotPasswordVerificationFragment fragment) {
      injectForgotPasswordVerificationFragment2(fragment);
    }

    @Override
    public void injectCallDetailsFragment(CallDetailsFragment fragment) {
      injectCallDetailsFragment2(fragment);
    }

    @Override
    public void injectOleloSignupStep0Fragment(OleloSignupStep0Fragment fragment) {
      injectOleloSignupStep0Fragment2(fragment);
    }

    @Override
    public void injectOleloSignupE911AddressFragment(OleloSignupE911AddressFragment fragment) {
      injectOleloSignupE911AddressFragment2(fragment);
    }

    @Override
    public void injectOleloSignupStep5Fragment(OleloSignupStep5Fragment fragment) {
      injectOleloSignupStep5Fragment2(fragment);
    }

    @Override
    public void injectOleloForgotPasswordFragment(OleloForgotPasswordFragment fragment) {
      injectOleloForgotPasswordFragment2(fragment);
    }

    @Override
    public void injectStatusBarFragment(StatusBarFragment fragment) {
      injectStatusBarFragment2(fragment);
    }

    @Override
    public void injectOleloSignupStep3Fragment(OleloSignupStep3Fragment fragment) {
      injectOleloSignupStep3Fragment2(fragment);
    }

    @Override
    public void injectSettingsFragment(SettingsFragment fragment) {
      injectSettingsFragment2(fragment);
    }

    @CanIgnoreReturnValue
    public final AboutFragment injectAboutFragment2(AboutFragment fragment) {
      AboutFragmentInjector.injectConnectionServiceAvailability(fragment, applicationComponent.connectionServiceAvailabilityProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final CallDetailsFragment injectCallDetailsFragment2(CallDetailsFragment fragment) {
      CallDetailsFragmentInjector.injectAccountRepository(fragment, applicationComponent.accountRepositoryProvider.get());
      CallDetailsFragmentInjector.injectCallHistoryLoader(fragment, applicationComponent.callHistoryLoaderProvider.get());
      return fragment;
    }

    /**
     * Both the secondary and the primary CaptionDatabase fields come from captionDatabaseProvider.
     */
    @CanIgnoreReturnValue
    public final CallHistoryFragment injectCallHistoryFragment2(CallHistoryFragment fragment) {
      CallHistoryFragmentInjector.injectSecondaryCaptionDatabase(fragment, applicationComponent.captionDatabaseProvider.get());
      CallHistoryFragmentInjector.injectCaptionDatabase(fragment, applicationComponent.captionDatabaseProvider.get());
      CallHistoryFragmentInjector.injectLinphoneContext(fragment, applicationComponent.linphoneContextProvider.get());
      CallHistoryFragmentInjector.injectContactsManager(fragment, applicationComponent.contactsManagerProvider.get());
      return fragment;
    }

    /**
     * The three forgot-password fragments each receive only PasswordResetRepository (id 80, built
     * on SignupApi 76).
     */
    @CanIgnoreReturnValue
    public final ForgotPasswordUpdateFragment injectForgotPasswordUpdateFragment2(ForgotPasswordUpdateFragment fragment) {
      ForgotPasswordUpdateFragmentInjector.injectPasswordResetRepository(fragment, applicationComponent.passwordResetRepositoryProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final ForgotPasswordVerificationFragment injectForgotPasswordVerificationFragment2(ForgotPasswordVerificationFragment fragment) {
      ForgotPasswordVerificationFragmentInjector.injectPasswordResetRepository(fragment, applicationComponent.passwordResetRepositoryProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final OleloForgotPasswordFragment injectOleloForgotPasswordFragment2(OleloForgotPasswordFragment fragment) {
      ForgotPasswordFragmentInjector.injectPasswordResetRepository(fragment, applicationComponent.passwordResetRepositoryProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final OleloSignupE911AddressFragment injectOleloSignupE911AddressFragment2(OleloSignupE911AddressFragment fragment) {
      SignupE911AddressFragmentInjector.injectInAppSignupApiProvider(fragment, applicationComponent.inAppSignupApiProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final OleloSignupStep0Fragment injectOleloSignupStep0Fragment2(OleloSignupStep0Fragment fragment) {
      SignupStep0FragmentInjector.injectInAppSignupApiProvider(fragment, applicationComponent.inAppSignupApiProvider.get());
      SignupStep0FragmentInjector.injectInputValidator(fragment, applicationComponent.inputValidatorProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final OleloSignupStep1Fragment injectOleloSignupStep1Fragment2(OleloSignupStep1Fragment fragment) {
      SignupStep1FragmentInjector.injectInputValidator(fragment, applicationComponent.inputValidatorProvider.get());
      SignupStep1FragmentInjector.injectPhoneNumberChecker(fragment, applicationComponent.phoneNumberCheckerProvider.get());
      return fragment;
    }

    @CanIgnoreReturnValue
    public final OleloSignupStep2Fragment injectOleloSignupStep2Fragment2(OleloSignupStep2Fragment fragment) {
      SignupStep2FragmentInjector.injectInAppSignupApiProvider(fragment, applicationComponent.inAppSignupApiProvider.get());
      SignupStep2FragmentInjector.injectInputValidator(fragment, applicationComponent.inputValidatorProvider.get());
      return fragment;
    }
  }

  /**
   * The service passed to a() is the only input; build() hands it and Service.class to ph3.a
   * before making the component.
   */
  public static final class ServiceComponentBuilder implements a44 {
    public Service service;

    public final ApplicationComponent applicationComponent;

    public ServiceComponentBuilder(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public HiltServiceComponent build() {
      ph3.a(service, Service.class);
      return new ServiceComponentI(applicationComponent, service);
    }

    @Override
    public ServiceComponentBuilder a(Service service) {
      // Passes the service through ph3.b before storing it; calling a() again replaces the earlier
      // service.
      this.service = ph3.b(service);
      return this;
    }
  }

  /**
   * Needs two inputs: the n owner through a() and the b55 lifecycle owner through b(). build()
   * hands each to ph3.a with its class before constructing the component.
   */
  public static final class ViewModelComponentBuilder implements x45 {
    public n owner;

    public b55 lifecycleOwner;

    public final ApplicationComponent applicationComponent;

    public final ActivityRetainedComponent activityRetainedComponent;

    public ViewModelComponentBuilder(ApplicationComponent applicationComponent,
        ActivityRetainedComponent activityRetainedComponent) {
      this.applicationComponent = applicationComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public HiltViewModelComponent build() {
      ph3.a(owner, n.class);
      ph3.a(lifecycleOwner, b55.class);
      return new ViewModelComponent(applicationComponent, activityRetainedComponent, owner, lifecycleOwner);
    }

    @Override
    public ViewModelComponentBuilder a(n owner) {
      this.owner = ph3.b(owner);
      return this;
    }

    @Override
    public ViewModelComponentBuilder b(b55 lifecycleOwner) {
      this.lifecycleOwner = ph3.b(lifecycleOwner);
      return this;
    }
  }

  /**
   * Tied to one activity component; a(fragment) stores the fragment through ph3.b, and build()
   * hands it and Fragment.class to ph3.a.
   */
  public static final class FragmentComponentBuilder implements hb1 {
    public Fragment fragment;

    public final ApplicationComponent applicationComponent;

    public final ActivityRetainedComponent activityRetainedComponent;

    public final ActivityComponent activityComponent;

    public FragmentComponentBuilder(ApplicationComponent applicationComponent,
        ActivityRetainedComponent activityRetainedComponent, ActivityComponent activityComponent) {
      this.applicationComponent = applicationComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public HiltFragmentComponent build() {
      ph3.a(fragment, Fragment.class);
      return new FragmentComponentI(applicationComponent, activityRetainedComponent, activityComponent, fragment);
    }

    @Override
    public FragmentComponentBuilder a(Fragment fragment) {
      this.fragment = ph3.b(fragment);
      return this;
    }
  }

  /**
   * Tied to one retained component; a(activity) stores the activity through ph3.b, and build()
   * hands it and Activity.class to ph3.a before constructing the component.
   */
  public static final class ActivityComponentBuilder implements z3 {
    public Activity activity;

    public final ApplicationComponent applicationComponent;

    public final ActivityRetainedComponent activityRetainedComponent;

    public ActivityComponentBuilder(ApplicationComponent applicationComponent,
        ActivityRetainedComponent activityRetainedComponent) {
      this.applicationComponent = applicationComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilder a(Activity activity) {
      this.activity = ph3.b(activity);
      return this;
    }

    @Override
    public HiltActivityComponent build() {
      ph3.a(activity, Activity.class);
      return new ActivityComponent(applicationComponent, activityRetainedComponent, activity);
    }
  }

  /**
   * Needs no input beyond the application component. Each build() constructs a new retained
   * component, which sets its own x4Provider in its constructor.
   */
  public static final class ActivityRetainedComponentBuilder implements u4 {
    public final ApplicationComponent applicationComponent;

    public ActivityRetainedComponentBuilder(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public HiltActivityRetainedComponent build() {
      return new ActivityRetainedComponent(applicationComponent);
    }
  }
}
