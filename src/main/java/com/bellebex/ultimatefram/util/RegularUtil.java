/*
 * Checks email syntax with one precompiled pattern; null input gives false rather than an
 * exception.
 */
package com.bellebex.ultimatefram.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
