package com.calronex.postag.clients;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calronex.postag.managers.UserManager;
import com.calronex.postag.models.User;
import com.drarevan.lib.TestHttp;
import com.drarevan.lib.clients.BaseClient;

import java.util.function.BooleanSupplier;

/**
 * A client listener for tests: the answer comes on the main looper after the request's background work.
 */
public class Reply<T> implements BaseClient.ClientListener<T> {

    private T result;
    private String error;
    private boolean done;

    @Override
    public void didExecuteWithResult(T result) {
        this.result = result;
        done = true;
    }

    @Override
    public void didFail(String errorMsg) {
        error = errorMsg;
        done = true;
    }

    /** The result; fails the test if didFail was called. */
    public T result() {
        waitFor(() -> done);
        assertNull("didFail: " + error, error);
        return result;
    }

    /** The message didFail was called with; fails the test if the call succeeded. */
    public String error() {
        waitFor(() -> done);
        assertNotNull("expected didFail, got " + result, error);
        return error;
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        TestHttp.await(condition);
    }

    /** Makes an account as the sign-up screen does and signs it in as the login screen does. */
    public static User signUp(String name) {
        String username = name + System.nanoTime();
        Reply<User> created = new Reply<>();
        new LoginClient(created).create(username, username + "@example.com", "secret", "");
        User user = created.result();
        UserManager.getInstance().loggedInUser(user);
        return user;
    }
}
