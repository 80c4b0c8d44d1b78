/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the push service is not
 * rebuilt here).
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
