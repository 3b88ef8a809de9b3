package Decoder;

import java.util.Base64;

/**
 * Replacement for the BASE64 jar's decoder (not served), on java.util.Base64.
 */
public class BASE64Decoder {
    public byte[] decodeBuffer(String data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
