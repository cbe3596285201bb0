/*
 * Maps the tapped index to its label and runs the matching debug tool by exact string comparison.
 * The tools act on the view tree, the VM, the user session or the shared prefs, and each reports
 * through activityLog rather than the screen. The user comes from FlipboardManager at click time,
 * and only the section-related branches use it.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.os.Debug;
import android.view.View;
import android.view.ViewGroup;

import flipboard.service.Section;
import flipboard.service.UserSession;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The debug options dialog of FlipboardActivity (id 0). Options are matched by label; those this
 * build has no tool for are logged as such.
 */
final class DebugOptionClickListener implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final CharSequence[] options;

    DebugOptionClickListener(FlipboardActivity activity, CharSequence[] options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Matching is exact and case-sensitive, so a label in the options array that differs by
        // even one character falls through to the not-available log.
        String option = this.options[which].toString();
        UserSession user = this.activity.flipboardManager.getUser();
        FlipboardActivity.activityLog.info("debug option: %s", option);
        if (option.equals("Dump memory to sd")) {
            // The external app files dir can be null, in which case the cache dir is used; the
            // fixed file name means each dump overwrites the previous one.
            File dir = this.activity.getExternalFilesDir(null);
            File file = new File(dir != null ? dir : this.activity.getCacheDir(), "dump.hprof");
            try {
                Debug.dumpHprofData(file.getAbsolutePath());
                FlipboardActivity.activityLog.info("memory dumped to %s", file);
            } catch (IOException e) {
                // A failed dump is only logged; the user sees nothing.
                FlipboardActivity.activityLog.logThrowable(e);
            }
        } else if (option.equals("Dump Views")) {
            dumpView(this.activity.getContentView(), "");
        } else if (option.equals("Garbage Collect")) {
            System.gc();
        } else if (option.equals("Dump Sections")) {
            user.logSections();
        } else if (option.equals("Dump SharedPrefs")) {
            for (Map.Entry entry : this.activity.prefs.getAll().entrySet()) {
                FlipboardActivity.activityLog.info("pref %s = %s", entry.getKey(), entry.getValue());
            }
        } else if (option.equals("Sync Down User State")) {
            user.syncNow();
        } else if (option.equals("Refresh One Section")) {
            // Only the section the activity currently shows is refreshed, and with none shown
            // nothing happens.
            Section section = this.activity.getFeed();
            if (section != null) {
                user.refreshSection(section);
            }
        } else if (option.equals("Debugger Breakpoint")) {
            // Only logs when a debugger is connected; otherwise this option does nothing.
            if (Debug.isDebuggerConnected()) {
                FlipboardActivity.activityLog.info("debugger attached to %s", this.activity);
            }
        } else {
            FlipboardActivity.activityLog.info("debug option not available in this build: %s", option);
        }
    }

    /**
     * Logs the view tree depth-first, parent before children, adding two spaces of indent per
     * level. Example: a FrameLayout holding one TextView logs "FrameLayout 1080x1920" and then "
     * TextView 200x50". Sizes are those of the last layout pass, so 0x0 before layout.
     */
    private static void dumpView(View view, String indent) {
        if (view == null) {
            return;
        }
        FlipboardActivity.activityLog.info("%s%s %dx%d", indent, view.getClass().getSimpleName(), view.getWidth(), view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpView(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
