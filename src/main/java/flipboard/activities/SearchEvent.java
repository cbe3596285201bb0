/*
 * Inputs that drive the drawer search, from typing through delivered results.
 */
package flipboard.activities;

enum SearchEvent {
    ENTER_PRESSED,
    TEXT_CHANGED,
    DELAY_TIMER_FIRED,
    SEARCH_ONE_RESULT,
    SEARCH_COMPLETE
}
