package flipboard.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A downloaded body as it sits in the fetch cache: one header line with the content type, then the
 * bytes as the server sent them.
 */
public class LoadResponse {
    final File file;
    private String contentType;
    private long contentLength = -1;
    private byte[] body;

    LoadResponse(File file) {
        this.file = file;
    }

    /**
     * Opens the body, positioned past the header line.
     */
    InputStream openBody() throws IOException {
        InputStream in = new FileInputStream(file);
        StringBuilder type = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            type.append((char) c);
        }
        synchronized (this) {
            if (contentLength < 0) {
                contentType = type.length() > 0 ? type.toString() : null;
                contentLength = file.length() - type.length() - 1;
            }
        }
        return in;
    }

    private synchronized void readHeader() {
        if (contentLength < 0) {
            try {
                openBody().close();
            } catch (IOException e) {
                contentLength = 0;
            }
        }
    }

    public String getContentType() {
        readHeader();
        return contentType;
    }

    public long getContentLength() {
        readHeader();
        return contentLength;
    }

    /**
     * Reads the body from the cache file each time.
     */
    public byte[] readBytes() throws IOException {
        InputStream in = openBody();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, contentLength));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The body, read once and then kept.
     */
    public synchronized byte[] getBody() throws IOException {
        if (body == null) {
            body = readBytes();
        }
        return body;
    }
}
