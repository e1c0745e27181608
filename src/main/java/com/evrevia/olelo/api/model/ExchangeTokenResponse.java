/*
 * Response holding a token and SIP account details, nested under a credentials object.
 */
package com.evrevia.olelo.api.model;

public class ExchangeTokenResponse {

    public class ExchangeTokenCredentials {
        public String token;
        public SIPAccountInfo accountInfo;
    }

    public ExchangeTokenCredentials credentials;
}
