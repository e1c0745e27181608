/*
 * Plain data holder for a user's name, user name, phone number and postal address, all kept as
 * public strings, plus one flag about the password.
 */
package com.evrevia.olelo.api.model.account;

/**
 * Basic user metadata model.
 */
public class UserMetadataBasic{
    /**
     * Takes the eleven string fields in their declaration order; none are checked, so null values
     * are stored as given.
     */
    public UserMetadataBasic(String firstName, String lastName,
                             String userName, String phoneNumber,
                             String streetNumber, String streetName,
                             String addressType, String addressTypeNumber,
                             String city, String state, String zip) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.phoneNumber = phoneNumber;
        this.streetNumber = streetNumber;
        this.streetName = streetName;
        this.addressType = addressType;
        this.addressTypeNumber = addressTypeNumber;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    public String firstName;
    public String lastName;
    public String userName;
    public String phoneNumber;
    public String streetNumber;
    public String streetName;
    public String addressType;
    public String addressTypeNumber;
    public String city;
    public String state;
    public String zip;
    /**
     * Not set by the constructor, so it stays false until it is assigned directly.
     */
    public boolean defaultPassword;
}
