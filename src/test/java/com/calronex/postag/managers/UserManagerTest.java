/*
 * Checks that UserManager stores a signed-in user so loadLocalUser can bring it back after the
 * in-memory copy is gone, and that signing out removes what was stored.
 */
package com.calronex.postag.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calronex.postag.MyApp;
import com.calronex.postag.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class UserManagerTest {

    @Test
    public void signedInUserIsKeptAcrossARestartUntilSignedOut() throws Exception {
        // Users are compared by toString, so the test does not depend on an equals method.
        User user = new User(new JSONObject("{\"user_id\":41,\"username\":\"ada\",\"email\":\"ada@example.com\","
                + "\"user_bio\":\"hi\",\"num_posts\":3,\"settings\":{\"user_id\":41,\"contest_news\":1}}"));
        UserManager userManager = UserManager.getInstance();

        userManager.loggedInUser(user);
        // Clearing the field leaves only what loggedInUser stored, so a successful load proves it
        // was persisted.
        userManager.currentUser = null; // a restart: nothing but what was stored
        userManager.loadLocalUser();
        assertTrue(userManager.isLoggedIn());
        assertEquals(user.toString(), userManager.currentUser.toString());

        // After sign-out the load must find nothing and leave currentUser null.
        userManager.loggedOutUser();
        userManager.loadLocalUser();
        assertNull(userManager.currentUser);
        assertFalse(userManager.isLoggedIn());
    }
}
