package com.calronex.postag.activities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import standin.Accounts;

/**
 * Facebook and Twitter accounts of a test's own for the sign-in stand-ins (a copy of stubs/accounts.properties
 * with new ids), so that signing in through them meets the server as a new user.
 */
public final class NewAccounts {

    private NewAccounts() {
    }

    /** Makes the stand-ins answer with new accounts: Facebook id fbId (with these friends) and a new Twitter id. */
    public static Properties use(String fbId, String... friendIds) throws IOException {
        Properties accounts = Accounts.load();
        long unique = System.nanoTime();
        accounts.setProperty("facebook.id", fbId);
        accounts.setProperty("facebook.username", "fb" + unique);
        accounts.setProperty("facebook.email", "fb" + unique + "@example.com");
        accounts.setProperty("facebook.friends", String.join(",", friendIds));
        accounts.setProperty("twitter.id", Long.toString(unique));
        accounts.setProperty("twitter.username", "tw" + unique);
        File file = File.createTempFile("accounts", ".properties");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            accounts.store(out, "stand-in accounts of one test");
        }
        System.setProperty(Accounts.FILE_PROPERTY, file.getPath());
        return accounts;
    }

    /** Back to stubs/accounts.properties. */
    public static void reset() {
        System.clearProperty(Accounts.FILE_PROPERTY);
    }

    /** A Facebook id no one has used yet. */
    public static String newFacebookId() {
        return "1" + System.nanoTime();
    }
}
