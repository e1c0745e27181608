package com.evrevia.olelo.api.model.account;

/**
 * Response of a change password request.
 */
public class ChangePasswordResponse {
    /**
     * Defaults to false until a value is assigned, as with any Java boolean field.
     */
    public boolean passwordChanged;

}
