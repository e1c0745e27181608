/*
 * Keeps the onboarding and signup form state (names, contact details, home and E911 addresses,
 * phone number and its validation progress) in one private SharedPreferences file, shared through
 * the instance that getInstance creates on first use. The constructor opens the file, compares the
 * stored layout version with currentVersion, and runs migrate before it records the new version.
 * Each getter reads one key with a fixed default: null for strings and sets, 0 for numbers, false
 * for booleans. Most setters read the current value first and write only when it differs. Every
 * write goes through apply, so the instance sees it at once and the disk write happens later.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrevia.olelo.OleloApplication;

import java.util.Objects;
import java.util.Set;

public class OnboardingPrefs {
    /**
     * The layout version that the constructor brings stored data up to. Raising it sends every
     * file with a lower stored version through migrate once, on its next construction, before the
     * new number is stamped.
     */
    public final int currentVersion = 1;

    /**
     * This is the name of the preferences file itself, not a key inside it. Every key below is
     * read and written within this one file.
     */
    public final String prefsFileNameKey = "olelo_intro_prefs";
    /**
     * The layout version is stored as an int under this key. A file that has never been stamped
     * has no entry, and getPreferencesVersion reads that as 0.
     */
    public final String preferencesVersionKey = "preferencesVersion";

    public final String currentPageNumberKey = "currentPageNumber";
    public final String firstNameKey = "firstName";
    public final String lastNameKey = "lastName";
    public final String fullNameKey = "fullName";
    public final String emailAddressKey = "emailAddress";
    public final String passwordKey = "password";
    public final String dateOfBirthKey = "dateOfBirth";
    public final String streetAddressKey = "streetAddress";
    public final String optionalAddressTypeKey = "optionalAddressType";
    public final String optionalAddressNumberKey = "optionalAddressNumber";
    public final String cityKey = "city";
    public final String stateKey = "state";
    public final String zipKey = "zip";
    public final String isProvisionalKey = "isProvisional";


    /**
     * The E911 keys mirror the home address keys with an "E911" prefix, so the emergency address
     * is stored apart from the home address and can hold different values.
     */
    public final String e911SameAddressKey = "E911sameAddress";
    public final String e911StreetAddressKey = "E911streetAddress";
    public final String e911OptionalAddressTypeKey = "E911optionalAddressType";
    public final String e911OptionalAddressNumberKey = "E911optionalAddressNumber";
    public final String e911CityKey = "E911city";
    public final String e911StateKey = "E911state";
    public final String e911ZipKey = "E911zip";
    public final String e911IsProvisionalKey = "E911isProvisional";

    public final String phoneNumberKey = "phoneNumber";
    public final String areaCodeKey = "areaCode";
    public final String lastFourKey = "lastFour";
    public final String availableAreaCodesKey = "availableAreaCodes";
    public final String selfCertifiedKey = "selfCertified";
    public final String areaCodeValidatedKey = "areaCodeValidated";
    public final String signupSuccessfulKey = "signupSuccessful";
    public final String phoneValidationStateKey = "phoneValidationState";
    /**
     * Its getter and setter use getLong and putLong, so this entry must stay a long. The
     * validation state above is an int.
     */
    public final String phoneValidationStartTimeKey = "phoneValidationStartTime";

    public final String captionsLanguageKey = "captionsLanguage";
    public final String generatedPasswordKey = "generatedPassword";

    /**
     * Null until the first getInstance call, which assigns it. After that the same object is
     * returned.
     */
    public static OnboardingPrefs instance = null;

    public SharedPreferences prefs;

    public OnboardingPrefs() {
        Context context = OleloApplication.COMPANION.getApplicationContext2();
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = context.getSharedPreferences(prefsFileNameKey, 0);

        // if preferences don't match the current data layout
        // version, then perform migration tasks
        if (getPreferencesVersion() < currentVersion) {
            // Migration runs before the version is stamped, so if migrate throws, the old version
            // remains and the next construction tries again. Example: a fresh file reads version
            // 0, which is less than 1, so migrate(0, 1) runs and the stored version becomes 1.
            migrate(getPreferencesVersion(), currentVersion);
            setPreferencesVersion(currentVersion);
        }

        prefs.getAll();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each build an instance and
     * each run the migration check.
     */
    public synchronized static OnboardingPrefs getInstance() {
        if (instance == null) {
            instance = new OnboardingPrefs();
        }
        return instance;
    }

    // hook for migrating stored preferences between data layout versions
    public final void migrate(int oldVersion, int newVersion) {
    }

    /**
     * The 0 default is what makes a brand-new file count as older than currentVersion and go
     * through migration.
     */
    public final int getPreferencesVersion() {
        int defaultValue = 0;
        return prefs.getInt(preferencesVersionKey, defaultValue);
    }

    public final void setPreferencesVersion(int newVersion) {
        // Skips the edit when the stored version already equals newVersion.
        if (newVersion != getPreferencesVersion()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(preferencesVersionKey, newVersion);
            editor.apply();
        }
    }

    /**
     * A file with no saved page reads as page 0.
     */
    public int getCurrentPageNumber() {
        int defaultValue = 0;
        return prefs.getInt(currentPageNumberKey, defaultValue);
    }
    public void setCurrentPageNumber(int pageNumber) {
        // Compares first, so no editor is created and no apply is made when the stored page
        // already matches.
        if (pageNumber != getCurrentPageNumber()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(currentPageNumberKey, pageNumber);
            editor.apply();
        }
    }

    public long getPhoneValidationStartTime() {
        long defaultValue = 0;
        return prefs.getLong(phoneValidationStartTimeKey, defaultValue);
    }
    /**
     * Unlike the guarded setters, this writes on every call, even when the value is unchanged.
     */
    public void setPhoneValidationStartTime(long startTime) {
        prefs.edit().putLong(phoneValidationStartTimeKey, startTime).apply();
    }

    public int getPhoneValidationState() {
        int defaultState = 0;
        return prefs.getInt(phoneValidationStateKey, defaultState);
    }
    /**
     * Also written on every call. The int's meaning is left to callers, and it reads back as 0
     * when absent.
     */
    public void setPhoneValidationState(int state) {
        prefs.edit().putInt(phoneValidationStateKey, state).apply();
    }

    /**
     * Null means no first name has been saved, or it was cleared by setting null.
     */
    public String getFirstName() {
        return prefs.getString(firstNameKey, null);
    }
    public void setFirstName(String firstName) {
        // On the Android Editor, putString with a null value removes the key, so
        // setFirstName(null) makes getFirstName return null again.
        prefs.edit().putString(firstNameKey, firstName).apply();
    }

    public String getLastName() {
        return prefs.getString(lastNameKey, null);
    }
    public void setLastName(String lastName) {
        prefs.edit().putString(lastNameKey, lastName).apply();
    }

    public String getPassword() {
        return prefs.getString(passwordKey, null);
    }
    public void setPassword(String password) {
        // Objects.equals treats two nulls as equal, so clearing an already-absent password writes
        // nothing. A null over a stored value passes the check, and putString then removes the
        // key.
        if (!Objects.equals(password, getPassword())) {
            prefs.edit().putString(passwordKey, password).apply();
        }
    }

    public String getE911StreetAddress() {
        return prefs.getString(e911StreetAddressKey, null);
    }
    public void setE911StreetAddress(String e911StreetAddress) {
        if (!Objects.equals(e911StreetAddress, getE911StreetAddress())) {
            prefs.edit().putString(e911StreetAddressKey, e911StreetAddress).apply();
        }
    }

    public String getStreetAddress() {
        return prefs.getString(streetAddressKey, null);
    }
    public void setStreetAddress(String streetAddress) {
        // Same guard pattern as setPassword: a differing value, or null over a stored one, is
        // written, and an equal value is skipped.
        if (!Objects.equals(streetAddress, getStreetAddress())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(streetAddressKey, streetAddress);
            editor.apply();
        }
    }

    public String getZip() {
        return prefs.getString(zipKey, null);
    }
    public void setZip(String zip) {
        if (!Objects.equals(zip, getZip())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(zipKey, zip);
            editor.apply();
        }
    }


    public String getE911City() {
        return prefs.getString(e911CityKey, null);
    }
    public void setE911City(String e911City) {
        if (!Objects.equals(e911City, getE911City())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(e911CityKey, e911City);
            editor.apply();
        }
    }


    public String getE911State() {
        return prefs.getString(e911StateKey, null);
    }
    public void setE911State(String e911State) {
        if (!Objects.equals(e911State, getE911State())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(e911StateKey, e911State);
            editor.apply();
        }
    }

    /**
     * The selected area code is a string, and null when unset. The codes offered for selection are
     * kept separately as a set under availableAreaCodesKey.
     */
    public String getAreaCode() {
        return prefs.getString(areaCodeKey, null);
    }
    public void setAreaCode(String areaCode) {
        if (!Objects.equals(areaCode, getAreaCode())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(areaCodeKey, areaCode);
            editor.apply();
        }
    }


    public String getCity() {
        return prefs.getString(cityKey, null);
    }
    public void setCity(String city) {
        if (!Objects.equals(city, getCity())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(cityKey, city);
            editor.apply();
        }
    }

    public String getDateOfBirth() {
        return prefs.getString(dateOfBirthKey, null);
    }
    public void setDateOfBirth(String dateOfBirth) {
        if (!Objects.equals(dateOfBirth, getDateOfBirth())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(dateOfBirthKey, dateOfBirth);
            editor.apply();
        }
    }

    public String getE911Zip() {
        return prefs.getString(e911ZipKey, null);
    }
    public void setE911Zip(String e911Zip) {
        if (!Objects.equals(e911Zip, getE911Zip())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(e911ZipKey, e911Zip);
            editor.apply();
        }
    }


    public String getEmailAddress() {
        return prefs.getString(emailAddressKey, null);
    }
    public void setEmailAddress(String emailAddress) {
        if (!Objects.equals(emailAddress, getEmailAddress())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(emailAddressKey, emailAddress); // emailAddress
            editor.apply();
        }
    }

    public String getState() {
        return prefs.getString(stateKey, null);
    }

    public void setState(String state) {
        if (!Objects.equals(state, getState())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(stateKey, state); // state
            editor.apply();
        }
    }

    /**
     * Stored as a string, so any leading zeros in the digits are kept as entered.
     */
    public String getLastFour() {
        return prefs.getString(lastFourKey, null);
    }

    public void setLastFour(String lastFour) {
        if (!Objects.equals(lastFour, getLastFour())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(lastFourKey, lastFour); // lastFour
            editor.apply();
        }
    }

    /**
     * The full number is kept under its own key, independent of the separately stored area code
     * and last four.
     */
    public void setPhoneNumber(String phoneNumber) {
        if (!Objects.equals(phoneNumber, getPhoneNumber())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(phoneNumberKey, phoneNumber);
            editor.apply();
        }
    }

    public String getPhoneNumber() {
        return prefs.getString(phoneNumberKey, null);
    }

    public Set<String> getAvailableAreaCodes() {
        // Returns null, not an empty set, when no codes have been saved, so callers must check for
        // null before iterating.
        return prefs.getStringSet(availableAreaCodesKey, null);
    }

    /**
     * Written on every call with no equality check. A null set removes the key, just as putString
     * does with null.
     */
    public void setAvailableAreaCodes(Set<String> availableAreaCodes) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(availableAreaCodesKey, availableAreaCodes);
        editor.apply();
    }

    /**
     * Returns false when the key is absent, so a fresh file reads as not signed up.
     */
    public Boolean getSignupSuccessful() {
        return prefs.getBoolean(signupSuccessfulKey, false);
    }

    public void setSignupSuccessful(Boolean signupSuccessful) {
        // putBoolean takes a primitive, so the argument is unboxed. A null argument compares
        // unequal to the stored value, and the unboxing then throws, so callers must pass
        // non-null.
        if (signupSuccessful != getSignupSuccessful()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(signupSuccessfulKey, signupSuccessful);
            editor.apply();
        }
    }

    public String getOptionalAddressType() {
        return prefs.getString(optionalAddressTypeKey, null);
    }

    public void setOptionalAddressType(String optionalAddressType) {
        if (!Objects.equals(optionalAddressType, getOptionalAddressType())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(optionalAddressTypeKey, optionalAddressType);
            editor.apply();
        }
    }

    /**
     * Reads the same null default as the other address fields.
     */
    public String getOptionalAddressNumber() {
        return prefs.getString(optionalAddressNumberKey, null);
    }

    public String getE911OptionalAddressType() {
        return prefs.getString(e911OptionalAddressTypeKey, null);
    }

    public void setE911OptionalAddressType(String e911OptionalAddressType) {
        if (!Objects.equals(e911OptionalAddressType, getE911OptionalAddressType())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(e911OptionalAddressTypeKey, e911OptionalAddressType);
            editor.apply();
        }
    }

    public String getE911OptionalAddressNumber() {
        return prefs.getString(e911OptionalAddressNumberKey, null);
    }

    public void setE911OptionalAddressNumber(String e911OptionalAddressNumber) {
        if (!Objects.equals(e911OptionalAddressNumber, getE911OptionalAddressNumber())) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(e911OptionalAddressNumberKey, e911OptionalAddressNumber);
            editor.apply();
        }
    }

    public Boolean getAreaCodeValidated() {
        return prefs.getBoolean(areaCodeValidatedKey, false);
    }

    /**
     * Same non-null requirement as setSignupSuccessful, because putBoolean unboxes the argument.
     */
    public void setAreaCodeValidated(Boolean areaCodeValidated) {
        if (areaCodeValidated != getAreaCodeValidated()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(areaCodeValidatedKey, areaCodeValidated);
            editor.apply();
        }
    }

    /**
     * Takes a primitive, so null is impossible here, and it writes on every call.
     */
    public void setE911SameAddress(boolean sameAddress) {
        prefs.edit().putBoolean(e911SameAddressKey, sameAddress).apply();
    }

}
