/*
 * Builds strings of a given length from 62 letters and digits, using one shared Random.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

import java.util.Random;

/**
 * Random texts.
 */
public class RadomUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    /** length random letters and digits. */
    public static String generatePassword(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly by its index in CHARS; a length of zero gives "",
            // and a negative length throws from the StringBuilder constructor.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
