/*
 * Wraps one cover preview as a content-guide row. A preview marked selected makes the constructor
 * store this holder in the adapter, overwriting any earlier one. getName maps a null title to an
 * empty string.
 */
package flipboard.activities;

import flipboard.model.ContentGuideLanguage;

import flipboard.model.CoverPreview;

final class AccountHolder {
    final ContentGuideAdapter host;
    boolean openDirectly;
    CoverPreview info;
    /** The content-guide edition this row stands for. */
    ContentGuideLanguage settings;

    AccountHolder(ContentGuideAdapter adapter, CoverPreview coverPreview) {
        host = adapter;
        openDirectly = false;
        info = coverPreview;
        openDirectly = coverPreview.selected;
        if (openDirectly) {
            adapter.holder = this;
        }
    }

    final String getName() {
        return info.title != null ? info.title : "";
    }
}
