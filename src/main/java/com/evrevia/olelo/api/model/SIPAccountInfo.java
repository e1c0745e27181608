/*
 * Holds SIP account credentials and identity fields. It derives a user id from account and domain,
 * and an MD5 hex digest over all nine string fields.
 */
package com.evrevia.olelo.api.model;

import java.security.MessageDigest;

import timber.log.Timber;

public class SIPAccountInfo {
    public String Account;
    public String Password;
    public String Domain;
    public String Proxy;
    public String DID;
    public String FullName;
    public String ServiceUrl;
    public String FirstName;
    public String LastName;

    public String getHash() {
        String result = "";

        try {
            
            // Null fields are replaced with empty strings on the object itself, so after getHash
            // runs the other getters return "" instead of null.
            if (Account == null) Account = "";
            if (Password == null) Password = "";
            if (Domain == null) Domain = "";
            if (Proxy == null) Proxy = "";
            if (DID == null) DID = "";
            if (FullName == null) FullName = "";
            if (ServiceUrl == null) ServiceUrl = "";
            if (FirstName == null) FirstName = "";
            if (LastName == null) LastName = "";
            
            // Values are joined without separators in this fixed order; changing the order changes
            // every digest.
            String fullHash = Account + Password + Domain + Proxy + DID + FullName + ServiceUrl + FirstName + LastName;

            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes encodes with the platform default charset.
            md.update(fullHash.getBytes());
            byte[] rawResult = md.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < rawResult.length; i++) {
                // Each byte is written as the hex of its unsigned value from 0 to 255, so byte -1
                // gives "ff" and byte 10 gives the single character "a".
                hexString.append(Integer.toHexString(0xFF & rawResult[i]));
            }
            result = hexString.toString();
        } catch (Exception e) {
            // On any exception the error is logged and the empty string is returned.
            Timber.e(e);
        }

        return result;
    }

    public String getDomain() {
        return Domain;
    }

    public String getProxy() {
        return Proxy;
    }

    public String getUserId() {
        // Joins account and domain with a hyphen; a null field appears as "null" unless getHash
        // has already run.
        return Account + "-" + Domain;
    }
}
