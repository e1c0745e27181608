package app.core;

/**
 * An address the E911 screen asks to save, as its form holds it; confirmed when the user has
 * already chosen it from the suggestions.
 */
public class AddressSaveRequest extends AddressUIData {
    private final AddressData formData;
    private final boolean confirmed;

    public AddressSaveRequest(AddressData formData, boolean confirmed) {
        super(formData.getStreetAddress(), unitType(formData.getOptionalAddressType()), unitNumber(formData.getOptionalAddressType()),
                formData.getCity(), formData.getState(), formData.getZip());
        this.formData = formData;
        this.confirmed = confirmed;
    }

    /** "Apt 4" gives "Apt"; a unit with no type gives null. */
    private static String unitType(String unit) {
        if (unit == null || unit.trim().isEmpty()) {
            return null;
        }
        String[] parts = unit.trim().split("\\s+", 2);
        return parts.length == 2 ? parts[0] : null;
    }

    /** "Apt 4" gives "4"; "4" gives "4". */
    private static String unitNumber(String unit) {
        if (unit == null || unit.trim().isEmpty()) {
            return null;
        }
        String[] parts = unit.trim().split("\\s+", 2);
        return parts[parts.length - 1];
    }

    /** The address offered to the user, as the suggestion dialog shows it. */
    public AddressData getSuggestions() {
        return formData;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
