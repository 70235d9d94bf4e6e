/*
 * Sorts a URL string into one of four kinds by checking, in order, for an http or https scheme
 * followed by a host, a javascript: prefix and an about:blank prefix. Anything else falls back to
 * APP.
 */
package com.welvodor.happyrail.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum ClientType {
    WEB,
    JAVASCRIPT,
    BLANK,
    APP;

    public static ClientType getClientType(String requestUrl) {
        Pattern pattern = Pattern.compile("^(https?):\\/\\/([^:\\/\\s]+)(/?)");
        Matcher matcher = pattern.matcher(requestUrl);
        if (matcher.find()) {
           return ClientType.WEB;
        }

        if (requestUrl.startsWith("javascript:")) {
            return JAVASCRIPT;
        }

        if (requestUrl.startsWith("about:blank")) {
            return BLANK;
        }

        return ClientType.APP;
    }
}
