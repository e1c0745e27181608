package app.core;

/**
 * An address as the older location screens show and edit it: one street line, the optional unit
 * (type and number), city, state and zip.
 */
public class AddressUIData {
    private final String streetLine;
    private final String addressType;
    private final String addressTypeNumber;
    private final String city;
    private final String state;
    private final String zip;

    public AddressUIData(String streetLine, String addressType, String addressTypeNumber, String city,
                         String state, String zip) {
        this.streetLine = streetLine;
        this.addressType = addressType;
        this.addressTypeNumber = addressTypeNumber;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    public String getStreetLine() {
        return streetLine;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getAddressTypeNumber() {
        return addressTypeNumber;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }
}
