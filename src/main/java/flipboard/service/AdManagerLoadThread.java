/*
 * Runs on its own thread so the local-storage file read stays off the caller's thread, then builds
 * a javascript: preamble that sets window flags for the script. The preamble, the preferences and
 * the script bytes as text go to AdManagerWebViewSetup on the main thread, which creates the web
 * view and loads both.
 */
package flipboard.service;

import android.content.SharedPreferences;

import flipboard.util.Strings;

final class AdManagerLoadThread extends Thread {
        final AdManager owner;
        final byte[] bytes;

        AdManagerLoadThread(AdManager adsManager, String threadName, byte[] bytes) {
            super(threadName);
            owner = adsManager;
            this.bytes = bytes;
        }

        @Override
        public final void run() {
            String localStorageJSON = owner.readLocalStorage();
            StringBuilder javaScript = new StringBuilder("javascript:");
            if (localStorageJSON != null) {
                // readLocalStorage has already checked the stored text as JSON, so it is inserted
                // as an object literal.
                javaScript.append("window.flipboardLocalStorage = ").append(localStorageJSON).append(";");
            }
            javaScript.append("window.flipboardBridgeEnabled = true;");
            javaScript.append("window.flipboardCloseAction = true;");
            javaScript.append("window.flipboardAdManagerEnabled = true;");
            // Height over width to two decimals; for example, 1280 / 800 gives 1.60.
            javaScript.append("window.flipboardAspectRatio = ").append(Strings.format("%.2f", (float) owner.height / (float) owner.width)).append(";");
            SharedPreferences prefs = FlipboardManager.instance.prefs;
            if (prefs.getBoolean("disable_ad_frequency_cap", false)) {
                javaScript.append("window.flipboardFrequencyCapDisabled = true;");
            }
            String inlineScript = new String(bytes);
            Runnable runnable = new AdManagerWebViewSetup(this, javaScript, prefs, inlineScript);
            owner.flipboardManager.runOnMainThread(runnable);
        }
    }
