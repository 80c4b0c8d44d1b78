package com.calronex.postag.utils;

import java.io.UnsupportedEncodingException;

public class AppUtils {

    /**
     * Returns the text's UTF-8 bytes as an ISO-8859-1 string. The app's POST requests encode
     * their form as ISO-8859-1, so the server then receives the UTF-8 bytes and emoji survive.
     */
    public static String convertToUTF8ForEmojiSupport(String text) {
        try {
            return new String(text.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }
}
