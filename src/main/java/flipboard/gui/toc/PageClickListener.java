package flipboard.gui.toc;

import android.view.View;

/** A tap on the cover page opens the cover stories section. */
final class PageClickListener implements View.OnClickListener {
    final CoverPage page;

    PageClickListener(CoverPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        if (page.section != null) {
            page.getContext().startActivity(page.section.createIntent(page.getContext(), "toc-coverpage"));
        }
    }
}
