/*
 * Data sent to register a device for push messages: the registration and instance ids, a provider
 * type code, device build details, memory, display size, locale and app version.
 * OleloPushRegistrationFactory fills it.
 */
package com.evrevia.olelo.api.model;

public class OleloPushRegistration {

    public String RegistrationId;
    public String InstanceId;
    public int RegistrationType;

    public String Hardware;
    public String Board;
    public String Model;
    public String Manufacturer;

    public String BuildVersion;
    public int BuildSDK;

    public int TotalMemory;
    public int DisplayHeight;
    public int DisplayWidth;
    public String Locale;
    public String AppVersion;

}
