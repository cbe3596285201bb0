/*
 * This screen loads three remote config files before forwarding the app's pending intent. onResume
 * starts one RemoteResource per file and then a ConfigLoadThread, which the helpers below support.
 * allLoaded and waitForNextLoader check progress, wakeLoaders releases waiters, markDone and
 * onStop set loadingDone, and launch forwards the intent. Without a pending intent, the screen
 * simply finishes.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.service.ResourceLoadListener;
import flipboard.service.RemoteResource;
import flipboard.service.FlipboardManager;

import java.util.concurrent.atomic.AtomicReference;

public class InitialConfigLoadActivity extends FlipboardActivity {
    /**
     * Index i here matches index i in configLoaders.
     */
    static final String[] configFiles = new String[]{"services.json", "config.json", "dynamicStrings.json"};
    final RemoteResource[] configLoaders;
    /**
     * Set by markDone and by onStop.
     */
    boolean loadingDone;

    public InitialConfigLoadActivity() {
        this.configLoaders = new RemoteResource[configFiles.length];
    }

    // Waits on the first loader that has not finished yet.
    void waitForNextLoader(long timeout) throws InterruptedException {
        for (RemoteResource loader : this.configLoaders) {
            if (!loader.isLoaded()) {
                loader.waitFor(timeout);
                break;
            }
        }
    }

    void launch(Intent intent) {
        // The manager is told the config is loaded before the intent is prepared, and this screen
        // finishes so it leaves the back stack.
        flipboardManager.onConfigLoaded();
        flipboardManager.prepareIntent(intent);
        this.startActivity(intent);
        this.finish();
    }

    boolean allLoaded() {
        for (RemoteResource loader : this.configLoaders) {
            if (!loader.isLoaded()) {
                return false;
            }
        }
        return true;
    }

    boolean markDone() {
        this.loadingDone = true;
        // Always returns true.
        return true;
    }

    void wakeLoaders() {
        for (RemoteResource loader : this.configLoaders) {
            // notifyAll needs the loader's monitor; without it, Java throws
            // IllegalMonitorStateException.
            synchronized (loader) {
                loader.notifyAll();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        FlipboardManager manager = FlipboardManager.instance;
        final Intent intent = manager.getPendingIntent();
        if (intent == null) {
            this.finish();
        } else {
            for (int i = 0; i < configFiles.length; ++i) {
                // Loaded with no listener; progress is checked through isLoaded and waitFor.
                this.configLoaders[i] = manager.loadResource(configFiles[i], (ResourceLoadListener) null);
            }
            this.unregisterReceivers();
            // Clears every flag on the pending intent before it is launched.
            intent.setFlags(0);
            new ConfigLoadThread(this, "load-config", manager, intent).start();
        }
    }

    final void runOnMain(int why) {
        new AtomicReference<>();
        // Posts the timeout handling to the main thread with the given reason code.
        flipboardManager.postToMain(new ConfigLoadTimeoutRunnable(this, why));
    }

    @Override
    public void onStop() {
        this.loadingDone = true;
        super.onStop();
    }
}
