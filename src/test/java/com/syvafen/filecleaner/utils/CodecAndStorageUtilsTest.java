/*
 * Checks three utilities: AesUtils decrypts what it encrypted with the same key, Base64Utils pads
 * its output, and StorageUtils formats sizes with a unit.
 */
package com.syvafen.filecleaner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CodecAndStorageUtilsTest {

    @Test
    public void aesDecryptsWhatItEncrypted() {
        // The text mixes non-ASCII and ASCII characters, so the round trip covers multi-byte
        // input.
        String secret = AesUtils.encrypt("清理 cache 123", "test-key");
        assertNotEquals("清理 cache 123", secret);
        assertEquals("清理 cache 123", AesUtils.decrypt(secret, "test-key"));
    }

    @Test
    public void base64EncodesWithPadding() {
        // Five bytes give one "=", two bytes give "==" ("aGk="), and three bytes fill a group with
        // no padding.
        assertEquals("aGVsbG8=", Base64Utils.encode("hello".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("aGk=", Base64Utils.encode("hi".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("YWJj", Base64Utils.encode("abc".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void storageSizeIsReportedWithItsUnit() {
        assertEquals("999B", StorageUtils.formatSize(999, 1000));
        // With a base of 1000, 1500 rounds to "2KB" while 999 stays in bytes.
        assertEquals("2KB", StorageUtils.formatSize(1500, 1000));
        // The pattern checks only the form, digits and a unit, not the value.
        assertTrue(StorageUtils.getStorageInfo(RuntimeEnvironment.getApplication()).matches("\\d+(B|KB|MB|GB|TB)"));
    }
}
