package flipboard.gui.toc;

import android.os.AsyncTask;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Loads a section's items off the UI thread, then hands that section to the cover page on the UI
 * thread.
 */
final class CoverLoadTask extends AsyncTask {
    final TOCCoverPage coverPage;

    CoverLoadTask(final TOCCoverPage page) {
        super();
        coverPage = page;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Only the first entry is used. params must be a Section array with at least one element.
        Section sections[] = (Section[])params;
        FlipboardManager.instance.getUser().loadSectionItems(sections[0]);
        return sections[0];
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Section section = (Section)obj;
        coverPage.loadCoverSection(section);
        super.onPostExecute(section);
    }
}
