/*
 * Holds the state behind the account-creation screen: the form fields, the marketing opt-in and
 * loading flags, a Validator, and the collaborators that AccountCreationHandler reaches through
 * package access. Setters store a value and then raise a binding change notification so bound
 * views can refresh.
 */
package com.tortenor.headphones.registration;

import com.tortenor.account.AccountServiceWrapper;
import com.tortenor.account.Validator;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class AccountCreationPresenter extends RegistrationErrors
{
    public interface AccountCreationView
    {
       void onAccountCreated();
       void onValidation(final boolean pValid, final boolean pDelayed);
       void onPasswordValidation(final boolean pValid, final boolean pDelayed);
       void onError(final int pTitleId, final int pMessageId);
    }

    final FirebaseManager analytics;
    final AccountServiceWrapper accountManager;
    public final AccountCreationView view;

    public final boolean valid;
    public final Validator validator = new Validator();

    public String firstName;
    public String lastName;
    public String email;
    public String password;
    public String country;

    boolean marketingOptIn;
    public boolean loading;

    AccountCreationPresenter(final AccountCreationView pAccountCreationView, final AccountServiceWrapper pAccountManager, final FirebaseManager pAnalytics)
    {
        view = pAccountCreationView;
        accountManager = pAccountManager;
        analytics = pAnalytics;
        valid = true;
    }


    /**
     * Builds a country list from the display names, in the default locale, of every installed
     * locale. Language-only locales give an empty name and are skipped. A name shared by several
     * locales, such as United States for en_US and es_US, is added once, and the list is then
     * sorted ignoring case.
     */
    static List<String> getCountryNames()
    {
        final List<String> list = new ArrayList<>();

        for(Locale l : Locale.getAvailableLocales())
        {
            final String country = l.getDisplayCountry();

            if(country.length() > 0 && !list.contains(country))
            {
                list.add(country);
            }
        }

        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);

        return list;
    }

    final void setCountry(final String pCountry)
    {
        country = pCountry;
        // 9 is the generated binding id of the property
        notifyPropertyChanged(9);
    }

    final void setLoading(final boolean pLoading)
    {
        loading = pLoading;
        // Id 3 is also what the device-registration and password-reset presenters pass from their
        // own setLoading.
        notifyPropertyChanged(3);
    }

}
