package com.dramevel.kooclassandroidcommonmodule.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class UtilsRulesTest {

    @Test
    public void datesTurnIntoStampsAndBack() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("86400000", DateUtils.dateToStamp("1970-01-02 00:00:00"));
            assertEquals("1970-01-02 00:00:00", DateUtils.stampToDate("86400000"));
            assertEquals("02:05", DateUtils.stampToMS("125000"));
            assertEquals("0", DateUtils.dateToStamp("not a date"));
            assertEquals(0L, DateUtils.dateToStampL(null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void base64AndTheClassIdCipherRoundTrip() throws Exception {
        assertEquals("aGVsbG8=\n", Base64Utils.Base64encode("hello"));
        assertEquals("hello", Base64Utils.Base64decode("aGVsbG8="));

        String encrypted = EncryptUtils.encryptedClassId("a0");
        assertEquals("1", encrypted.substring(0, 1));
        assertEquals("10", EncryptUtils.decodingClassId(encrypted));
        // Short or blank ids are not encoded ids and come back unchanged.
        assertEquals("12345", EncryptUtils.decodingClassId("12345"));

        assertEquals("5d41402abc4b2a76b9719d911017c592", EncryptUtils.string2MD5("hello"));
        // Each byte is shifted by 81 before encoding: 'A' + 81 = 146.
        assertEquals("A", EncryptUtils.decryptByEncryKey("kg=="));
    }

}
