/*
 * Converts optional text to boxed numbers: null, empty or whitespace-only input gives null, while
 * other non-numeric text throws NumberFormatException.
 */
package com.tellera.es.util;

import org.apache.commons.lang3.StringUtils;

public class TypeUtil {
    public static Integer parseInt(String v) {
        return StringUtils.isNotBlank(v) ? Integer.parseInt(v) : null;
    }

    public static Double parseDouble(String v) {
        return StringUtils.isNotBlank(v) ? Double.parseDouble(v) : null;
    }
}
