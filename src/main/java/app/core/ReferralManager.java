package app.core;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the referral code that a referral link brought in, and ties it to the session: each new
 * token sets it as the analytics user property of the signed-in user.
 */
@Singleton
public final class ReferralManager {
    public final AuthData authData;

    @Inject
    public ReferralManager(AuthData authData) {
        this.authData = authData;
    }

    public void setReferralCode(String referralCode) {
        authData.setReferralCode(referralCode);
        Logger.INSTANCE.info("[referral] stored referral code " + referralCode);
    }

    public void refresh() {
        String referralCode = authData.getReferralCode();
        if (referralCode != null) {
            UserPropertyLogger.INSTANCE.setProperty("referral_code", referralCode);
        }
    }
}
