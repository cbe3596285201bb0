package flipboard.service;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import flipboard.model.PromptInfo;

/**
 * Knows the views that hints can point at, by tag name ("tocTile", "tocRefreshButton"...), and
 * remembers which hints the user has already seen.
 */
public final class UsageTracker {
    public static final UsageTracker instance = new UsageTracker();
    public static final UsageTracker tags = instance;

    private final Map<String, WeakReference<View>> views = new HashMap<>();

    public final synchronized void register(View view, String tag) {
        if (view != null && tag != null) {
            views.put(tag, new WeakReference<>(view));
        }
    }

    public final void trackView(View view, String tag) {
        register(view, tag);
    }

    public final void setTag(View view, String tag) {
        register(view, tag);
    }

    public final void tag(View view, String tag) {
        register(view, tag);
    }

    /**
     * A hint that was on screen is not shown again.
     */
    public final void onHintDismissed(PromptInfo hint, boolean shown) {
        if (shown && hint != null && hint.getTitle() != null) {
            FlipboardManager.instance.prefs.edit().putBoolean("hint_seen_" + hint.getTitle(), true).commit();
        }
    }
}
