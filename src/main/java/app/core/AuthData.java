package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrevia.olelo.api.model.SIPAccountInfo;

import javax.inject.Inject;
import javax.inject.Singleton;

import common.StoredAccount;
import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * The signed-in user's session, kept in one SharedPreferences file: the log-in credentials, the
 * backend's session token and the SIP account the backend provisioned. Getters return null for
 * values never written.
 */
@Singleton
public class AuthData {
    private static final String FILE = "olelo_auth";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCOUNT_USERNAME = "accountUsername";
    private static final String KEY_PHONE_NUMBER = "phoneNumber";
    private static final String KEY_FULL_NAME = "fullName";
    private static final String KEY_SIP_HASH = "sipAccountHash";
    private static final String KEY_REFERRAL_CODE = "referralCode";
    private static final String KEY_SERVICE_URL = "serviceUrl";

    private final SharedPreferences prefs;

    @Inject
    public AuthData(@ApplicationContext Context context) {
        this.prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getUsername() {
        return prefs.getString(KEY_USERNAME, null);
    }

    public void setUsername(String username) {
        prefs.edit().putString(KEY_USERNAME, username).apply();
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        prefs.edit().putString(KEY_PASSWORD, password).apply();
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public boolean isLoggedIn() {
        String token = getToken();
        return token != null && !token.isEmpty();
    }

    /**
     * The user name of the account stored by the last completed log-in.
     */
    public String getStoredUsername() {
        return prefs.getString(KEY_ACCOUNT_USERNAME, null);
    }

    public void setAccount(StoredAccount account) {
        prefs.edit()
                .putString(KEY_ACCOUNT_USERNAME, account.getUsername())
                .putString(KEY_USERNAME, account.getUsername())
                .putString(KEY_PASSWORD, account.getPassword())
                .putString(KEY_PHONE_NUMBER, account.getPhoneNumber())
                .putString(KEY_FULL_NAME, account.getFullName())
                .putString(KEY_SERVICE_URL, account.getServiceUrl())
                .putString(KEY_SIP_HASH, account.getSipAccountHash())
                .apply();
    }

    /**
     * Replaces the SIP account details after the backend sent new ones; the credentials stay.
     */
    public void saveSipAccountInfo(SIPAccountInfo info) {
        prefs.edit()
                .putString(KEY_PHONE_NUMBER, info.DID)
                .putString(KEY_FULL_NAME, info.FullName)
                .putString(KEY_SERVICE_URL, info.ServiceUrl)
                .putString(KEY_SIP_HASH, info.getHash())
                .apply();
    }

    /**
     * The account's phone number (its DID), which also identifies the account; before the first
     * log-in has fetched the account, the log-in name that the token was issued for.
     */
    public String getAccountId() {
        String phoneNumber = getPhoneNumber();
        return phoneNumber != null && !phoneNumber.isEmpty() ? phoneNumber : getUsername();
    }

    public String getPhoneNumber() {
        return prefs.getString(KEY_PHONE_NUMBER, null);
    }

    /**
     * The account holder's full name.
     */
    public String getUserName() {
        return prefs.getString(KEY_FULL_NAME, null);
    }

    public String getSipAccountHash() {
        return prefs.getString(KEY_SIP_HASH, null);
    }

    public String getReferralCode() {
        return prefs.getString(KEY_REFERRAL_CODE, null);
    }

    public void setReferralCode(String referralCode) {
        prefs.edit().putString(KEY_REFERRAL_CODE, referralCode).apply();
    }

    /**
     * The SIP account's service URL as the backend provisioned it.
     */
    public String getServiceUrl() {
        return prefs.getString(KEY_SERVICE_URL, null);
    }
}
