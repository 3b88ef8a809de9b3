package Decoder;

import java.util.Base64;

/**
 * Replacement for the BASE64 jar's encoder (not served), on java.util.Base64.
 */
public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
