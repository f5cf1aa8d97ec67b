// Stands in for the vendor's sign-in service, not rebuilt: a plain in-memory service that keeps
// accounts, sessions, registered devices and requested password resets, and answers from them.
// AccountServiceWrapper calls it in process.
package com.tortenor.account.service;

import com.tortenor.account.AccountRequest;
import com.tortenor.account.RegistrationData;
import com.tortenor.account.ResultCode;
import com.tortenor.account.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class SignInService
{
    /**
     * The service turned a request down; code says why.
     */
    public static final class Refusal extends Exception
    {
        public final ResultCode code;

        Refusal(final ResultCode pCode)
        {
            super(pCode.name());
            code = pCode;
        }
    }

    private static final class Account
    {
        final RegistrationData data;
        final List<AccountRequest> devices = new ArrayList<>();

        Account(final RegistrationData pData)
        {
            data = pData;
        }
    }

    private static final Pattern MAC_ADDRESS = Pattern.compile("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}");

    private final Validator validator = new Validator();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final List<String> passwordResets = new ArrayList<>();

    /**
     * Returns a new session for the account.
     */
    public synchronized String signIn(final String pEmail, final String pPassword) throws Refusal
    {
        final Account account = accounts.get(pEmail);
        if(account == null)
        {
            throw new Refusal(ResultCode.INVALID_USER);
        }
        if(!account.data.password.equals(pPassword))
        {
            throw new Refusal(ResultCode.INVALID_PASSWORD);
        }
        return openSession(account);
    }

    /**
     * Creates the account and returns a session for it.
     */
    public synchronized String createAccount(final RegistrationData pData) throws Refusal
    {
        if(!validator.isValidEmail(pData.email))
        {
            throw new Refusal(ResultCode.INVALID_USER);
        }
        if(!validator.isValidPassword(pData.password))
        {
            throw new Refusal(ResultCode.INVALID_PASSWORD);
        }
        if(accounts.containsKey(pData.email))
        {
            throw new Refusal(ResultCode.USER_ALREADY_EXISTS);
        }
        final Account account = new Account(pData);
        accounts.put(pData.email, account);
        return openSession(account);
    }

    public synchronized List<AccountRequest> getDevices(final String pSession) throws Refusal
    {
        return new ArrayList<>(signedIn(pSession).devices);
    }

    /**
     * Records that a reset link was asked for; the reset itself happens outside the app.
     */
    public synchronized void requestPasswordReset(final String pEmail) throws Refusal
    {
        if(!accounts.containsKey(pEmail))
        {
            throw new Refusal(ResultCode.INVALID_USER);
        }
        passwordResets.add(pEmail);
    }

    /**
     * Adds the device to the session's account; without a session nobody is signed in
     * (INVALID_USER). A device the account already has stays once.
     */
    public synchronized void registerDevice(final String pSession, final AccountRequest pDevice) throws Refusal
    {
        final Account account = signedIn(pSession);
        if(pDevice.deviceId == null || pDevice.deviceId.isEmpty() || pDevice.deviceName == null || pDevice.deviceName.isEmpty())
        {
            throw new Refusal(ResultCode.INVALID_PRODUCT);
        }
        if(pDevice.macAddress == null || !MAC_ADDRESS.matcher(pDevice.macAddress).matches())
        {
            throw new Refusal(ResultCode.INVALID_MAC_ADDRESS);
        }
        for(final AccountRequest device : account.devices)
        {
            if(device.deviceId.equals(pDevice.deviceId) && device.deviceName.equals(pDevice.deviceName))
            {
                return;
            }
        }
        account.devices.add(pDevice);
    }

    private String openSession(final Account pAccount)
    {
        final String session = UUID.randomUUID().toString();
        sessions.put(session, pAccount);
        return session;
    }

    private Account signedIn(final String pSession) throws Refusal
    {
        final Account account = pSession == null ? null : sessions.get(pSession);
        if(account == null)
        {
            throw new Refusal(ResultCode.INVALID_USER);
        }
        return account;
    }
}
