package com.tortenor.account;

/**
 * What createAccount sends to the account service. country is an ISO 3166 alpha-2 code, or null
 * when the chosen country name matched no locale.
 */
public final class RegistrationData
{
    public final String email;
    public final String password;
    public final String firstName;
    public final String lastName;
    public final boolean marketingOptIn;
    public final String country;

    public RegistrationData(final String pEmail, final String pPassword, final String pFirstName, final String pLastName, final boolean pMarketingOptIn, final String pCountry)
    {
        email = pEmail;
        password = pPassword;
        firstName = pFirstName;
        lastName = pLastName;
        marketingOptIn = pMarketingOptIn;
        country = pCountry;
    }
}
