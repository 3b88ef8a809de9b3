package fileio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and skips exact byte counts on a stream.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    /** Fills buffer[offset, offset + length), or throws EOFException when the stream ends first. */
    public static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            // read() may return fewer bytes than asked for, so this loops. A length of 0 returns
            // at once.
            int n = in.read(buffer, offset, length);
            if (n < 0) {
                throw new EOFException();
            }
            offset += n;
            length -= n;
        }
    }

    /** Skips exactly count bytes, or throws EOFException when the stream ends first. */
    public static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            // skip() may return 0 before the end. Reading one byte tells the end apart from a
            // stall.
            long n = in.skip(count);
            if (n <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                n = 1;
            }
            count -= n;
        }
    }
}
