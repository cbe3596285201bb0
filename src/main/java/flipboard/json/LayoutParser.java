/*
 * Parses JSON from a byte buffer with a read position and limit, then maps the parsed values onto
 * model classes by reflection. Each public reader calls parse, which walks one value by recursive
 * descent from pos, with value dispatching to object, array, string, number or literal. The result
 * may then pass through convert, which builds lists, maps, enums, scalars or models and fills
 * model fields through fill. append adds newly arrived bytes while keeping the unread ones, so
 * readers can be called again and again on a stream of values. The per-class field lookup is
 * cached in a static map shared by all parsers.
 */
package flipboard.json;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import flipboard.model.AccountData;
import flipboard.model.AccountPayload;
import flipboard.model.ActivityFeed;
import flipboard.model.AlbumTemplate;
import flipboard.model.CategoryGroup;
import flipboard.model.FeedItem;
import flipboard.model.FlapResponse;
import flipboard.model.Hints;
import flipboard.model.PageResult;
import flipboard.model.SearchResultItem;
import flipboard.model.SectionItem;
import flipboard.model.ServerConfig;
import flipboard.model.ServicesConfig;
import flipboard.model.SidebarData;
import flipboard.model.UserInfo;
import flipboard.model.UserState;
import flipboard.service.SectionMeta;
import flipboard.service.ServiceSetting;

/**
 * Reads JSON: server responses (one value a line, fed with append as lines arrive), resource
 * files and stored blobs. Each reader takes the next value. Objects become ApiResponse maps,
 * arrays lists, numbers Integer, Long or Double. The model readers fill a model's public fields
 * from the keys of the same names (a key of other case also matches, "errorcode" fills
 * errorCode); List fields take their element type from the field's declaration. Keys the model
 * lacks and values of the wrong kind are skipped. A reader returns null when no value is left.
 */
public class LayoutParser {
    /**
     * buf holds the bytes, pos is the next unread byte and limit is one past the last valid one;
     * only pos..limit is ever read.
     */
    private byte[] buf;
    private int pos;
    private int limit;

    public LayoutParser(byte[] data) {
        this(data, 0, data.length);
    }

    public LayoutParser(String text) {
        this(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads until read returns no more bytes and keeps all of it. pos starts at 0, and the stream
     * is not closed here.
     */
    public LayoutParser(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        buf = out.toByteArray();
        limit = buf.length;
    }

    /**
     * Reads length bytes of data from offset (they are copied).
     */
    public LayoutParser(byte[] data, int offset, int length) {
        buf = Arrays.copyOfRange(data, offset, offset + length);
        limit = length;
    }

    /**
     * Adds length bytes of data from offset after what is still unread.
     */
    public void append(byte[] data, int offset, int length) {
        // Bytes already read are dropped: the unread tail moves to the front and the new bytes
        // follow it. With pos 10, limit 14 and length 6, the new buffer holds 4 old bytes then 6
        // new, with pos 0 and limit 10.
        int unread = limit - pos;
        byte[] next = new byte[unread + length];
        System.arraycopy(buf, pos, next, 0, unread);
        System.arraycopy(data, offset, next, unread, length);
        buf = next;
        pos = 0;
        limit = next.length;
    }

    // ---- readers

    public ApiResponse readResponse() throws IOException {
        Object value = parse();
        // A JSON null and empty input both give null; an array, string or number is an error.
        if (value == null || value instanceof ApiResponse) {
            return (ApiResponse) value;
        }
        throw new IOException("expected a JSON object, got " + value);
    }

    public ApiResponse readApiResponse() throws IOException {
        return readResponse();
    }

    public ApiResponse parseApiResponse() throws IOException {
        return readResponse();
    }

    /**
     * A response with success and result, or errorcode and errormessage. An object result is the
     * user's accounts (UserInfo) when it lists services, else the account signed in with
     * (AccountPayload).
     */
    public FlapResponse nextObject() throws IOException {
        FlapResponse response = read(FlapResponse.class);
        // Only an object result is converted; a list or scalar result stays as parsed.
        if (response != null && response.result instanceof Map) {
            // Whether the parsed result map has a "services" key decides which model it becomes.
            boolean userInfo = ((Map<?, ?>) response.result).containsKey("services");
            response.result = convert(response.result, userInfo ? UserInfo.class : AccountPayload.class);
        }
        return response;
    }

    public FeedItem readItem() throws IOException {
        return read(FeedItem.class);
    }

    public FeedItem readFeedItem() throws IOException {
        return read(FeedItem.class);
    }

    @SuppressWarnings("unchecked")
    public List<FeedItem> readFeedItems() throws IOException {
        // Each element is converted on its own, and one element of the wrong kind fails the whole
        // list with an IOException.
        return (List<FeedItem>) readListOf(FeedItem.class);
    }

    public ActivityFeed readFeed() throws IOException {
        return read(ActivityFeed.class);
    }

    public PageResult parseItem() throws IOException {
        return read(PageResult.class);
    }

    public SearchResultItem parseList() throws IOException {
        return read(SearchResultItem.class);
    }

    public UserInfo parseObject() throws IOException {
        return read(UserInfo.class);
    }

    public UserState readUserState() throws IOException {
        return read(UserState.class);
    }

    public ServerConfig parseConfig() throws IOException {
        return read(ServerConfig.class);
    }

    public Hints parseHints() throws IOException {
        return read(Hints.class);
    }

    public ServicesConfig parseServices() throws IOException {
        return read(ServicesConfig.class);
    }

    public SidebarData parseSidebar() throws IOException {
        return read(SidebarData.class);
    }

    public AccountData readAccountData() throws IOException {
        return read(AccountData.class);
    }

    public CategoryGroup readCategoryGroup() throws IOException {
        return read(CategoryGroup.class);
    }

    @SuppressWarnings("unchecked")
    public List<AlbumTemplate> readLayouts() throws IOException {
        return (List<AlbumTemplate>) readListOf(AlbumTemplate.class);
    }

    /**
     * The next value as a list of plain values.
     */
    public List readList() throws IOException {
        // With Object as the element type, convert returns each element as parsed, so nested
        // objects stay ApiResponse maps.
        return readListOf(Object.class);
    }

    public SectionItem readSectionItem() throws IOException {
        return read(SectionItem.class);
    }

    public SectionMeta readSectionMeta() throws IOException {
        return read(SectionMeta.class);
    }

    public ServiceSetting readServiceSetting() throws IOException {
        return read(ServiceSetting.class);
    }

    /**
     * The next value as an object of the type.
     */
    public <T> T read(Class<T> type) throws IOException {
        // An IllegalArgumentException from convert is turned into an IOException, so callers
        // handle one kind of failure. A null value gives null without error.
        Object value = parse();
        try {
            return type.cast(convert(value, type));
        } catch (IllegalArgumentException e) {
            throw new IOException("can't read " + type.getSimpleName() + ": " + e.getMessage());
        }
    }

    private List readListOf(Class<?> elementType) throws IOException {
        Object value = parse();
        if (value == null) {
            return null;
        }
        if (!(value instanceof List)) {
            throw new IOException("expected a JSON array");
        }
        List<Object> list = new ArrayList<>();
        for (Object element : (List<?>) value) {
            try {
                list.add(convert(element, elementType));
            } catch (IllegalArgumentException e) {
                throw new IOException("can't read " + elementType.getSimpleName() + ": " + e.getMessage());
            }
        }
        return list;
    }

    // ---- JSON values

    /**
     * The next JSON value, or null when only white space is left.
     */
    public Object parse() throws IOException {
        // White space is skipped first, so a trailing newline after the last value reads as end of
        // input rather than as an error.
        skipSpace();
        if (pos >= limit) {
            return null;
        }
        return value();
    }

    private Object value() throws IOException {
        skipSpace();
        if (pos >= limit) {
            throw new EOFException("JSON ends early");
        }
        byte b = buf[pos];
        // The first byte decides the kind. Literals are checked byte by byte, so "tru" at the end
        // throws EOFException and "trux" throws IOException.
        switch (b) {
        case '{':
            return object();
        case '[':
            return array();
        case '"':
            return string();
        case 't':
            literal("true");
            return Boolean.TRUE;
        case 'f':
            literal("false");
            return Boolean.FALSE;
        case 'n':
            literal("null");
            // null is returned as a value, so inside an object the key is kept with a null value,
            // which fill then skips.
            return null;
        default:
            if (b == '-' || (b >= '0' && b <= '9')) {
                return number();
            }
            throw new IOException("unexpected '" + (char) b + "' at " + pos);
        }
    }

    private ApiResponse object() throws IOException {
        ApiResponse map = new ApiResponse();
        // pos++ steps over the opening brace. An empty object is handled before the loop because
        // the loop requires a key.
        pos++;
        skipSpace();
        if (peek() == '}') {
            pos++;
            return map;
        }
        while (true) {
            skipSpace();
            if (peek() != '"') {
                throw new IOException("expected a key at " + pos);
            }
            String key = string();
            skipSpace();
            expect(':');
            // A repeated key keeps its last value. Keys are stored as plain strings, with no dot
            // splitting.
            map.put(key, value());
            skipSpace();
            // next throws EOFException when input ends after a member, so an object cut off
            // mid-line fails instead of returning early.
            byte b = next();
            if (b == '}') {
                return map;
            }
            if (b != ',') {
                throw new IOException("expected ',' or '}' at " + (pos - 1));
            }
        }
    }

    private List<Object> array() throws IOException {
        List<Object> list = new ArrayList<>();
        pos++;
        skipSpace();
        if (peek() == ']') {
            pos++;
            return list;
        }
        while (true) {
            // Elements go through value, which skips leading space and rejects a trailing comma as
            // an unexpected ']'.
            list.add(value());
            skipSpace();
            byte b = next();
            if (b == ']') {
                return list;
            }
            if (b != ',') {
                throw new IOException("expected ',' or ']' at " + (pos - 1));
            }
        }
    }

    private String string() throws IOException {
        pos++;
        // sb is made only once an escape appears. Until then the string is a single slice of buf,
        // decoded once.
        StringBuilder sb = null;
        int start = pos;
        while (true) {
            byte b = next();
            if (b == '"') {
                // pos is already past the closing quote, hence pos - 1 - start for the length of
                // the run.
                String run = new String(buf, start, pos - 1 - start, StandardCharsets.UTF_8);
                return sb == null ? run : sb.append(run).toString();
            }
            if (b == '\\') {
                if (sb == null) {
                    sb = new StringBuilder();
                }
                // The run before the backslash is decoded on its own, then the escaped char is
                // added. start then moves past the escape so the next run begins there.
                sb.append(new String(buf, start, pos - 1 - start, StandardCharsets.UTF_8));
                byte e = next();
                switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (pos + 4 > limit) {
                        throw new EOFException("JSON ends early");
                    }
                    try {
                        sb.append((char) Integer.parseInt(new String(buf, pos, 4, StandardCharsets.US_ASCII), 16));
                    } catch (NumberFormatException ex) {
                        throw new IOException("bad \\u escape at " + pos);
                    }
                    pos += 4;
                    break;
                default:
                    // Any other escaped byte, such as a quote, backslash or slash, is kept as that
                    // char.
                    sb.append((char) e);
                    break;
                }
                start = pos;
            }
        }
    }

    private Number number() throws IOException {
        int start = pos;
        boolean decimal = false;
        // Consumes digits, signs, '.', 'e' and 'E' in any order and leaves Long or Double to
        // reject bad forms. For example, 12 gives Integer 12, 3000000000 gives a Long, and 1e3
        // gives Double 1000.0.
        while (pos < limit) {
            byte b = buf[pos];
            if (b == '.' || b == 'e' || b == 'E') {
                decimal = true;
            } else if (!(b == '-' || b == '+' || (b >= '0' && b <= '9'))) {
                break;
            }
            pos++;
        }
        String text = new String(buf, start, pos - start, StandardCharsets.US_ASCII);
        try {
            if (decimal) {
                return Double.valueOf(text);
            }
            long l = Long.parseLong(text);
            // Integers beyond long range fail Long.parseLong and become an IOException, not a
            // Double.
            return l == (int) l ? Integer.valueOf((int) l) : (Number) Long.valueOf(l);
        } catch (NumberFormatException e) {
            throw new IOException("bad number " + text);
        }
    }

    private void literal(String word) throws IOException {
        for (int i = 0; i < word.length(); i++) {
            if (next() != word.charAt(i)) {
                throw new IOException("expected " + word + " at " + (pos - 1));
            }
        }
    }

    private void skipSpace() {
        while (pos < limit && (buf[pos] == ' ' || buf[pos] == '\n' || buf[pos] == '\r' || buf[pos] == '\t')) {
            pos++;
        }
    }

    /**
     * Reading past limit throws EOFException, a subclass of IOException, which callers feeding
     * lines with append can tell apart from a syntax error.
     */
    private byte peek() throws EOFException {
        if (pos >= limit) {
            throw new EOFException("JSON ends early");
        }
        return buf[pos];
    }

    private byte next() throws EOFException {
        byte b = peek();
        pos++;
        return b;
    }

    private void expect(char c) throws IOException {
        if (next() != c) {
            throw new IOException("expected '" + c + "' at " + (pos - 1));
        }
    }

    // ---- JSON values to models

    /** Public instance fields of each model class by name, and by lower-case name. */
    private static final Map<Class<?>, Map<String, Field>> fieldsByClass = new ConcurrentHashMap<>();

    /**
     * The JSON value as the type; IllegalArgumentException when it is of the wrong kind.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) {
        // A JSON null gives null for any type, so read returns null for a null value.
        if (value == null) {
            return null;
        }
        Class<?> c = rawClass(type);
        // Object takes the value as parsed. Any other type the value already is passes through,
        // except maps and lists, which are rebuilt so their contents match the declared element
        // types.
        if (c == Object.class || c.isInstance(value) && !(value instanceof Map) && !(value instanceof List)) {
            return value;
        }
        if (c == String.class) {
            // A nested object or array wanted as a String is written back as JSON text.
            return value instanceof Map || value instanceof List ? JsonWriter.toJson(value) : value.toString();
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c) || c == Boolean.class) {
            return scalar(value, c);
        }
        if (Map.class.isAssignableFrom(c)) {
            if (!(value instanceof Map)) {
                throw new IllegalArgumentException("not an object: " + value);
            }
            Type valueType = typeArgument(type, 1);
            // A map whose value type is Object and that is already of the wanted class is reused;
            // otherwise a new map is built with each value converted.
            if (valueType == Object.class && c.isInstance(value)) {
                return value;
            }
            // A new ApiResponse is used whenever the declared type can hold one (Map, HashMap or
            // ApiResponse); otherwise a plain HashMap is used.
            Map map = c.isAssignableFrom(ApiResponse.class) ? new ApiResponse() : new HashMap();
            for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), valueType));
            }
            return map;
        }
        // Matches fields typed as List, Collection, Iterable or ArrayList. A raw List gives Object
        // elements, which stay as parsed.
        if (c.isAssignableFrom(ArrayList.class)) {
            if (!(value instanceof List)) {
                throw new IllegalArgumentException("not an array: " + value);
            }
            Type elementType = typeArgument(type, 0);
            List list = new ArrayList();
            for (Object element : (List) value) {
                list.add(convert(element, elementType));
            }
            return list;
        }
        if (c.isEnum()) {
            // Enum names must match exactly. A wrong name throws IllegalArgumentException from
            // valueOf, which fill treats as a skipped field.
            return Enum.valueOf((Class<Enum>) c, value.toString());
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("not an object: " + value);
        }
        Object model;
        try {
            // Models need a no-argument constructor, which may be private. A model without one
            // causes an IllegalArgumentException.
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("can't make a " + c.getName());
        }
        fill(model, (Map<?, ?>) value);
        return model;
    }

    /**
     * Sets the model's fields from the object's keys.
     */
    static void fill(Object model, Map<?, ?> values) {
        // Lookup tries the key as written, then its lower-case form. "ErrorCode" misses exactly
        // but finds errorCode through "errorcode".
        Map<String, Field> fields = fieldsOf(model.getClass());
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Field field = fields.get(key);
            if (field == null) {
                field = fields.get(key.toLowerCase());
            }
            // Unknown keys and null values leave the field at its current value.
            if (field == null || entry.getValue() == null) {
                continue;
            }
            try {
                // The field's generic type carries list and map element types into convert.
                field.set(model, convert(entry.getValue(), field.getGenericType()));
            } catch (IllegalArgumentException | IllegalAccessException e) {
                // a value of the wrong kind leaves the field as it was
            }
        }
    }

    private static Map<String, Field> fieldsOf(Class<?> type) {
        // Built once per class and then reused. getFields includes inherited public fields, and
        // static, final and transient ones are left out.
        Map<String, Field> fields = fieldsByClass.get(type);
        if (fields == null) {
            fields = new HashMap<>();
            Map<String, Field> lower = new HashMap<>();
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                fields.put(field.getName(), field);
                lower.put(field.getName().toLowerCase(), field);
            }
            // Lower-case names are added only where no exact field name already holds that key, so
            // a field literally named errorcode wins over errorCode's alias.
            for (Map.Entry<String, Field> entry : lower.entrySet()) {
                fields.putIfAbsent(entry.getKey(), entry.getValue());
            }
            // Read-only because one map per class is shared by every parser instance.
            fields = Collections.unmodifiableMap(fields);
            fieldsByClass.put(type, fields);
        }
        return fields;
    }

    private static Object scalar(Object value, Class<?> c) {
        // Booleans also accept numbers (non-zero is true) and strings, where only "true" in any
        // case counts: 2 gives true and "yes" gives false.
        if (c == boolean.class || c == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                return ((Number) value).doubleValue() != 0;
            }
            return Boolean.parseBoolean(value.toString());
        }
        Number n;
        if (value instanceof Number) {
            n = (Number) value;
        } else if (value instanceof String) {
            try {
                // Numeric strings are parsed as double and then narrowed, so "42" into an int
                // gives 42 and "4.7" gives 4.
                n = Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a number: " + value);
            }
        } else {
            throw new IllegalArgumentException("not a number: " + value);
        }
        // Narrowing truncates and wraps like a Java cast: 3.9 into a long gives 3, and 300 into a
        // byte gives 44.
        if (c == int.class || c == Integer.class) {
            return n.intValue();
        } else if (c == long.class || c == Long.class) {
            return n instanceof Double ? (long) n.doubleValue() : n.longValue();
        } else if (c == float.class || c == Float.class) {
            return n.floatValue();
        } else if (c == double.class || c == Double.class) {
            return n.doubleValue();
        } else if (c == short.class || c == Short.class) {
            return n.shortValue();
        } else if (c == byte.class || c == Byte.class) {
            return n.byteValue();
        }
        // A char field ends here, and fill then skips it.
        throw new IllegalArgumentException("can't read a " + c.getName());
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            // A wildcard such as ? extends FeedItem reads as its first upper bound. A type
            // variable or array type becomes Object and keeps values as parsed.
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        // A raw or missing type argument gives Object, so a raw Map field keeps its values as
        // parsed.
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }
}
