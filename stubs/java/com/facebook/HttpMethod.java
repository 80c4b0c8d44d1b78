/*
 * Stand-in for the Facebook SDK's com.facebook.HttpMethod (the sign-in service is not rebuilt here):
 * the type of Request's method argument; the stand-in answers every request as a read.
 */
package com.facebook;

public enum HttpMethod {
    GET
}
