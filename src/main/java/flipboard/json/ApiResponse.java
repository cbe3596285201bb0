package flipboard.json;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object as the server sends it. Keys may name a path through nested objects with dots
 * ("idioms.en_US"); toString writes the object back as JSON.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ApiResponse extends HashMap {

    public ApiResponse() {
    }

    public ApiResponse(Map map) {
        super(map);
    }

    /**
     * The value at a key or a dotted path, or null.
     */
    public Object find(String path) {
        if (super.containsKey(path)) {
            return super.get(path);
        }
        Object value = this;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    @Override
    public boolean containsKey(Object key) {
        return key instanceof String ? find((String) key) != null : super.containsKey(key);
    }

    public String getString(String key) {
        Object value = find(key);
        return value == null ? null : value.toString();
    }

    public String lookup(String key) {
        return getString(key);
    }

    public boolean getBoolean(String key) {
        Object value = find(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public boolean checkFlag(String key) {
        return getBoolean(key);
    }

    public void setFlag(String key) {
        put(key, Boolean.TRUE);
    }

    public boolean hasValue(String key) {
        return containsKey(key);
    }

    public ApiResponse getObject(String key) {
        Object value = find(key);
        if (value == null || value instanceof ApiResponse) {
            return (ApiResponse) value;
        }
        return value instanceof Map ? new ApiResponse((Map) value) : null;
    }

    @Override
    public String toString() {
        return JsonWriter.toJson(this);
    }
}
