package flipboard.activities;

/**
 * When the daydream may fetch new items (pref "daydream_fetch_items"). The order matches the
 * labels of FlipboardDreamSettings.
 */
public enum DaydreamFetchMode {
    WIFI_ONLY,
    ANY_NETWORK,
    NEVER
}
