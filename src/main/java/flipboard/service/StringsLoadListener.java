/*
 * Picks the block of downloaded dynamic strings for the device locale and stores it on the
 * manager. The block key comes from FlapClient.localeCode applied to the default locale's language
 * and full name. If that key is absent, it falls back to "zh-Hans" in the China release or "en"
 * otherwise; if the fallback is also absent, it logs the keys found and stores an empty response.
 */
package flipboard.service;

import java.io.IOException;
import java.util.Locale;

import flipboard.json.ApiResponse;
import flipboard.json.LayoutParser;
import flipboard.util.Log;

final class StringsLoadListener implements ResourceLoadListener {
    final FlipboardManager manager;

    StringsLoadListener(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoad(String name, byte[] data) throws IOException {
        try {
            LayoutParser parser = new LayoutParser(data);
            ApiResponse response = parser.parseApiResponse();
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String localeName = locale.toString();
            FlipboardManager flipboardManager = this.manager;
            String localeKey = FlapClient.localeCode(language, localeName);
            ApiResponse strings = response.getObject(localeKey);
            if (strings == null) {
                String fallbackKey;
                if (FlipboardManager.isChinaRelease) {
                    fallbackKey = "zh-Hans";
                } else {
                    fallbackKey = "en";
                }
                // Example: a non-China build whose locale is missing from the document gets the
                // "en" block.
                strings = response.getObject(fallbackKey);
                if (strings == null) {
                    Log.logger.error("unable to find dynamic strings for %s: keys=%s", localeKey, response.keySet());
                    // An empty response keeps apiResponse non-null after any successful parse.
                    strings = new ApiResponse();
                }
            }
            this.manager.apiResponse = strings;
            return;
        } catch (IOException exception) {
            FlipboardManager.serviceLog.error("failed to parse dynamicStrings.json: %-E", exception);
            throw exception;
        }
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.error("fail loading dynamicStrings: %s", message);
    }

    @Override
    public final void onMaintenance(String message) {
        FlipboardManager.serviceLog.error("fail loading dynamicStrings, maintenance: %s", message);
    }
}
