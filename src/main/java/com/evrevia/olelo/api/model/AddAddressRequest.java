/*
 * Carries the address fields sent when adding an address. It is filled either by copying a fetched
 * address or from UI address data whose street line is split into a number and a name. Both paths
 * set Label to "Default". Only the copy constructor sets Username, so the UI path leaves it null
 * for the caller to fill.
 */
package com.evrevia.olelo.api.model;

import app.core.AddressUIData;
import app.core.DurationFormatter;
import kotlin.Pair;

public class AddAddressRequest {

    public AddAddressRequest() {

    }

    /**
     * Copies every address field except Label, which is reset to "Default" instead of being taken
     * from the source; UpdateAddressRequest restores the source label afterwards.
     */
    public AddAddressRequest(GetAddressResponse address) {
        this.Username = address.Username;
        this.Label = "Default";
        this.FirstName = address.FirstName;
        this.LastName = address.LastName;
        this.StreetNumber = address.StreetNumber;
        this.StreetName = address.StreetName;
        this.AddressType = address.AddressType;
        this.AddressTypeNumber = address.AddressTypeNumber;
        this.City = address.City;
        this.State = address.State;
        this.Zip = address.Zip;
    }

    public String Username;
    public String Label;
    public String FirstName;
    public String LastName;
    public String StreetNumber;
    public String StreetName;
    public String AddressType;
    public String AddressTypeNumber;
    public String City;
    public String State;
    public String Zip;

    public static AddAddressRequest fromAddressUIData(AddressUIData addressUIData, String fname, String lname) {
        AddAddressRequest req = new AddAddressRequest();

        // When the split returns null, both street number and street name stay null instead of
        // throwing.
        Pair<String, String> splitAddress = DurationFormatter.splitStreetAddress(addressUIData.getStreetLine());

        String streetNumber = splitAddress == null ? null : splitAddress.getFirst();
        String streetName = splitAddress == null ? null : splitAddress.getSecond();

        req.Label = "Default";
        req.FirstName = fname;
        req.LastName = lname;
        req.StreetNumber = streetNumber;
        req.StreetName = streetName;
        req.AddressType = addressUIData.getAddressType();
        req.AddressTypeNumber = addressUIData.getAddressTypeNumber();
        req.City = addressUIData.getCity();
        req.State = addressUIData.getState();
        req.Zip = addressUIData.getZip();

        return req;
    }
}
