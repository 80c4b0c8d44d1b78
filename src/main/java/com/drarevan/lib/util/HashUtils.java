package com.drarevan.lib.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Runs a sha256 hash algorithm across a string
 */
public class HashUtils {
    private static final String SALT_A = "Superior";
    private static final String SALT_B = "Boisterious";

    /**
     * Runs a sha256 hash algorithm across a string
     *
     * @param string input string
     * @return The hashed string
     */
    public static String sha256(String string) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.reset();
        byte[] buffer = string.getBytes();
        byte[] digest = md.digest(buffer);
        return bin2hex(digest);
    }

    /**
     * Runs a salted sha256 hash algorithm across a string
     * Salted version adds additional text before and after the input
     * @param string input string
     * @return The hashed string
     */
    public static String sha256Salted(String string){
        string = SALT_A + string + SALT_B;
        return sha256(string);
    }

    /**
     * Converts binary data to hex
     * @param data byte array of binary data
     * @return The string of hex data.
     * This operation always results in a data which is twice as long as the original data
     */
    private static String bin2hex(byte[] data) {
        return String.format("%0" + (data.length * 2) + "x", new BigInteger(1, data));
    }
}
