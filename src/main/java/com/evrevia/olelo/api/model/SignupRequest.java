/*
 * Signup payload built from a SignupForm. It splits the full name into first and last name, the
 * street line into number and name, and the address type into type and number. Other fields are
 * copied over, the method is fixed as "app-installed", and the certification is marked accepted
 * with a key made from the current time.
 */
package com.evrevia.olelo.api.model;

import core.SignupForm;

public class SignupRequest {
    
    public SignupRequest() {
        
    }
    
    public SignupRequest(SignupForm pendingSignup) {

        String firstname = null;
        String lastname = null;

        // The first name is the text before the first space, and the last name is the trimmed
        // rest, so "Ana Maria Lopez" gives "Ana" and "Maria Lopez". A name with no space gets a
        // single space as its last name, and a null name leaves both null.
        if (pendingSignup.fullName != null) {
            firstname = pendingSignup.fullName.split(" ")[0];

            if (pendingSignup.fullName.contains(" ")) {
                lastname = pendingSignup.fullName.substring(pendingSignup.fullName.indexOf(" ")).trim();
            } else {
                lastname = " ";
            }
        }
        
        String streetNumber = null;
        String streetName = null;

        if (pendingSignup.streetAddress != null) {
            // Splits the street line the same way: "12 Main St" gives "12" and "Main St", while a
            // line with no space becomes the number with an empty name.
            streetNumber = pendingSignup.streetAddress.split(" ")[0];

            if (pendingSignup.streetAddress.contains(" ")) {
                streetName = pendingSignup.streetAddress.substring(pendingSignup.streetAddress.indexOf(" ")).trim();
            } else {
                streetName = "";
            }
        }
        
        String addressType = null;
        String addressTypeNumber = null;

        if (pendingSignup.addressType != null) {
            // An empty type stays empty. Otherwise the type is the first word and the number is
            // the trimmed rest, so "Apt 4B" gives "Apt" and "4B".
            if (pendingSignup.addressType.length() == 0) {
                addressType = "";
            } else {
                addressType = pendingSignup.addressType.split(" ")[0];
            }

            if (pendingSignup.addressType.contains(" ")) {
                addressTypeNumber = pendingSignup.addressType.substring(pendingSignup.addressType.indexOf(" ")).trim();
            } else {
                addressTypeNumber = "";
            }
        }

        this.username = pendingSignup.username;
        this.password = pendingSignup.password;
        this.areacode = pendingSignup.areaCode;
        this.firstname = firstname;
        this.lastname = lastname;
        this.selectedMethod = "app-installed";
        this.PhoneNumber = pendingSignup.phoneNumber;
        this.dateOfBirth = pendingSignup.dateOfBirth;
        this.lastFourSSN = pendingSignup.lastFourSsn;
        this.StreetNumber = streetNumber;
        this.StreetName = streetName;
        this.AddressType = addressType;
        this.AddressTypeNumber = addressTypeNumber;
        this.City = pendingSignup.city;
        this.State = pendingSignup.state;
        this.Zip = pendingSignup.zip;
        this.CertificationAccepted = "1";
        // The key is "ca" followed by the current time in milliseconds, so requests built in
        // different milliseconds get different keys.
        this.CertificationAcceptedKey = "ca" + System.currentTimeMillis();
    }
            
    public String username;
    public String firstname;
    public String lastname;
    public String password;
    public String areacode;
    public String selectedMethod;
    public String PhoneNumber;
    public String dateOfBirth;
    public String lastFourSSN;
    public String StreetNumber;
    public String StreetName;
    public String AddressType;
    public String AddressTypeNumber;
    public String City;
    public String State;
    public String Zip;
    public String CertificationAccepted;
    public String CertificationAcceptedKey;
}
