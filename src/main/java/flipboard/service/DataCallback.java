/*
 * Marker subtype of ResultCallback with no methods of its own; the fetch tasks hand their feeds to
 * it.
 */
package flipboard.service;

public interface DataCallback extends ResultCallback {}
