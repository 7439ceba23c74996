/* Stand-in for Google+ (Plus): the current person is the device's signed-in com.google account; no service here. */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
    private static final String TAG = "PlayServices";

    public static final GoogleApiClient.Api API = new GoogleApiClient.Api("Plus.API");
    public static final GoogleApiClient.Scope SCOPE_PLUS_PROFILE = new GoogleApiClient.Scope("https://www.googleapis.com/auth/plus.me");

    /** A person made from a device account: id is the account name, display name its part before '@'. */
    public static final class Person {
        private final String id;
        private final String name;

        Person(Account account) {
            id = account.name;
            int at = account.name.indexOf('@');
            // The display name is the account name up to '@' (the whole name when '@' is missing
            // or first); the real Person gives the Google+ profile's name and id.
            name = at > 0 ? account.name.substring(0, at) : account.name;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return name;
        }
    }

    public static final class AccountApi {
        public static void clearDefaultAccount(GoogleApiClient client) {
            Log.i(TAG, "AccountApi.clearDefaultAccount()");
            client.forgetAccountChoice();
        }
    }

    public static final class PeopleApi {
        /** The signed-in person, or null when the client is not connected. */
        public static Person getCurrentPerson(GoogleApiClient client) {
            Account account = client.getConnectedAccount();
            Log.i(TAG, "PeopleApi.getCurrentPerson() = " + (account == null ? null : account.name));
            return account == null ? null : new Person(account);
        }
    }
}
