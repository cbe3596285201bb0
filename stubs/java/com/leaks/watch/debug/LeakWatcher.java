// Stand-in for the debug leak watcher (com.leaks.watch.debug.LeakWatcher), which no served package
// provides. Plain: it is told of each activity's creation, resume and destruction and does nothing.
package com.leaks.watch.debug;

import android.app.Activity;
import android.content.Context;

public final class LeakWatcher {
    private static final LeakWatcher instance = new LeakWatcher();

    private LeakWatcher() {
    }

    public static LeakWatcher get(Context context) {
        return instance;
    }

    public void onCreated(Activity activity) {
    }

    public void onResumed(Activity activity) {
    }

    public void onDestroyed(Activity activity) {
    }
}
