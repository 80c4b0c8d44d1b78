package com.drarevan.lib.util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class NetworkUtils {
    public static String baseUrl;

    public static String getScriptUrl(String script_name){
        if(baseUrl == null)
            return "";
        return baseUrl + "scripts/" + script_name + ".php";
    }

    public static String addParamsToUrl(String base_url, ArrayList<NameValuePair> params_to_add){
        String url = base_url + "?";
        for(NameValuePair nvp : params_to_add){
            url += nvp.getName() + "=" + nvp.getValue() + "&";
        }
        return url.substring(0, url.length() - 1);
    }
}
