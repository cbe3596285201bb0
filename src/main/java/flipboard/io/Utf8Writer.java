/*
 * Encodes text as UTF-8 onto the given stream, one byte write at a time. write(String) walks the
 * string by code point, so a surrogate pair becomes one four-byte sequence, and write(int) chooses
 * 1 to 4 bytes by range. writeBytes passes raw bytes straight through, and nothing is flushed
 * here.
 */
package flipboard.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes characters and code points to a stream as UTF-8, straight through with no buffer.
 */
public class Utf8Writer {
    private final OutputStream out;

    public Utf8Writer(OutputStream out) {
        this.out = out;
    }

    public void writeChar(char c) throws IOException {
        write(c);
    }

    public void writeBytes(byte[] bytes) throws IOException {
        out.write(bytes);
    }

    public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
        out.write(bytes, offset, length);
    }

    public void write(String s) throws IOException {
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            write(c);
            i += Character.charCount(c);
        }
    }

    /**
     * Writes one Unicode code point as 1 to 4 bytes.
     */
    public void write(int c) throws IOException {
        // Below 0x80 takes one byte, below 0x800 two, below 0x10000 three, and anything else four.
        // For example, 0xE9 gives 0xC3 (0xc0|3) then 0xA9 (0x80|0x29).
        if (c < 0x80) {
            out.write(c);
        } else if (c < 0x800) {
            out.write(0xc0 | (c >> 6));
            out.write(0x80 | (c & 0x3f));
        } else if (c < 0x10000) {
            out.write(0xe0 | (c >> 12));
            out.write(0x80 | ((c >> 6) & 0x3f));
            out.write(0x80 | (c & 0x3f));
        } else {
            out.write(0xf0 | (c >> 18));
            out.write(0x80 | ((c >> 12) & 0x3f));
            out.write(0x80 | ((c >> 6) & 0x3f));
            out.write(0x80 | (c & 0x3f));
        }
    }
}
