/*
 * Tests LoginClient against the backend through Reply: a created account can log in and comes back
 * with the same fields, and a wrong password or a taken username reaches didFail with the server's
 * message.
 */
package com.calronex.postag.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calronex.postag.MyApp;
import com.calronex.postag.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class AccountClientsTest {

    @Test
    public void createdUserLogsIn() {
        // nanoTime keeps the username and its derived email unique across runs sharing the
        // backend.
        String username = "ada" + System.nanoTime();
        Reply<User> created = new Reply<>();
        new LoginClient(created).create(username, username + "@example.com", "s3cret", "ada.jpg");
        User user = created.result();
        assertTrue(user.userId > 0);

        Reply<User> loggedIn = new Reply<>();
        new LoginClient(loggedIn).login(username + "@example.com", "s3cret");

        assertEquals(user.userId, loggedIn.result().userId);
        assertEquals(username, loggedIn.result().username);
        assertEquals("ada.jpg", loggedIn.result().profileImage);
        // A newly created account is expected to have no premium account, shown as 0.
        assertEquals(0, loggedIn.result().hasPremiumAccount);
    }

    @Test
    public void wrongPasswordAndTakenUsernameReachDidFail() {
        User user = Reply.signUp("bob");

        Reply<User> wrongPassword = new Reply<>();
        new LoginClient(wrongPassword).login(user.email, "not-the-password");
        Reply<User> taken = new Reply<>();
        // Only the username clashes here; the email is new, so the failure can only come from the
        // taken name.
        new LoginClient(taken).create(user.username, "other" + System.nanoTime() + "@example.com", "secret", "");

        assertEquals("Wrong password", wrongPassword.error());
        assertEquals("The username " + user.username + " is already taken", taken.error());
    }
}
