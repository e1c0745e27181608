/*
 * A phone number on the account, with its validation type, date strings for when it was added and
 * validated, and the IsOutboundANI flag.
 */
package com.evrevia.olelo.api.model;

public class ValidatedPhoneNumber {

    public String PhoneNumber;
    public int ValidationType;
    public String DateAdded;
    public String DateValidated;
    public boolean IsOutboundANI;

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public boolean isOutboundANI() {
        return IsOutboundANI;
    }

}
