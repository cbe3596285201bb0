/*
 * Placeholder page shown while a section has no groups: a SectionPageView built over a blank item
 * and the first section layout, whose single item view is a no-content view; its loading state is
 * switched by posting small tasks to the main thread.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;

import flipboard.app.ColorRes;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutRes;
import flipboard.gui.NoContentView;
import flipboard.model.AlbumTemplate;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EmptySectionView extends SectionPageView {
    NoContentView noContentView;
    private AtomicBoolean updating;

    public EmptySectionView(Context context) {
        super(context, new Group(null, (AlbumTemplate) FlipboardApplication.instance.sectionLayouts.get(0), new FeedItem()));
        setBackgroundColor(getResources().getColor(ColorRes.page_background));
        this.noContentView = (NoContentView) View.inflate(context, LayoutRes.empty_section, null);
        addItemView(this.noContentView);
        this.updating = new AtomicBoolean();
    }

    @Override
    final void bindPage(Section section) {
        // super.bindPage stores the section in page first, so the no-content view receives the
        // newly bound section.
        super.bindPage(section);
        this.noContentView.setSection(this.page);
    }

    final void showLoading() {
        FlipboardManager.instance.runOnMainThread(new ShowEmptyTask(this));
    }

    public final void hideLoading() {
        FlipboardManager.instance.runOnMainThread(new HideEmptyTask(this));
    }
}
