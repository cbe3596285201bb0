package flipboard.remoteservice;

import flipboard.json.ApiResponse;
import flipboard.json.LayoutParser;
import flipboard.service.RemoteResource;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;

import java.io.IOException;
import java.util.Locale;

/**
 * Performs lookups of the sections file
 */
public final class SectionLookup {

    public static Log log = Log.create("library server");

    /**
     * Given a content category, locale and content type, returns the section id listed for them
     * in the external library feeds file, or a default section id if the file can't be used.
     */
    public static String resolveSectionId(String contentCategory, Locale locale, ContentType contentType) {
        String result = "flipboard/mix%2F30759866";
        if (contentCategory == null || contentCategory.isEmpty() || locale == null) {
            return result;
        }

        RemoteResource feedsResource = FlipboardManager.instance.loadResource("externalLibraryFeeds.json", null);
        if (!feedsResource.isAvailable()) return result;
        try {
            LayoutParser parser = new LayoutParser(feedsResource.getData());
            ApiResponse response = parser.readApiResponse();

            String country = locale.getCountry().toLowerCase();
            final String key = contentCategory + "_" + (country.length() == 0 ? "unknown" : country) + "_" + contentType.toString().toLowerCase();
            result = response.lookup(key);

        } catch (IOException e) {
            Log.defaultLog.warn(e);
        }
        return result;
    }

    /**
     * Finds a section in the user's list of sections by its id
     */
    public static Section findSectionById(String sectionId) {
        Section result = null;
        for (Section section : FlipboardManager.instance.getUser().sections) {
            if (section.getLocalId().equals(sectionId)){
                result = section;
                break;
            }
        }
        return result;
    }
}
