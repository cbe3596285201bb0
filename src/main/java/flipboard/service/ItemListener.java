package flipboard.service;

/**
 * Tags the result callbacks used by page and share-list fetches. It adds no methods of its own.
 */
public interface ItemListener extends ResultCallback {

}
