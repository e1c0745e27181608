/*
 * Holds an instance id, full name and email address, each set once in the constructor and kept in
 * private final fields.
 */
package com.evrevia.olelo.api.model;

public class AddContactRequest {

    private final String InstanceId;
    private final String FullName;
    private final String EmailAddress;

    public AddContactRequest(String instanceId, String fullName, String emailAddress) {
        InstanceId = instanceId;
        FullName = fullName;
        EmailAddress = emailAddress;
    }
}
