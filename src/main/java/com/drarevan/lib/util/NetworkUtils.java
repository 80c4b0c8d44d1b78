/*
 * Builds request URLs: script URLs from a shared base URL, and query strings from name-value
 * pairs.
 */
package com.drarevan.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class NetworkUtils {
    /**
     * Must be set before getScriptUrl is used. No slash is inserted, so a base "B/" and name
     * "login" give "B/scripts/login.php".
     */
    public static String baseUrl;

    public static String getScriptUrl(String script_name){
        if(baseUrl == null)
            return "";
        return baseUrl + "scripts/" + script_name + ".php";
    }

    /**
     * Only values are URL-encoded. Pairs a=1 and b="x y" on "u" give "u?a=1&b=x+y".
     */
    public static String addParamsToUrl(String base_url, ArrayList<NameValuePair> params_to_add){
        String url = base_url + "?";
        for(NameValuePair nvp : params_to_add){
            try {
                url += nvp.getName() + "=" + URLEncoder.encode(nvp.getValue(), "UTF-8") + "&";
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e); // every platform has UTF-8
            }
        }
        // Drops the final "&", or the lone "?" when there are no params, which leaves base_url
        // unchanged.
        return url.substring(0, url.length() - 1);
    }
}
