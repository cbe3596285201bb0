/*
 * Posted to the main thread by chooseSectionAdSlots; it prefixes the script with javascript: and
 * loads it so it runs in the ad page.
 */
package flipboard.service;

final class ScriptEvalRunnable implements Runnable {
        final AdManager owner;
        final String script;

        ScriptEvalRunnable(AdManager adsManager, String script) {
            owner = adsManager;
            this.script = script;
        }

        @Override
        public final void run() {
            String script = "javascript:" + this.script;
            owner.webView.loadUrl(script);
        }
    }
