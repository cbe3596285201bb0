/*
 * A TimerTask runs on its Timer's own thread, so each tick posts a ScrollDownTask through
 * postToMain instead of touching the list directly.
 */
package flipboard.gui;

import flipboard.service.FlipboardManager;

import java.util.TimerTask;

final class ScrollDownTimerTask extends TimerTask {
    final EditableListView list;

    ScrollDownTimerTask(EditableListView paramEditableListView) {
        super();
        list = paramEditableListView;
    }

    @Override
    public final void run() {
        FlipboardManager.instance.postToMain(new ScrollDownTask(this));
    }
}
