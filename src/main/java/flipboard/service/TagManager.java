package flipboard.service;

import flipboard.model.Hints;

/**
 * Holds the hints loaded from hints.json.
 */
final class TagManager {
    private volatile Hints hints;

    final void setHints(Hints hints) {
        this.hints = hints;
    }
}
