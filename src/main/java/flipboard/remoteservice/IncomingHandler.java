/*
 * Dispatches messages from client apps that arrive through the service's Messenger. what 1
 * registers a client with its bundle, 2 unregisters it, and 3 starts an item request. A request
 * schedules a TimeoutReply and loads the feeds file; FeedsFileListener then calls
 * handleSectionRequest. That method attaches a SectionUpdateListener and starts a fetch whose end
 * produces the reply. Registration state lives in the service's replyMessengers and replyBundles,
 * which later replies check before sending.
 */
package flipboard.remoteservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import flipboard.io.Connectivity;
import flipboard.io.UsageEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.Locale;

final class IncomingHandler extends Handler {
    final MessengerService service;

    IncomingHandler(MessengerService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: { // register client
                // Listening starts with each registration. It stops only once no clients remain
                // and no activities are open.
                Connectivity.instance.startListening();
                service.replyMessengers.add(msg.replyTo);
                service.replyBundles.put(msg.replyTo, msg.getData());
                break;
            }
            case 2: { // unregister client
                service.replyMessengers.remove(msg.replyTo);
                service.replyBundles.remove(msg.replyTo);
                if (service.replyMessengers.isEmpty() && FlipboardManager.instance.getActivityCount() == 0) {
                    Connectivity.instance.stopListening();
                }
                break;
            }
            case 3: { // api call
                {
                    Bundle data = msg.getData();

                    // Example: language "en", country "US", categoryId "news" and contentType
                    // "AUDIO" give the locale en_US and the sectionType "news_US_AUDIO". That
                    // sectionType is echoed back as responseKey.
                    final Locale locale = new Locale(data.getString("language"), data.getString("country"));
                    final String sectionLanguage = data.getString("categoryId");
                    final String sectionType = sectionLanguage + "_" + data.getString("country") + "_" + data.getString("contentType");
                    final Messenger caller = msg.replyTo;
                    final ContentType requestedContentType;
                    // A missing or unknown content type makes valueOf throw, so it is answered
                    // with INVALID_ARGUMENTS at once, before any timeout is scheduled.
                    try {
                        requestedContentType = ContentType.valueOf(data.getString("contentType"));
                    } catch (RuntimeException e) {
                        service.sendResult(sectionType, false, caller, ErrorCode.INVALID_ARGUMENTS.toString());
                        break;
                    }
                    final int timeoutSeconds = FlipboardManager.instance.getUserSettings().fetchTimeoutSeconds;
                    // The timeout is posted before the request starts, and the long literal keeps
                    // the product in long; for example, 30 seconds becomes 30000 ms.
                    FlipboardManager.instance.postToMainAfter(timeoutSeconds * 1000L, new TimeoutReply(this, caller, timeoutSeconds, sectionType));
                    FlipboardManager.instance.loadResource("externalLibraryFeeds.json", new FeedsFileListener(this, caller, data,
                            sectionLanguage, locale, requestedContentType, sectionType));
                }
                break;
            }
            default: {
                super.handleMessage(msg);
                break;
            }
        }
    }

    /**
     * Fetches the section's items and replies to the caller once the update has ended.
     *
     * The section is added to the user's sections as a hidden section if it's not there yet.
     */
    final void handleSectionRequest(String sectionIdentifier, final String sectionType, String pageKey, final Bundle headers,
            final Messenger replyTo) {
        // A null id is answered with INVALID_ARGUMENTS and no fetch is started.
        if (sectionIdentifier == null) {
            Log.defaultLog.warn("Invalid section id for: %s", sectionType);
            service.sendResult(sectionType, false, replyTo, ErrorCode.INVALID_ARGUMENTS.toString());
            return;
        }

        final Section section;
        Section existingSection = SectionLookup.findSectionById(sectionIdentifier);
        if (existingSection == null) {
            Log.defaultLog.warn("Adding section to Flipboard: " + sectionType);
            section = new Section(sectionIdentifier, null, null, null, false);
            section.markHidden();
            FlipboardManager.instance.getUser().addSection(section, false);
        } else {
            section = existingSection;
        }

        // The observer is attached before the fetch starts, so it can see the END_UPDATE,
        // EXCEPTION or RELOGIN event that triggers the reply.
        section.addObserver(new SectionUpdateListener(this, replyTo, sectionType));
        final UsageEvent usageEvent = new UsageEvent("get");
        usageEvent.addParam("what", "section");
        usageEvent.addParam("sectionIdentifier", section.getSectionId());
        usageEvent.addParam("isLoadMore", pageKey != null);
        String apic = headers.getString("apic");
        if (apic != null) {
            usageEvent.addParam("externalApp", apic);
        }
        String apiv = headers.getString("apiv");
        if (apiv != null) {
            usageEvent.addParam("libraryVersion", apiv);
        }
        usageEvent.addParam("sectionType", sectionType.toLowerCase());
        usageEvent.send();
        // A page key marks a load-more request that continues from that page; without one, a
        // regular update is fetched.
        if (pageKey != null) {
            section.fetchUpdatesFrom(true, pageKey, headers);
        } else {
            section.fetchUpdates(true, true, headers);
        }
    }
}
