package flipboard.json;

import flipboard.io.Utf8Writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes values as JSON to a stream. Model objects are written as JSON objects of their public
 * fields (what LayoutParser reads back); transient fields, null values and values that equal a
 * new instance's are left out. An object met again inside itself is written as null.
 */
public class Serializer extends JsonWriter {
    /** A new instance of each model class, to leave out fields that keep their initial value. */
    private static final Map<Class<?>, Object> defaults = new ConcurrentHashMap<>();
    private static final Object NO_DEFAULT = new Object();

    private final Map<Object, Boolean> writing = new IdentityHashMap<>();

    public Serializer(OutputStream out) {
        super(new Utf8Writer(out));
    }

    /**
     * The list as JSON bytes (UTF-8).
     */
    public static byte[] serialize(List list) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Serializer(bytes).writeValue(list);
        return bytes.toByteArray();
    }

    @Override
    public void writeUnsupported(Object value) throws IOException {
        if (value instanceof Enum) {
            writeString(((Enum<?>) value).name());
            return;
        }
        if (writing.put(value, Boolean.TRUE) != null) {
            writeValue(null);
            return;
        }
        try {
            Object initial = initialOf(value.getClass());
            writeChar('{');
            int n = 0;
            for (Field field : value.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                Object fieldValue;
                try {
                    fieldValue = field.get(value);
                    if (fieldValue == null || (initial != null && Objects.equals(fieldValue, field.get(initial)))) {
                        continue;
                    }
                } catch (IllegalAccessException e) {
                    continue;
                }
                writeKey(n++, field.getName());
                writeValue(fieldValue);
            }
            writeChar('}');
        } finally {
            writing.remove(value);
        }
    }

    private static Object initialOf(Class<?> type) {
        Object initial = defaults.get(type);
        if (initial == null) {
            try {
                initial = type.getConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                initial = NO_DEFAULT;
            }
            defaults.put(type, initial);
        }
        return initial == NO_DEFAULT ? null : initial;
    }
}
