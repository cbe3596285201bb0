package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.AppRunner;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionEvent;

/** What the gui tests share: a section of the user fetched from the server, and views found on a screen. */
public final class Screens {
    private Screens() {
    }

    /** A later launch (past the first run) whose user has the section, fetched from the server. */
    public static Section fetchedSection(String sectionId, String title, String service) {
        FlipboardManager manager = FlipboardManager.instance;
        manager.prefs.edit().putBoolean("do_first_launch", false).commit();
        AppRunner.runUntil(20000, () -> manager.getUser().hasUid());
        Section section = manager.getUser().findSection(sectionId);
        if (section == null) {
            section = manager.getUser().addSection(new Section(sectionId, title, service, null, false));
        }
        List<Object> events = new ArrayList<>();
        section.addObserver((s, event, arg) -> events.add(event));
        section.refresh(false);
        Section fetched = section;
        // a section the user keeps may drop its items once updated; they are read back from the store
        AppRunner.runUntil(20000, () -> events.contains(SectionEvent.END_UPDATE) && fetched.getItemsLoaded() != null
                && !fetched.getItemsLoaded().isEmpty());
        return section;
    }

    /** The colour the view draws at its middle (under native graphics). */
    public static int centre(View view) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The views of the given type under view, in drawing order. */
    public static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        find(view, type, found);
        return found;
    }

    private static <T> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
