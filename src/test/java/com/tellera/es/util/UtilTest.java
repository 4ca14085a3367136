/*
 * Checks the util helpers: a fixed id for fixed inputs, null for blank numeric text, and today's
 * month and day in UTC.
 */
package com.tellera.es.util;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class UtilTest {

    @Test
    void utilities() {
        assertEquals("53b3e66ab323cfe24dff3b17e4455700", EsIdUtil.esId4Gaid("gaid", "pkg", "event", "from"));
        // Blank or empty text parses to null rather than throwing.
        assertNull(TypeUtil.parseInt(" "));
        assertEquals(42, TypeUtil.parseInt("42"));
        assertNull(TypeUtil.parseDouble(""));
        assertEquals(1.5, TypeUtil.parseDouble("1.5"));
        assertEquals(LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("MMdd")), DateUtil.nowMonthDay());
    }
}
