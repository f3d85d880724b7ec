package com.dramevel.kooclassandroidcommonmodule.utils;

/**
 * Phone number checks for the login screens.
 */
public class PhoneUtils {

    /**
     * Whether "+<country code><number>" is a plausible phone number of that country code: for 86 a
     * mainland mobile number (11 digits starting 13-19), for others 6 to 14 national digits.
     */
    public static boolean isPhoneNumberValid(String e164Number, String countryCode) {
        if (e164Number == null || countryCode == null || !e164Number.startsWith("+" + countryCode)) {
            return false;
        }
        String national = e164Number.substring(countryCode.length() + 1);
        if (!national.matches("\\d+")) {
            return false;
        }
        if ("86".equals(countryCode)) {
            return national.matches("1[3-9]\\d{9}");
        }
        return national.length() >= 6 && national.length() <= 14;
    }
}
