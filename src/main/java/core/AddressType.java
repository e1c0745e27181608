package core;

/**
 * What the remote party of a past call turned out to be, which decides how it is named.
 */
public enum AddressType {
    contact,
    oleloDemoCall,
    phoneNumber,
    sipUsername,
    completelyUnknown
}
