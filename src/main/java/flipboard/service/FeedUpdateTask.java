/*
 * Sends feed updates for one or more sections as a single deflated POST to /v1/users/updateFeed
 * and streams the results back to each section's listener. Callers queue sections with loadSection
 * or loadSectionPage, then call start, which finishes at once if nothing is queued. perform sends
 * the ids of cached items so the server can answer with abbreviated items. It reads items one per
 * record from an ItemResponseReader and routes each one by sectionId to its SectionFetch. The task
 * adds itself to service.pendingTasks when built, and finish removes it unless cancelled. finish
 * also clears every queued section's in-progress flag. cancel schedules the reader's close and
 * makes the read loop stop.
 */
package flipboard.service;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import flipboard.io.ApiException;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.model.ServerConfig;
import flipboard.util.ActivityCallback;
import flipboard.util.DateFormatter;
import flipboard.util.Log;
import flipboard.util.Strings;
import flipboard.util.TextUtil;
import flipboard.util.ZipUtil;

public final class FeedUpdateTask extends FlapRequest2
{
    /**
     * Assigned in perform before the status check so cancel can close it while a read is running;
     * cancel sets it to null.
     */
    ItemResponseReader reader;

    /**
     * Checked by the read loop, by the finally blocks and by finish, so a cancelled task neither
     * reports errors nor removes itself from pendingTasks.
     */
    boolean cancelled;

    /**
     * Makes finish run once; perform can reach it both on a resetUser item and in its own finally
     * block.
     */
    private boolean finished;

    private ActivityCallback listener;
    
    /**
     * Copied from the reader's totalRead, so it counts raw response bytes, not items.
     */
    protected int receivedCount;
    
    /**
     * Set when a page request is queued; a second page request on the same task throws, and the
     * flag is reported in usage events as isLoadMore.
     */
    boolean loadingMore;
    
    private boolean silent;
    
    final boolean signedIn;
    
    /**
     * Elements are Sections, since ItemIdMapper casts to Section when their ids are joined into
     * the coverSections parameter.
     */
    List coverSections;
    
    /**
     * One SectionFetch per queued section, in queue order; the order sets the order of the
     * sections parameter.
     */
    final List pendingSections;
    
    /**
     * Set in start; each section's elapsed time is measured from here to its complete item.
     */
    long startTime;
    
    public final void setListener(ActivityCallback callback)
    {
        listener = callback;
    }

    public final void setCoverSections(List sections)
    {
        // The list is copied, so later changes to the caller's list do not alter the URL built in
        // perform.
        coverSections = new ArrayList(sections);
    }
    
    public final boolean loadSection(Section section)
    {
        return loadSectionPage(section, null, null);
    }
    
    /**
     * Returns true only when the section was queued. Locked sections refuse page requests, and
     * placeholders are never queued. When setInProgress(true) returns false the section is not
     * queued; in that case its needs-refresh flag has already been cleared. A non-null pageKey
     * turns this into the task's one allowed "more" request.
     */
    public final boolean loadSectionPage(Section section, String pageKey, Bundle bundle)
    {
        if (section.isLocked() && pageKey != null) {
            section.setNeedsRefresh(false);
            return false;
        }
        if (section.isPlaceHolder()) {
            return false;
        }
        section.setNeedsRefresh(false);
        if (!section.setInProgress(true)) {
            return false;
        }
        if (pageKey != null) {
            if (loadingMore) {
                throw new UnsupportedOperationException(
                    "only one 'more' request at a time is supported");
            }
            loadingMore = true;
        }
        // The fetch captures the section's own observer as its listener, and the section's
        // last-updated time is touched at queue time, not when data arrives.
        pendingSections.add(new SectionFetch(section, pageKey, bundle, section.createObserver()));
        section.touchLastUpdated();

        return true;
    }

    /**
     * Returns true only on the first call. The reader is closed through closeAsync, which posts
     * the close to the UI thread instead of closing on the calling thread.
     */
    @Override
    public final synchronized boolean cancel()
    {
        boolean canceled = false;

        if (!cancelled) {
            cancelled = true;
            if (reader != null) {
                reader.closeAsync();
                reader = null;
            }
            canceled = true;
        }

        return canceled;
    } // cancel

    @Override
    public final void start()
    {
        int size;

        startTime = System.currentTimeMillis();
        
        size = pendingSections.size();
        // With no queued sections, no request is made and finish runs immediately on the caller's
        // thread.
        if (size <= 0) {
            FlapClient.log.warning("No sections to update!", new Object[] {});
            finish();
        } else {
            super.start();
        }
    } // start
    
    /**
     * Reports ex only to fetches whose elapsed is still 0, that is, sections that have not yet
     * received their complete item.
     */
    private void notifyFailure(Exception ex) 
    {
        Iterator iterator = pendingSections.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            SectionFetch sectionFetch = (SectionFetch)iterator.next();
            if (sectionFetch.elapsed == 0L) {
                sectionFetch.listener.onError(ex);
            }
        } while (true);
    }
    
    @Override
    protected final void perform()
    {
        Map sectionsById;
        String pageKey;
        Bundle bundle;
        String sectionIds;
        HashSet itemIds;
        Map abbrevItems;
        int updateLimit;
        SectionFetch sectionFetch;
        ServerConfig userSettings;
        long start;
        String url;

        sectionsById = new HashMap(pendingSections.size());
        pageKey = null;
        bundle = null;
        itemIds = new HashSet();
        abbrevItems = new HashMap();
        userSettings = FlipboardManager.instance.getUserSettings();
        // A single page request uses pagedSectionLimit; any other batch uses sectionLimit, and a
        // configured 0 falls back to 10.
        if (pendingSections.size() == 1 && ((SectionFetch) pendingSections.get(0)).pageKey != null) {
            updateLimit = userSettings.pagedSectionLimit;
        }
        else {
            updateLimit = userSettings.sectionLimit;
        }
        if (updateLimit == 0) {
            updateLimit = 10;
        }
        
        Iterator iterator = pendingSections.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            sectionFetch = (SectionFetch)iterator.next();
            // Cached items are loaded into the section first so they can be offered to the server
            // below.
            channel.loadSectionItems(sectionFetch.section);
            sectionsById.put(sectionFetch.section.getSectionId(), sectionFetch);
            // pageKey and bundle end up holding the values of the last queued fetch; since only
            // one page request is allowed, that is the one page key sent.
            pageKey = sectionFetch.pageKey;
            bundle = sectionFetch.bundle;
            // put latest items
            if (pageKey == null && sectionFetch.section.hasItems()) {
                Iterator itemIterator;
                int i;
                i = updateLimit;
                
                for (itemIterator = sectionFetch.section.getItems().iterator(); itemIterator.hasNext(); ) {
                    FeedItem cachedItem = (FeedItem)itemIterator.next();
                    // The id sent combines the item id with the timestamp masked to its low 32
                    // bits. abbrevItems is keyed by the plain itemId so abbreviated replies can be
                    // matched back later.
                    itemIds.add(DateFormatter.format(cachedItem.itemId + (cachedItem.timestamp & 0xFFFFFFFFL)));
                    abbrevItems.put(cachedItem.itemId, cachedItem);
                    
                    if (--i <= 0) {
                        break;
                    }
                }
            }        
        } while (true);

        // Comma-separated section ids in queue order, for example "a,b,c" for three fetches.
        sectionIds = TextUtil.join(",", pendingSections, new SectionIdMapper(this));
        start = System.currentTimeMillis();

        url = service.buildUrl(
            "/v1/users/updateFeed",
            channel,
            "sections",
            sectionIds,
            "limit",
            Integer.valueOf(updateLimit),
            "topStoryCount", Integer.valueOf(userSettings.topStoryCount)
        );

        // The page key, bundle values and cover section ids are appended after passing through
        // DateFormatter.format, the same as other extra query values.
        if (pageKey != null)
            url = url + "&pageKey=" + DateFormatter.format(pageKey);

        if (bundle != null) {
            String key;
            String value;

            // Each string entry of the bundle becomes an extra query parameter; keys whose string
            // value is null are logged and left out.
            for (Iterator i = bundle.keySet().iterator(); i.hasNext();) {
                key = (String)i.next();
                value = bundle.getString(key);
                if (value != null)
                    url = url + Strings.format("&%s=%s", key, DateFormatter.format(value));
                else
                    Log.logger.warning("Value is null for flap parameter: %s", key);
            }
        }

        if (coverSections != null) {
            url = url + "&coverSections=";
            url = url
                + DateFormatter.format(TextUtil.join(",", coverSections,
                    new ItemIdMapper(this)));
        }

        try {
            int revision = 0;
            HttpPost post;

            post = new HttpPost(url);

            post.setHeader("Content-Type",
                "application/x-www-form-urlencoded;charset=UTF-8");
            // The body is compressed with ZipUtil.deflate to match this Content-Encoding header.
            post.setHeader("Content-Encoding", "deflate");

            // The form body repeats the key per id, for example "item=x&item=y"; HashSet iteration
            // gives no fixed order.
            String s = "item=" + TextUtil.join("&item=", itemIds);
            HttpEntity entity = new ByteArrayEntity(ZipUtil.deflate(s.getBytes()));
            post.setEntity(entity);

            HttpResponse response = service.executeRequest(post);
            StatusLine statusLine = response.getStatusLine();

            reader = new ItemResponseReader(service, openStream(post,
                response));

            switch (statusLine.getStatusCode()) {
            case HttpStatus.SC_OK:
                break;

            // 418: an ActivityCallback, if set, is called with null; otherwise a signed-in user is
            // sent back to first run. Every unfinished section then gets a ServiceDownException.
            case 418:
                if (listener != null) {
                    listener.call( null );                    
                }
                else if (signedIn) {
                    FlipboardManager.instance.quitToFirstRun();                
                }
                notifyFailure(new ServiceDownException());
                break;

            default:
                notifyFailure(new IOException(
                    "Unexpected response from flap: " + statusLine));
                // Other statuses fail every unfinished section and return; the finally block still
                // runs finish.
                return;
            }

            if (cancelled)
                return;

            FeedItem feeditem;
            SectionFetch fetch;
            int temporaryAccount = 0;
            // A local copy is used because cancel can set the reader field to null while this loop
            // is running.
            ItemResponseReader itemReader = reader;
            try {
                while (!cancelled
                       && ((feeditem = (FeedItem)itemReader.readNext()) != null)) {
                    // A "governor" item stops reading by throwing ItemException with that item.
                    if (feeditem.type != null
                        && feeditem.type.equals("governor")) {
                        throw new ItemException(feeditem);
                    }
                    // userMetadata: with a uid already set, the counter value becomes the revision
                    // and any missing account is fetched. Without one, a positive server uid is
                    // adopted and marked temporary so a sync is requested afterwards.
                    if (feeditem.type != null
                        && feeditem.type.equals("userMetadata")) {
                        if (channel.hasUid()) {
                            if (feeditem.metadata.counter.value != null) {
                                revision = Integer.parseInt(feeditem.metadata.counter.value);
                            }
                            channel.fetchAccountIfMissing(feeditem.metadata.accountKey,
                                feeditem.metadata.accountValue);
                        }
                        else if (feeditem.metadata.uid > 0) {
                            channel.setUid(String.valueOf(feeditem.metadata.uid));
                            temporaryAccount = 1;
                        }
                    }
                    else {
                        // Items are routed by sectionId; an id that was not queued is logged and
                        // skipped.
                        fetch = (SectionFetch)sectionsById
                            .get(feeditem.sectionId);
                        if (fetch == null) {
                            Log.logger.warning("Missing section for id: %s: %s",
                                feeditem.sectionId, feeditem);
                        }
                        else {
                            SectionListener sectionListener = fetch.listener;
                            // A null type marks an abbreviated item, which is replaced by the
                            // cached copy from abbrevItems when one exists. The flag passed on
                            // stays true even when no cached copy was found.
                            if (feeditem.type == null || !feeditem.type.contains("meta")) {
                                boolean abbreviated = feeditem.type == null;
                                if (abbreviated) {
                                    FeedItem cachedItem = (FeedItem)abbrevItems.get(feeditem.itemId);
                                    if (cachedItem == null) {
                                        Log.logger.warning("missing item for abbrev item: %s", feeditem);
                                    }
                                    else
                                        feeditem = cachedItem;
                                }
                                
                                fetch.receivedCount++;
                                sectionListener.onAbbrevItem(feeditem, abbreviated);
                                continue;
                            }
                            
                            // resetUser finishes the task before resetting the user; the outer
                            // finally calls finish again, which the finished flag turns into a
                            // no-op.
                            if (feeditem.action != null
                                && feeditem.action.equals("resetUser")) {
                                finish();
                                service.manager.resetUserByFlap();
                                return;
                            }
                            // A complete item ends its section: elapsed is measured from
                            // startTime, in-progress is cleared, and unless silent a usage event
                            // is sent whose duration runs from the request start.
                            if (feeditem.complete) {
                                sectionListener.onItem(feeditem);
                                fetch.elapsed = System
                                    .currentTimeMillis() - startTime;
                                fetch.section.setInProgress(false);
                                if (!silent) {
                                    UsageEvent usageEvent = new UsageEvent("section");
                                    usageEvent.duration = System.currentTimeMillis() - start;
                                    
                                    usageEvent.put("action", "load");
                                    usageEvent.put("success", Boolean.valueOf(true));
                                    usageEvent.put("sectionType", "feed");
                                    usageEvent.put("sectionIdentifier", fetch.section.getSectionId());
                                    usageEvent.put("itemReceivedCount", Integer.valueOf(fetch.receivedCount));
                                    usageEvent.put("isLoadMore", Boolean.valueOf(loadingMore));
                                    if (feeditem.strategy != null) {
                                        usageEvent.put("strategy", feeditem.strategy);
                                    }
                                    usageEvent.send();
                                }
                            }
                            else {
                                // Other meta items are forwarded with whether this run was a page
                                // request.
                                sectionListener.onMeta(feeditem,
                                    pageKey != null);
                            }
                        }
                    }
                }
            }
            finally {
                // When cancelled, the reader has already been scheduled for closing and the field
                // may be null, so it is not touched.
                if (!cancelled) {
                    reader.close();
                    receivedCount = reader.totalRead;
                }
            }
            // A revision from userMetadata triggers onUserChanged; only without one does a newly
            // adopted temporary uid request a sync.
            if (revision != 0) {
                channel.onUserChanged(revision);
            }
            else if (temporaryAccount != 0) {
                channel.requestSync((SyncRequest)null);
            }
        }
        catch (ApiException apiexception) {
            // Errors that follow a cancel are expected from the closed stream and are not
            // reported.
            if (!cancelled) {
                notifyFailure(apiexception);
            }
        }
        catch (IOException ioexception) {
            if (!cancelled) {
                notifyFailure(ioexception);
            }
        }
        finally {
            finish();
        }
        return;
    }

    /**
     * Runs once. It leaves pendingTasks unless cancelled, clears in-progress on every queued
     * section, and gathers timing when logging is enabled. It then always tells the channel the
     * update has finished.
     */
    private void finish()
    {
        if (finished) {
            return;
        }
        finished = true;
        long times[] = null;
        if (!cancelled) {
            synchronized (service.pendingTasks) {
                service.pendingTasks.remove(this);
            }
        }
        
        SectionFetch sectionFetch;
        
        // The loop's update clause clears each section's in-progress flag after it is fetched by
        // next().
        for (Iterator iterator = pendingSections.iterator(); iterator.hasNext(); sectionFetch.section.setInProgress(false)) {
            sectionFetch = (SectionFetch)iterator.next();
        }
        
        // Only sections with a positive elapsed are counted. For elapsed values of 300, 100 and
        // 200, sorting gives 100, 200, 300, so the mean is 200, times[1] = 200 is the middle
        // value, and the max of 300 picks that section's title.
        if (FlapClient.log.isEnabled()) {
            times = new long[pendingSections.size()];
            long total = 0L;
            long max = 0L;
            int i = 0;
            Section section = null;
            Iterator iterator = pendingSections.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                SectionFetch fetch = (SectionFetch)iterator.next();
                int next = i;
                if (fetch.elapsed > 0L) {
                    times[i] = fetch.elapsed;
                    total += fetch.elapsed;
                    if (fetch.elapsed > max) {
                        section = fetch.section;
                        max = fetch.elapsed;
                    }
                    next = i + 1;
                }
                
                i = next;
            } while (true);
            
            Arrays.sort(times, 0, i);
            
            if (i > 0) {
                Object[] stats = {i, total / i, times[i / 2], max, section.getTitle()};
            }
        }

        channel.onUpdateFinished();
    }
    
    /**
     * The task is added to service.pendingTasks under that list's lock as soon as it is built,
     * before any section is queued.
     */
    FeedUpdateTask(FlapClient service, UserSession session, boolean signed, boolean silent) 
    {
        super (service, session);
        this.service = service;
        signedIn = signed;
        this.silent = silent;
        pendingSections = new ArrayList();
        synchronized (service.pendingTasks) {
            service.pendingTasks.add(this);
        } 
    }
    
    final FlapClient service;
}
