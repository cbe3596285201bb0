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
        // Only the first entry is used: the section execute was given (the raw task gets an Object array).
        Section section = (Section) params[0];
        FlipboardManager.instance.getUser().loadSectionItems(section);
        return section;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Section section = (Section)obj;
        coverPage.loadCoverSection(section);
        super.onPostExecute(section);
    }
}
