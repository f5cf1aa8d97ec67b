package com.tortenor.account;

import android.os.Handler;
import android.os.Looper;

import com.common.core.callback.ErrorHandler;
import com.common.core.callback.ResponseHandler;
import com.common.core.error.AccountResponse;
import com.tortenor.account.service.SignInService;

import java.util.List;

/**
 * The app's account client. Each call asks the sign-in service, then answers on the main thread:
 * a null response for success, otherwise an AccountResponse whose code is a ResultCode ordinal.
 * The session of the last successful signIn or createAccount is kept for registerDevice.
 * The screens call it from worker threads.
 */
public final class AccountServiceWrapper
{
    private final SignInService service;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String session;

    public AccountServiceWrapper(final SignInService pService)
    {
        service = pService;
    }

    /**
     * On success the handler gets the account's registered devices.
     */
    public void signIn(final String pEmail, final String pPassword, final ErrorHandler<AccountResponse, List<AccountRequest>> pHandler)
    {
        AccountResponse response = null;
        List<AccountRequest> devices = null;
        try
        {
            final String newSession = service.signIn(pEmail, pPassword);
            devices = service.getDevices(newSession);
            session = newSession;
        }
        catch(final SignInService.Refusal refusal)
        {
            response = refused(refusal);
        }

        final AccountResponse result = response;
        final List<AccountRequest> accountDevices = devices;
        mainHandler.post(() -> pHandler.onResult(result, accountDevices));
    }

    /**
     * A created account is signed in, so registerDevice can follow.
     */
    public void createAccount(final RegistrationData pData, final ErrorHandler<AccountResponse, ?> pHandler)
    {
        AccountResponse response = null;
        try
        {
            session = service.createAccount(pData);
        }
        catch(final SignInService.Refusal refusal)
        {
            response = refused(refusal);
        }

        final AccountResponse result = response;
        mainHandler.post(() -> pHandler.onResult(result, null));
    }

    public void forgotPassword(final String pEmail, final ResponseHandler<AccountResponse> pHandler)
    {
        AccountResponse response = null;
        try
        {
            service.requestPasswordReset(pEmail);
        }
        catch(final SignInService.Refusal refusal)
        {
            response = refused(refusal);
        }

        final AccountResponse result = response;
        mainHandler.post(() -> pHandler.onResponse(result));
    }

    /**
     * Registers the device with the account of the kept session.
     */
    public void registerDevice(final AccountRequest pDevice, final ResponseHandler<AccountResponse> pHandler)
    {
        AccountResponse response = null;
        try
        {
            service.registerDevice(session, pDevice);
        }
        catch(final SignInService.Refusal refusal)
        {
            response = refused(refusal);
        }

        final AccountResponse result = response;
        mainHandler.post(() -> pHandler.onResponse(result));
    }

    private static AccountResponse refused(final SignInService.Refusal pRefusal)
    {
        return new AccountResponse("AccountServiceWrapper", pRefusal.code.ordinal());
    }
}
