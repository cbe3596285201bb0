package flipboard.service;

import java.io.IOException;

import flipboard.json.ApiResponse;
import flipboard.json.LayoutParser;

/**
 * Reads the metaData blob of rows written before descriptors were stored: one JSON object of
 * flags and values. A missing or unreadable blob reads as empty.
 */
final class MetaDataReader {
    final Object owner;
    private ApiResponse values = new ApiResponse();

    MetaDataReader(Object owner) {
        this.owner = owner;
    }

    final void load(byte[] data) {
        values = new ApiResponse();
        if (data == null || data.length == 0) {
            return;
        }
        try {
            ApiResponse parsed = new LayoutParser(data).readApiResponse();
            if (parsed != null) {
                values = parsed;
            }
        } catch (IOException e) {
            FlipboardManager.serviceLog.warning("unreadable meta data of %s: %-E", owner, e);
        }
    }

    final void read(byte[] data) {
        load(data);
    }

    final boolean getBoolean(String key) {
        return values.getBoolean(key);
    }

    final ApiResponse getResponse(String key) {
        return values.getObject(key);
    }
}
