/*
 * Result text and confirmation token returned from a signup call; either is null when absent.
 */
package com.evrevia.olelo.api.model;

public class SignupResponse {
    public String SignupResult;
    public String ConfirmationToken;
}
