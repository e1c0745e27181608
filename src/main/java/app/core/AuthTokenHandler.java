/*
 * Stores a new auth token and passes the resulting user id on to the referral refresh, the
 * analytics session, Intercom and the feature-flag service. onNewToken does the work.
 * onTokenRefreshed is a shortcut that passes no customer id, so the stored account id is used. A
 * listener registered through setListener is held only weakly. It is told about a login only when
 * a token arrives while the user was logged out and a non-empty user id is known.
 */
package app.core;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.jvm.internal.Intrinsics;

@Singleton
public final class AuthTokenHandler {
    public final AuthData authData;

    public final ReferralManager referralManager;

    public final FeatureFlags featureFlagManager;

    public final AppAnalytics appConfig;

    public WeakReference<UserLoginListener> listener;

    public static final Companion Companion = new Companion();

    @Inject
    public AuthTokenHandler(AuthData authData, ReferralManager referralManager, FeatureFlags featureFlagManager, AppAnalytics appConfig) {
        Intrinsics.checkNotNullParameter(authData, "authData");
        Intrinsics.checkNotNullParameter(referralManager, "referralManager");
        Intrinsics.checkNotNullParameter(featureFlagManager, "featureFlagManager");
        Intrinsics.checkNotNullParameter(appConfig, "appConfig");
        this.authData = authData;
        this.referralManager = referralManager;
        this.featureFlagManager = featureFlagManager;
        this.appConfig = appConfig;
    }

    public final void onNewToken(String token, String customerId) {
        Intrinsics.checkNotNullParameter(token, "token");
        Logger.INSTANCE.info("[onNewToken] onNewToken called for account: " + customerId);
        // Read before setToken so the login check below compares against the state from before
        // this token was stored.
        boolean wasLoggedIn = authData.isLoggedIn();
        authData.setToken(token);
        referralManager.refresh();
        // An explicit customerId wins. When it is null, the stored account id is used instead,
        // which may itself be null and is passed unchanged to the three calls below.
        String userId = customerId != null ? customerId : authData.getAccountId();
        appConfig.startPendoSession(userId);
        IntercomHelper.INSTANCE.loginUser(userId);
        featureFlagManager.setUserId(userId);
        boolean isEmpty = userId == null || userId.isEmpty();
        // Fires only on a logged-out to logged-in transition with a usable id. For example,
        // wasLoggedIn false with userId "42" notifies, while an already logged-in user or an empty
        // or null id does not.
        if (!wasLoggedIn && !isEmpty) {
            // The listener may never have been set (null reference) or may have been collected
            // (get returns null); both cases skip the notification silently.
            WeakReference<UserLoginListener> listenerRef = this.listener;
            if (listenerRef != null) {
                UserLoginListener tokenListener = listenerRef.get();
                if (tokenListener != null) {
                    tokenListener.onUserLoggedIn(userId);
                }
            }
        }
    }

    /**
     * A token received at log-in, for the stored account.
     */
    public final void onTokenRefreshed(String token) {
        onNewToken(token, null);
    }

    public final void setListener(UserLoginListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // A weak reference, so this singleton does not keep the listener alive and the caller must
        // hold its own strong reference. Each call replaces the previous listener.
        this.listener = new WeakReference(listener);
    }

    public static final class Companion {
    }
}
