package com.tortenor.account;

import android.util.Patterns;

/**
 * Input rules of the account forms, shared by the screens and the account service.
 * Email: Android's email address pattern. Password: 8 to 64 characters, the rule the
 * create-account screen states under the password field (REG_004_07); 64 is the field's cap.
 */
public final class Validator
{
    public boolean isValidEmail(final String pEmail)
    {
        return pEmail != null && Patterns.EMAIL_ADDRESS.matcher(pEmail).matches();
    }

    public boolean isValidPassword(final String pPassword)
    {
        return pPassword != null && pPassword.length() >= 8 && pPassword.length() <= 64;
    }
}
