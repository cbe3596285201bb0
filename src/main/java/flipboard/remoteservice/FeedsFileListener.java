/*
 * Receives the outcome of loading the external library feeds file for one API-call message, then
 * answers that message. On load, error and maintenance alike, it builds request headers from the
 * client's registration bundle. It then either resolves the section id and starts the section
 * fetch, or reports NO_NETWORK_CONNECTIVITY. Finally it removes itself from the service's feeds
 * resource.
 */
package flipboard.remoteservice;

import android.os.Bundle;
import android.os.Messenger;

import flipboard.io.Connectivity;
import flipboard.service.ResourceLoadListener;

import java.util.Locale;

final class FeedsFileListener implements ResourceLoadListener {
    final IncomingHandler handler;
    final Messenger replyTo;
    final Bundle requestData;
    final String sectionKey;
    final Locale locale;
    final ContentType contentType;
    final String sectionType;

    FeedsFileListener(IncomingHandler handler, Messenger caller, Bundle requestData, String sectionKey, Locale locale, ContentType requestedContentType, String sectionType) {
        this.handler = handler;
        this.replyTo = caller;
        this.requestData = requestData;
        this.sectionKey = sectionKey;
        this.locale = locale;
        this.contentType = requestedContentType;
        this.sectionType = sectionType;
    }

    @Override
    public final void onLoad(String url, byte[] data) {
        sendReply();
    }

    @Override
    public final void onError(String url) {
        MessengerService.log.warn("feeds file failed: %s", url);
        sendReply();
    }

    @Override
    public final void onMaintenance(String url) {
        MessengerService.log.warn("feeds file maintenance: %s", url);
        sendReply();
    }

    private void sendReply() {
        // The bundle is stored per reply Messenger when the client registers. For a client that
        // never registered, the headers stay empty and the token is not sent.
        Bundle b = (Bundle) handler.service.replyBundles.get(replyTo);
        final Bundle requestHeaders = new Bundle();
        if (b != null) {
            requestHeaders.putString("apic", b.getString("AppPackageName"));
            requestHeaders.putString("apiv", b.getString("LibraryVersion"));
            requestHeaders.putString("apit", requestData.getString("token"));
        }

        /** check network connectivity */
        if (Connectivity.instance.isConnected()) {
            // The id is resolved only after the feeds file attempt, so the lookup can read the
            // file if it became available.
            final String sectionIdentifier = SectionLookup.resolveSectionId(sectionKey, locale, contentType);
            handler.handleSectionRequest(sectionIdentifier, sectionType, requestData.getString("pageKey"), requestHeaders, replyTo);
        } else {
            handler.service.sendResult(sectionType, false, replyTo, ErrorCode.NO_NETWORK_CONNECTIVITY.toString());
        }

        // Detaches this listener so it does not reply again for the same request.
        handler.service.externalFeeds.removeListener(this);
    }
}
