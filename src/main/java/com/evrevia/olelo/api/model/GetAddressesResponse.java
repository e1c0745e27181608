/*
 * Wraps the list of stored addresses; the list is null if the response omits it.
 */
package com.evrevia.olelo.api.model;

import java.util.List;

public class GetAddressesResponse {

    public List<GetAddressResponse> addresses;
}
