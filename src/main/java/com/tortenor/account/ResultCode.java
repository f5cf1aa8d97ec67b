package com.tortenor.account;

/**
 * Why the account service refused a request. An AccountResponse carries the ordinal of one of
 * these as its code; success is a null response, not a code.
 * The order matters: the registration screens pick their error texts by ordinal ranges
 * (INVALID_USER..USER_ALREADY_EXISTS are sign-in errors, INVALID_PRODUCT..INVALID_MAC_ADDRESS are
 * device errors); a code outside every range gets the generic texts.
 */
public enum ResultCode
{
    INVALID_USER,
    INVALID_PASSWORD,
    USER_IS_DISABLED,
    USER_ALREADY_EXISTS,
    INVALID_PRODUCT,
    INVALID_MAC_ADDRESS
}
