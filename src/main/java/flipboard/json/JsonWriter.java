package flipboard.json;

import flipboard.io.Utf8Writer;
import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Low-level object-to-json serializer.
 */
public abstract class JsonWriter {
    /**
     * Output the json is written to.
     */
    final Utf8Writer out;

    /**
     * byte buffer for number formatting
     */
    final byte[] buffer = new byte[64];

    /**
     * byte representation of the string "null"
     */
    protected static final byte[] NULL_BYTES = "null".getBytes();
    /**
     * byte representation of the string "true"
     */
    protected static final byte[] TRUE_BYTES = "true".getBytes();
    /**
     * byte representation of the string "false"
     */
    protected static final byte[] FALSE_BYTES = "false".getBytes();
    /**
     * array containing possible hexadecimal digit chars
     */
    protected static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Construct a new instance that serializes json onto the specified output.
     */
    protected JsonWriter(Utf8Writer out) {
        this.out = out;
    }

    /**
     * Serialize a character.
     */
    final void writeChar(char c) throws IOException {
        out.writeChar(c);
    }

    /**
     * Serialize a byte array.
     */
    final void writeBytes(byte[] bytes) throws IOException {
        out.writeBytes(bytes);
    }

    /**
     * Serialize a map key and its ':'-separator.
     */
    final void writeKey(int counter, String key) throws IOException {
        // counter is the number of entries already written, so only non-first keys get a leading
        // comma.
        if (counter > 0) {
            writeChar(',');
        }
        writeChar('"');
        // Key characters are copied without escaping, so a key must not contain quotes,
        // backslashes or control characters.
        for (int i = 0, m = key.length(); i < m; i++) {
            writeChar(key.charAt(i));
        }
        writeChar('"');
        writeChar(':');
    }

    /**
     * Serialize a boolean.
     */
    final void writeBoolean(boolean b) throws IOException {
        writeBytes(b ? TRUE_BYTES : FALSE_BYTES);
    }

    /**
     * Serialize an int directly as text, using a byte buffer to avoid heap allocation.
     *
     * @see #writeLong(long)
     */
    final void writeInt(int i) throws IOException {
        writeLong(i);
    }

    /**
     * Serialize a long directly as text, using a byte buffer to avoid heap allocation.
     */
    final void writeLong(long l) throws IOException {
        // Zero needs its own case because the digit loop below runs only while l > 0 and would
        // write nothing.
        if (l == 0) {
            writeChar('0');
            return;
        } else if (l < 0) {
            writeChar('-');
            l = -l;
        }

        // Digits fill the buffer from the end backwards, so no reversal is needed. For example,
        // 305 stores '5', '0', '3' at indexes 63, 62 and 61, then writes 3 bytes from index 61.
        int i = buffer.length;
        while (l > 0) {
            // The first ten HEX_DIGITS entries double as decimal digits.
            buffer[--i] = (byte) HEX_DIGITS[(int) (l % 10)];
            l /= 10;
        }
        // The buffer is an instance field, so one writer must not be used by several threads at
        // once.
        out.writeBytes(buffer, i, buffer.length - i);
    }

    /**
     * Serialize a double.
     */
    final void writeDouble(double d) throws IOException {
        // Uses Java's double formatting, so 2 is written as 2.0 and 1e10 as 1.0E10.
        out.write(String.valueOf(d));
    }

    /**
     * Serialize an item map.
     */
    final void writeMap(ApiResponse map) throws IOException {
        // A null map is written as the JSON literal null.
        if (map == null) {
            writeBytes(NULL_BYTES);
            return;
        }

        writeChar('{');
        int n = 0;
        // Raw cast: every key must be a String, or the cast below throws ClassCastException.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (n++ > 0) {
                writeChar(',');
            }
            writeString((String) entry.getKey());
            writeChar(':');
            writeValue(entry.getValue());
        }
        writeChar('}');
    }

    /**
     * Serializes a string with quotes escaped
     *
     * @param string  the string as UTF-16.
     */
    final void writeString(String string) throws IOException {
        if (string == null) {
            writeBytes(NULL_BYTES);
            return;
        }

        writeChar('"');
        // Iterates by code point, so a surrogate pair is handled as one character and i advances
        // by 1 or 2.
        for (int i = 0; i < string.length(); ) {
            int c = string.codePointAt(i);
            switch (c) {
            case '"':
                writeChar('\\');
                writeChar('"');
                break;
            case '\\':
                writeChar('\\');
                writeChar('\\');
                break;
            case '\n':
                writeChar('\\');
                writeChar('n');
                break;
            case '\r':
                writeChar('\\');
                writeChar('r');
                break;
            case '\b':
                writeChar('\\');
                writeChar('b');
                break;
            case '\t':
                writeChar('\\');
                writeChar('t');
                break;
            case '\f':
                writeChar('\\');
                writeChar('f');
                break;
            default:
                if (c < 32) {
                    writeChar('\\');
                    writeChar('u');
                    writeChar(HEX_DIGITS[(c >> 12) & 0xf]);
                    writeChar(HEX_DIGITS[(c >> 8) & 0xf]);
                    writeChar(HEX_DIGITS[(c >> 4) & 0xf]);
                    writeChar(HEX_DIGITS[(c >> 0) & 0xf]);
                } else {
                    // Code points of 32 and above, including non-ASCII ones, are passed to the
                    // writer unescaped.
                    out.write(c);
                }
                break;
            }
            i += Character.charCount(c);
        }
        writeChar('"');
    }

    /**
     * Serialize a list of strings.
     */
    public final void writeList(List list) throws IOException {
        if (list == null) {
            writeBytes(NULL_BYTES);
            return;
        }

        writeChar('[');
        int n = 0;
        for (Object elem : list) {
            if (n++ > 0) {
                writeChar(',');
            }
            writeString((String) elem);
        }
        writeChar(']');
    }

    /**
     * Serialize an arbitrary object to JSON.
     */
    public final void writeValue(Object value) throws IOException {
        if (null == value) {
            writeBytes(NULL_BYTES);
        } else if (value instanceof String) {
            writeString((String) value);
        } else if (value instanceof Number) {
            // Float and Double keep their fraction. Every other Number goes through longValue, so
            // a BigDecimal of 1.5 is written as 1.
            if (value instanceof Float || value instanceof Double) {
                writeDouble(((Number) value).doubleValue());
            } else {
                writeLong(((Number) value).longValue());
            }
        } else if (value instanceof Boolean) {
            writeBoolean((Boolean) value);
        } else if (value instanceof Iterable<?>) {
            // Nested values recurse with no cycle check, so a collection that contains itself
            // never finishes.
            writeChar('[');
            int n = 0;
            for (Object element : (Iterable<?>) value) {
                if (n++ > 0) {
                    writeChar(',');
                }
                writeValue(element);
            }
            writeChar(']');
        } else if (value instanceof Map<?, ?>) {
            writeChar('{');
            int n = 0;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (n++ > 0) {
                    writeChar(',');
                }
                // Map keys must be Strings; other key types throw ClassCastException.
                writeString((String) e.getKey());
                writeChar(':');
                writeValue(e.getValue());
            }
            writeChar('}');
        } else if (value instanceof Object[]) {
            writeChar('[');
            int n = 0;
            for (Object element : (Object[]) value) {
                if (n++ > 0) {
                    writeChar(',');
                }
                writeValue(element);
            }
            writeChar(']');
        } else {
            writeUnsupported(value);
        }
    }

    //Subclasses may override this behavior.
    public void writeUnsupported(Object value) throws IOException {
        // value is never null here, because writeValue handles null before falling through to this
        // call.
        throw new IOException("can't output as json: " + value.getClass());
    }

    /**
     * Serialize an arbitrary object to a json byte array, or null if it can't be serialized.
     */
    public static byte[] toBytes(Object o) {
        // Any IOException, including the one thrown by writeUnsupported, is logged and turned into
        // a null return.
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Serializer serializer = new Serializer(byteArrayOutputStream);
            serializer.writeValue(o);

            return byteArrayOutputStream.toByteArray();
        } catch (IOException ex) {
            Log.errorLogger.log(ex);
        }
        return null;
    }

    /**
     * Encode the specified object as JSON. Doesn't support circular references.
     */
    public static String toJson(Object o) {
        // The bytes are decoded with the platform default charset.
        return new String(toBytes(o));
    }
}
