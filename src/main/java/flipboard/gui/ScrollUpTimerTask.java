/*
 * A TimerTask runs on its Timer's own thread, so each tick posts a ScrollUpTask through postToMain
 * instead of touching the list directly.
 */
package flipboard.gui;

import flipboard.service.FlipboardManager;

import java.util.TimerTask;

final class ScrollUpTimerTask extends TimerTask {
    final EditableListView list;

    ScrollUpTimerTask(EditableListView paramEditableListView) {
        super();
        list = paramEditableListView;
    }

    @Override
    public final void run() {
        FlipboardManager.instance.postToMain(new ScrollUpTask(this));
    }
}
