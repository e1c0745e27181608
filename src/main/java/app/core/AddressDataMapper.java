package app.core;

/**
 * Reads the home address the sign-up has kept in its preferences.
 */
public final class AddressDataMapper {
    private AddressDataMapper() {
    }

    public static AddressData fromPrefs(OnboardingPrefs prefs) {
        return new AddressData(prefs.getStreetAddress(), prefs.getOptionalAddressType(), prefs.getCity(), prefs.getState(), prefs.getZip());
    }
}
