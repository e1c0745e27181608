/*
 * A stored address: every add-request field plus its numeric id and an active flag.
 */
package com.evrevia.olelo.api.model;

public class GetAddressResponse extends AddAddressRequest {

    public int AddressId;
    public boolean Active;
}
