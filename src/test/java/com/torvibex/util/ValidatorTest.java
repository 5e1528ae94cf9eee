/*
 * Checks Validator's username, password, email, phone and effective-text rules at their edges,
 * encoding each result as T or F so one assert covers a row.
 */
package com.torvibex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules the account screens check their fields with, at their edges.
 */
public class ValidatorTest {

    @Test
    public void lengthsEmailAndPhoneAtTheirEdges() {
        // Username: ab fails, abc and 20 characters pass, 21 fail.
        assertEquals("FTTF", rule(0, "ab", "abc", "abcdefghij0123456789", "abcdefghij0123456789x"));
        // Password: 5 characters fail, 6 pass, with the same 20-character upper bound.
        assertEquals("FTTF", rule(1, "12345", "123456", "abcdefghij0123456789", "abcdefghij0123456789x"));
        assertEquals("TTFFFF", rule(2, "a.b+c@mail.example.com", "x_y@ex-ample.co", "a@b", "a b@c.com", "a@b.c", "@c.com"));
        // Phone allows +, spaces and dashes; six digits pass, five fail, letters fail, and so does
        // an over-long number.
        assertEquals("TTTFFF", rule(3, "13800000001", "+86 138-0000-0001", "123456", "12345", "138abc0000", "+86 138 0000 0001 22223"));
        // null, empty, blank and the literal text null are not effective; text with content inside
        // spaces is.
        assertEquals("FFFFT", rule(4, null, "", "  ", "null", " x "));
    }

    /** T or F for each text under rule 0 username length, 1 password length, 2 email, 3 phone, 4 effective. */
    private static String rule(int rule, String... texts) {
        StringBuilder got = new StringBuilder();
        for (String s : texts) {
            boolean ok = rule == 0 ? Validator.isUsernameLength(s) : rule == 1 ? Validator.isPasswLength(s)
                    : rule == 2 ? Validator.isEmail(s) : rule == 3 ? Validator.isMobilePhone(s) : Validator.isEffective(s);
            got.append(ok ? 'T' : 'F');
        }
        return got.toString();
    }
}
