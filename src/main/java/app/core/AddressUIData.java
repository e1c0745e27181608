package app.core;

import com.evrevia.olelo.api.model.GetAddressResponse;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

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
    private boolean provisional;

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

    public String getStreetAddress() {
        return streetLine;
    }

    public boolean isProvisional() {
        return provisional;
    }

    public void setProvisional(boolean provisional) {
        this.provisional = provisional;
    }

    /** The address as the address form holds it: the unit's type and number on one line. */
    public AddressData toFormData() {
        String unit = addressTypeNumber == null || addressTypeNumber.isEmpty() ? null
                : (addressType == null || addressType.isEmpty() ? addressTypeNumber : addressType + " " + addressTypeNumber);
        return new AddressData(streetLine, unit, city, state, zip);
    }

    /** One line, as the screen shows an address it does not edit. */
    @Override
    public String toString() {
        AddressData form = toFormData();
        String street = form.getOptionalAddressType() == null ? streetLine : streetLine + " " + form.getOptionalAddressType();
        return street + ", " + city + ", " + state + " " + zip;
    }

    /** Null for no address. */
    public static AddressUIData fromAddress(GetAddressResponse address) {
        if (address == null) {
            return null;
        }
        String street = address.StreetNumber == null ? address.StreetName : address.StreetNumber + " " + address.StreetName;
        return new AddressUIData(street, address.AddressType, address.AddressTypeNumber, address.City, address.State, address.Zip);
    }

    /** The corrected address an error answer carries, or null when it carries none or cannot be read. */
    public static AddressUIData fromErrorBody(ResponseBody body) {
        if (body == null) {
            return null;
        }
        try {
            GetAddressResponse address = new Gson().fromJson(body.string(), GetAddressResponse.class);
            return address == null || address.StreetName == null ? null : fromAddress(address);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
