/*
 * Carries the first-run activity together with the selected set, the category group config and the
 * FirstRunTocObserver, so the build steps can pass them as one object.
 */
package flipboard.activities;

import java.util.Set;

import flipboard.model.CategoryGroup;

/**
 * Transfer object between building state.
 */
final class FirstRunBuildParams {
    final FirstRunActivity activity;
    FirstRunTocObserver observer;
    Set selected;
    CategoryGroup config;
    public FirstRunBuildParams(FirstRunActivity activity, Set selected, CategoryGroup config, FirstRunTocObserver observer) {
        this.activity = activity;
        this.selected = selected;
        this.config = config;
        this.observer = observer;
    }
}
