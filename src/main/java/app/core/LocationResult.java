package app.core;

/**
 * One outcome of an E911 address save: saved, saved as provisional, a corrected address to offer,
 * or an error text.
 */
public class LocationResult {
    private final boolean saved;
    private final boolean provisional;
    private final AddressSaveRequest suggestion;
    private final String errorMessage;

    private LocationResult(boolean saved, boolean provisional, AddressSaveRequest suggestion, String errorMessage) {
        this.saved = saved;
        this.provisional = provisional;
        this.suggestion = suggestion;
        this.errorMessage = errorMessage;
    }

    /** provisional: the address was kept as a provisional address, to be reviewed. */
    public static LocationResult saved(boolean provisional) {
        return new LocationResult(!provisional, provisional, null, null);
    }

    public static LocationResult suggestion(AddressUIData address) {
        return new LocationResult(false, false, new AddressSaveRequest(address.toFormData(), false), null);
    }

    public static LocationResult error(String message) {
        return new LocationResult(false, false, null, message);
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isProvisional() {
        return provisional;
    }

    public AddressSaveRequest getSuggestion() {
        return suggestion;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
