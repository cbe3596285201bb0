package flipboard.remoteservice;

/**
 * The kind of items a library client asks for.
 */
public enum ContentType {
    TEXT,
    AUDIO
}
