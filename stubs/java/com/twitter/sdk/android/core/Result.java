/*
 * Stand-in for the Twitter SDK's com.twitter.sdk.android.core.Result (the sign-in service is not rebuilt here).
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
