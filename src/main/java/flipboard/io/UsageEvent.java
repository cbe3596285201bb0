/*
 * Builds usage events and hands them to Analytics for upload. An event records its start time when
 * it is made. Callers fill properties with set (or its aliases put, addParam and addParameter) or
 * the item, service and section helpers, may fill data, tags and the durations directly, then call
 * submit. submit adds the event to Analytics.instance, or logs and drops it when there is none.
 * toJson flattens the event into one object holding only the parts that are set, and the static
 * logEvent, track, submit and record methods make, fill and submit an event in one call.
 */
package flipboard.io;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import flipboard.json.ApiResponse;
import flipboard.json.JsonWriter;
import flipboard.model.FeedItem;
import flipboard.model.FollowInfo;
import flipboard.model.MuteFilter;
import flipboard.service.Section;
import flipboard.util.Log;

/**
 * One usage event: a name, named properties, extra data and timings. submit (or send) queues it
 * with {@link Analytics}, which posts the queue to the server's usage endpoint.
 */
public class UsageEvent {
    static final Log log = Log.getLog("usage");

    /**
     * Event properties. Values that JSON cannot hold are kept as their string form.
     */
    public static class Properties extends ApiResponse {
        public Properties set(String key, Object value) {
            put(key, value);
            return this;
        }

        @Override
        public Object put(Object key, Object value) {
            // Every value goes through jsonValue on the way in, so set and put both convert. A
            // Date, for example, is stored as its toString text, while a List or Map is stored
            // unchanged.
            return super.put(key, jsonValue(value));
        }
    }

    final String name;
    public final Properties properties = new Properties();
    public final Properties data = new Properties();
    /**
     * Tags are written only when at least one was added; duplicates are kept, in order.
     */
    private final List<String> tags = new ArrayList<String>();
    /**
     * startTime comes from System.currentTimeMillis. duration and activeDuration are set by
     * callers, and a zero value leaves them out of toJson.
     */
    public long startTime;
    public long duration;
    public long activeDuration;

    public UsageEvent(String name) {
        this.name = name;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Strings, numbers, booleans, maps, iterables, object arrays and null pass through unchanged.
     * Anything else becomes String.valueOf, so a custom object is sent as its toString text.
     */
    static Object jsonValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Map || value instanceof Iterable || value instanceof Object[]) {
            return value;
        }
        return String.valueOf(value);
    }

    public UsageEvent set(String key, Object value) {
        // A later set with the same key replaces the earlier value.
        properties.put(key, value);
        return this;
    }

    public UsageEvent put(String key, Object value) {
        return set(key, value);
    }

    public UsageEvent addParam(String key, Object value) {
        return set(key, value);
    }

    public UsageEvent addParameter(String key, Object value) {
        return set(key, value);
    }

    public Object get(String key) {
        return properties.get(key);
    }

    public UsageEvent addTag(String tag) {
        tags.add(tag);
        return this;
    }

    public UsageEvent setItem(FeedItem item) {
        // A null item adds nothing. A null field on the item is still set, which stores the key
        // with a null value and makes properties non-empty.
        if (item != null) {
            set("itemId", item.id);
            set("itemType", item.type);
            set("socialKey", item.socialKey);
        }
        return this;
    }

    public UsageEvent setItemId(String itemId) {
        return set("itemId", itemId);
    }

    public UsageEvent setService(String service) {
        return set("service", service);
    }

    public UsageEvent setServiceId(String serviceId) {
        return set("serviceId", serviceId);
    }

    public UsageEvent setSource(String source) {
        return set("source", source);
    }

    private UsageEvent setSection(Section section) {
        // Sets service from the section. Callers that chain setService after this, as the
        // seven-argument record does, overwrite it.
        if (section != null) {
            set("sectionIdentifier", section.getSectionId());
            set("service", section.getService());
        }
        return this;
    }

    /**
     * Names the property that ended the event, e.g. the query that ended a search.
     */
    public UsageEvent endSection(String key) {
        return set("endedBy", key);
    }

    /**
     * The event as one JSON object.
     */
    public String toJson() {
        ApiResponse event = new ApiResponse();
        // "event" and "time" are always present; the rest appear only when non-zero or non-empty.
        // An event with duration 250 and nothing else gives just event, time and duration.
        event.put("event", name);
        event.put("time", Long.valueOf(startTime));
        if (duration != 0) {
            event.put("duration", Long.valueOf(duration));
        }
        if (activeDuration != 0) {
            event.put("activeDuration", Long.valueOf(activeDuration));
        }
        if (!properties.isEmpty()) {
            event.put("properties", properties);
        }
        if (!data.isEmpty()) {
            event.put("data", data);
        }
        if (!tags.isEmpty()) {
            event.put("tags", tags);
        }
        return JsonWriter.toJson(event);
    }

    /**
     * Queues the event for upload.
     */
    public void submit() {
        // With Analytics.instance null the event is only logged by name and then discarded.
        if (Analytics.instance != null) {
            Analytics.instance.add(this);
        } else {
            log.info("no analytics, dropped %s", name);
        }
    }

    public void send() {
        submit();
    }

    @Override
    public String toString() {
        return toJson();
    }

    // Shorthands for one-off events.

    public static void logEvent(String name) {
        new UsageEvent(name).submit();
    }

    /**
     * An event that took the given time.
     */
    public static void logEvent(String name, long duration) {
        UsageEvent event = new UsageEvent(name);
        event.duration = duration;
        event.submit();
    }

    public static void logEvent(String name, String key, Object value) {
        new UsageEvent(name).set(key, value).submit();
    }

    public static void track(String name, String key, Object value) {
        logEvent(name, key, value);
    }

    /**
     * An event whose properties are the given map (which may be null).
     */
    public static void logEvent(String name, Map params) {
        UsageEvent event = new UsageEvent(name);
        if (params != null) {
            // Raw map: keys become strings through String.valueOf, so a null key is stored as
            // "null"; values go through jsonValue.
            for (Object e : params.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                event.set(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        event.submit();
    }

    public static void submit(String name, Map params) {
        logEvent(name, params);
    }

    public static void submitEvent(String name, Map params) {
        logEvent(name, params);
    }

    public static void track(String name, Map params) {
        logEvent(name, params);
    }

    /**
     * An action on an item in a section that took the given time.
     */
    public static void record(String name, long duration, Section section, FeedItem item, FollowInfo target) {
        // Section properties are set before item ones, and both helpers ignore a null argument.
        UsageEvent event = new UsageEvent(name).setSection(section).setItem(item);
        event.duration = duration;
        event.submit();
    }

    public static void logItemEvent(String name, long duration, Section section, FeedItem item, MuteFilter filter) {
        record(name, duration, section, item, null);
    }

    /**
     * An event with one property and the id of the item it concerns.
     */
    public static void record(String name, String key, String value, String itemId) {
        new UsageEvent(name).set(key, value).setItemId(itemId).submit();
    }

    /**
     * A post composed for the given service about the given URL.
     */
    public static void record(long duration, String service, String url) {
        UsageEvent event = new UsageEvent("composed").setService(service).set("sourceURL", url);
        event.duration = duration;
        event.submit();
    }

    public static void record(String name, Section section, long duration, String service, FeedItem item, String key, Object value) {
        UsageEvent event = new UsageEvent(name).setSection(section).setService(service).setItem(item);
        // A null key skips the extra property. The service passed here overrides the one taken
        // from the section.
        if (key != null) {
            event.set(key, value);
        }
        event.duration = duration;
        event.submit();
    }
}
