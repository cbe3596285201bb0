package flipboard.gui;

import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

/** Network changes: the header shows the state, and a reconnect brings the section up to date. */
final class ConnectivityListener implements Observer {
    final SectionView section;

    ConnectivityListener(SectionView section) {
        this.section = section;
    }

    @Override
    public final void onEvent(Object source, Object event, Object arg) {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                section.onNetworkReconnect();
            }
        });
    }
}
