package flipboard.util;

/**
 * Turns one element into the string TextUtil.join writes for it.
 */
public interface Mapper {
    String map(Object object);
}
