/*
 * Deflates a whole byte array in one call: all input is set and finished up front, output is
 * drained in 4 KB chunks, and the Deflater is ended even if compression throws.
 */
package flipboard.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Compression of request bodies sent with "Content-Encoding: deflate" (zlib format).
 */
public final class ZipUtil {
    private ZipUtil() {
    }

    public static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
            byte[] buffer = new byte[4096];
            // Ends once all input and the zlib trailer have been written.
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }
}
