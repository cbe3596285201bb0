/*
 * Reads a stream of newline-terminated records, feeding each line to a LayoutParser and returning
 * what the subclass's parse builds from it. The unread bytes always sit in buffer between readPos
 * and bufferEnd. Before each read they are moved to the front, and the buffer doubles when a full
 * buffer holds no newline. At end of stream, leftover bytes without a newline are an error unless
 * lenient, in which case they are parsed as a final record. readNext returns null once the stream
 * ends cleanly.
 */
package flipboard.service;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import flipboard.json.LayoutParser;

abstract class ObjectStreamReader extends FilterInputStream
{
    protected boolean lenient;

    /**
     * Closing is posted to the UI thread through StreamCloser, so the caller does not block on the
     * close.
     */
    public final void closeAsync()
    {
        FlipboardManager.instance.postToUi(new StreamCloser(this));
    }

    /**
     * Created from the first line and appended to for later lines, so parser state carries across
     * records.
     */
    LayoutParser parser;

    /**
     * Counts every byte read from the underlying stream, including skipped lines.
     */
    int totalRead;
    int bufferEnd;
    int readPos;

    byte[] buffer = new byte[8192];

    ObjectStreamReader(InputStream in, boolean lenient)
    {
        super(in);
        this.lenient = lenient;
    }

    ObjectStreamReader(InputStream in)
    {
        this(in, false);
    }

    private void
    feed(final byte[] buffer, final int position, final int limit) throws EOFException
    {
        if (parser == null)
            parser = new LayoutParser(buffer, position, limit);
        else
            parser.append(buffer, position, limit);
    }

    protected abstract Object parse() throws IOException;

    public final Object
    readNext() throws IOException
    {
        Object result = null;
        int avail;
        byte[] buf = this.buffer;

        try {

            FIND_START:
            while (true) {

                for (int i = readPos; i < bufferEnd; ++i) {
                    if (buf[i] == '\n') {
                        avail = i - readPos;
                        // lines of exactly two bytes are skipped
                        if (avail == 2) {
                            readPos = i + 1;
                            continue FIND_START;
                        }
                        feed(buf, readPos, avail);
                        result = parse();
                        readPos = i + 1;

                        return result;
                    }
                }

                // Make room in the stream buffer for the next chunk
                if (readPos > 0) {
                    // Moves the unread tail to the front; for example readPos 100 and bufferEnd
                    // 150 move 50 bytes to 0 and leave bufferEnd at 50.
                    if (bufferEnd > readPos)
                        System.arraycopy(buf, readPos, buf, 0, avail = bufferEnd - readPos);
                    bufferEnd -= readPos;
                    readPos = 0;
                }
                else if (bufferEnd == buf.length) {
                    byte[] b1 = new byte[buf.length * 2];
                    System.arraycopy(buf, 0, b1, 0, bufferEnd);
                    this.buffer = b1;
                    buf = b1;
                }

                avail = in.read(buf, bufferEnd, buf.length - bufferEnd);

                // A read of -1 or 0 is taken as end of stream.
                if (avail <= 0)
                    break;

                bufferEnd += avail;
                totalRead += avail;
            }

            // Bytes after the last newline are an unterminated record.
            if (readPos < bufferEnd) {
                if (!lenient) {
                    throw new IOException("Unexpected EOF while "
                        + (bufferEnd - readPos) + " bytes to spare");
                }
                
                feed(buf, readPos, bufferEnd - readPos);
                readPos = bufferEnd;
                result = parse();
            }
        }
        catch (IllegalStateException e) {
            // An IllegalStateException from parsing is rethrown as an IOException so callers
            // handle a single exception type.
            throw new IOException("canceled zip stream error", e);
        }

        return result;
    }
}
