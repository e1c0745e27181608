package app.core;

/**
 * What the older sign-up gathered for the new account: name, e-mail and password, date of birth,
 * home address, phone number, SSN's last four, chosen area code and the accepted terms.
 */
public class CreateAccountRequest {
    public String fullName;
    public String email;
    public String password;
    public String dateOfBirth;
    public String streetAddress;
    public String addressLine2;
    public String city;
    public String state;
    public String zip;
    public String phoneNumber;
    public String lastFour;
    public String areaCode;
    public String termsAccepted;
}
