/*
 * Phases a drawer search moves through, from idle to done.
 */
package flipboard.activities;

enum SearchState {
    IDLE,
    DELAYING,
    SEARCHING,
    DONE
}
