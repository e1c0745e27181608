/*
 * An address request that also carries the stored address id.
 */
package com.evrevia.olelo.api.model;

public class UpdateAddressRequest extends AddAddressRequest {
    
    public UpdateAddressRequest() {
        super();
    }
    
    public UpdateAddressRequest(GetAddressResponse address) {
        super(address);
        this.AddressId = address.AddressId;
        // Restores the source label, which the parent constructor replaced with "Default".
        this.Label = address.Label;
    }

    public int AddressId;
}
