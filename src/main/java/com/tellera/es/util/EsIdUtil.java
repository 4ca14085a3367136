/*
 * Derives a 32-character hex MD5 identifier from the plain concatenation of all four arguments.
 */
package com.tellera.es.util;

import org.springframework.util.DigestUtils;

public class EsIdUtil {

    public static String esId4Gaid(String gaid, String pkg, String event, String activeFrom) {
        String key = gaid + pkg + event + activeFrom;
        return DigestUtils.md5DigestAsHex(key.getBytes());
    }
}
