/*
 * Shows the given text in the drawer's title view and sets the busy view's visibility, skipping
 * whichever of the two views is null.
 */
package flipboard.gui;

import android.view.View;

import flipboard.util.AndroidUtil;

final class SetTextTask implements Runnable {
    final ContentDrawerView drawer;
    final String text;
    final boolean hidden;

    SetTextTask(ContentDrawerView paramContentDrawerView, String paramString) {
        drawer = paramContentDrawerView;
        text = paramString;
        hidden = false;
    }

    @Override
    public final void run() {
        int i;

        if (drawer.titleView != null) {
            drawer.titleView.setText(text);
            AndroidUtil.setVisibility(drawer.titleView, View.VISIBLE);
        }

        if (drawer.busyView != null) {
            // The only constructor sets hidden to false, so this evaluates to GONE and the busy
            // view ends up hidden.
            i = hidden != true ? View.GONE : View.VISIBLE;
            drawer.busyView.setVisibility(i);
        }
    }
}
