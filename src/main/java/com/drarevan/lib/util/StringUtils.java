package com.drarevan.lib.util;

import android.util.Patterns;

public class StringUtils {

    /**
     * @param email
     * @return true if the string has the form of an email address
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Makes a file name unique by the current time
     * @param prefix start of the name
     * @param extension end of the name, e.g. ".jpg"
     * @return prefix_timestamp + extension
     */
    public static String timestampFilename(String prefix, String extension) {
        return prefix + "_" + System.currentTimeMillis() + extension;
    }
}
