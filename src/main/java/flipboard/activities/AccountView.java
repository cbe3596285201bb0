package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The choose-account screen's page stack: the account list at the bottom, and on top of it the
 * share-target page of the account picked. Back closes the top page.
 */
final class AccountView extends FrameLayout {
    final ChooseAccountActivity activity;
    private AccountAdapter rootAdapter;

    AccountView(Context context, ChooseAccountActivity activity) {
        super(context);
        this.activity = activity;
    }

    /** Sets the bottom page (the account list) and the adapter to refresh when pages close. */
    final void setContent(View content, AccountAdapter adapter) {
        removeAllViews();
        this.rootAdapter = adapter;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts a page on top of the stack. */
    final void showPage(View page) {
        if (getChildCount() > 0) {
            getChildAt(getChildCount() - 1).setVisibility(View.GONE);
        }
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** True while only the bottom page is shown. */
    final boolean isOpen() {
        return getChildCount() <= 1;
    }

    /** Removes the top page, showing the one below with its selection refreshed. */
    final void close() {
        if (getChildCount() > 1) {
            removeViewAt(getChildCount() - 1);
            getChildAt(getChildCount() - 1).setVisibility(View.VISIBLE);
            if (this.rootAdapter != null) {
                this.rootAdapter.notifyDataSetChanged();
            }
        }
    }
}
