/*
 * Holds one feed section: its descriptor (info), saved per-section state (sectionMeta) and an item
 * list that is loaded on demand. The constructors fill the descriptor from model objects or from a
 * database row, and setService replaces a null service with "twitter". getItemsLoaded asks the
 * user store to load items, and trimItems drops them again when few observers remain. processToc
 * picks a cover item and tells observers through NEW_TOC_ITEM. markDirty schedules a debounced
 * save that runs SectionUpdateTimer, then SectionSaveTask, then saveIfDirty. fetchUpdates and
 * fetchUpdatesFrom start FeedUpdateTask page loads.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.activities.DetailTabletActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.DrawableRes;
import flipboard.app.FlipboardApplication;
import flipboard.app.StringIds;
import flipboard.io.Connectivity;
import flipboard.model.AccountData;
import flipboard.model.BaseModel;
import flipboard.model.CategoryInfo;
import flipboard.model.DrawerItem;
import flipboard.model.FeedItem;
import flipboard.model.FolderItem;
import flipboard.model.Metadata;
import flipboard.model.SearchResultItem;
import flipboard.model.SectionData;
import flipboard.model.SectionItem;
import flipboard.model.SectionLink;
import flipboard.model.SectionLinkItem;
import flipboard.json.LayoutParser;
import flipboard.settings.Googlereader;
import flipboard.util.Debouncer;
import flipboard.util.Log;
import flipboard.util.ObserverList;
import flipboard.util.Strings;
import flipboard.util.TextUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Section extends ObserverList implements DatabaseRow {
    /**
     * The id that isCoverStories and trimItems treat as the device-only cover stories section.
     */
    public static final String COVER_STORIES_ID;
    static final Log LOG = FlipboardManager.serviceLog;
    /**
     * setFlagged sets needsRefresh when this flag is cleared; trimItems keeps items loaded down to
     * 2 observers when flagged, instead of 3.
     */
    private boolean flagged;
    /**
     * Derived from the service in setService; selectTocItem uses it to refuse read items when only
     * unread ones are shown.
     */
    private boolean googleReader;
    private int id;
    /**
     * Atomic so that setInProgress notifies observers only when the value really changes.
     */
    private AtomicBoolean inProgress;
    /**
     * Null means not loaded; getItemsLoaded fills it through the store and trimItems sets it back
     * to null.
     */
    List items;
    String label;
    private boolean needsRefresh;
    /**
     * Returned by both isTocDirty and isLocked; the toc-item constructor sets it.
     */
    boolean pinned;
    private int pos;
    /**
     * A read-only section never fetches updates and is not editable.
     */
    private boolean readOnly;
    /**
     * Cached result of computeSameSource.
     */
    private boolean sameSource;
    SectionMeta sectionMeta;
    /**
     * Filled lazily by getStore.
     */
    private UserSession store;
    /**
     * Set when the toc item changes; saveIfDirty passes it to saveSection but does not reset it.
     */
    private boolean tocChanged;
    private FeedItem tocItem;
    /**
     * Created on the first markDirty and reused after that.
     */
    private Debouncer updater;
    SectionItem info;

    static {
        // isCoverStories first compares remoteId against this instance by reference.
        COVER_STORIES_ID = String.valueOf("auth/flipboard/coverstories");
    }

    /**
     * A null descriptor gives an empty SectionItem, so every later constructor can write into info
     * safely. A missing service falls back to remoteId.
     */
    public Section(SectionItem descriptor) {
        SectionItem sectionItem;
        if (descriptor == null) {
            sectionItem = new SectionItem();
        } else {
            sectionItem = descriptor;
        }
        this.info = sectionItem;
        this.inProgress = new AtomicBoolean();
        this.sectionMeta = new SectionMeta();
        if (this.info.service == null) {
            this.info.service = this.info.remoteId;
        }
        this.googleReader = this.info.service != null && this.info.service.equals("googlereader");
    }

    /**
     * setService runs last, so a null service becomes "twitter" and googleReader is recomputed.
     */
    public Section(String localId, String title, String service, String imageUrl, boolean isPrivate) {
        this((SectionItem) null);
        this.info.remoteId = localId;
        this.info.title = title;
        this.info.defaultTitle = title;
        this.info.image = imageUrl;
        this.info.isPrivate = isPrivate;
        setService(service);
    }

    public Section(SectionLink data) {
        this((SectionItem) null);
        this.info.remoteId = stringOrNull(data.remoteId);
        this.info.unreadRemoteId = stringOrNull(data.unreadRemoteId);
        this.info.feedType = data.feedType;
        this.info.description = stringOrNull(data.description);
        this.info.defaultTitle = stringOrNull(data.defaultTitle);
        SectionItem sectionItem = this.info;
        // An absent title falls back to the default title just read.
        String str = data.title != null ? data.title : this.info.defaultTitle;
        sectionItem.title = str;
        this.info.options = data.options;
        this.info.subtitle = stringOrNull(data.subtitle);
        this.info.image = stringOrNull(data.image);
        this.info.isPrivate = data.isPrivate;
        this.info.dynamicSource = data.dynamicSource;
        this.info.restricted = data.restricted;
        setService(stringOrNull(data.service));
    }

    public Section(Metadata meta) {
        this((SectionItem) null);
        this.info.remoteId = stringOrNull(meta.remoteId);
        this.info.title = stringOrNull(meta.title);
        this.info.defaultTitle = stringOrNull(meta.title);
        this.info.image = stringOrNull(meta.image);
        this.info.isPrivate = meta.isPrivate;
        setService(stringOrNull(meta.service));
    }

    /**
     * Sets the fields directly instead of calling setService, so googleReader stays false.
     */
    public Section(CategoryInfo categoryInfo, String metaTitle) {
        this((SectionItem) null);
        this.info.remoteId = categoryInfo.remoteId;
        this.info.title = metaTitle;
        this.info.defaultTitle = metaTitle;
        this.info.service = "twitter";
        this.info.image = categoryInfo.image;
        this.info.description = categoryInfo.description;
        this.info.ownerId = categoryInfo.ownerId;
        this.info.isPrivate = false;
    }

    public Section(AccountData accountData) {
        this((SectionItem) null);
        this.info.remoteId = accountData.service;
        this.info.service = accountData.service;
        SectionItem sectionItem = this.info;
        // The title comes from the configured service's display name.
        String name = FlipboardManager.instance.getConfigService(String.valueOf(accountData.service)).getName();
        this.info.defaultTitle = name;
        sectionItem.title = name;
        this.info.image = stringOrNull(accountData.image);
        this.info.isPrivate = true;
        setService(accountData.service);
    }

    private Section(SectionLinkItem f) {
        this((SectionLink) f);
        if (this.info.service == null) {
            this.info.service = "twitter";
        }
        this.info.ownerId = stringOrNull(f.ownerId);
    }

    /**
     * Uses the toc item's children as a fixed item list; pinned and readOnly block fetching and
     * editing.
     */
    public Section(FeedItem tocItem, FeedItem product) {
        this(tocItem.id, stringOrNull(tocItem.title), stringOrNull(tocItem.service), stringOrNull(product.image), false);
        this.items = new ArrayList(tocItem.childItems);
        this.pinned = true;
        this.readOnly = true;
    }

    public Section(SectionData data) {
        this((SectionItem) null);
        this.info.remoteId = stringOrNull(data.remoteId);
        this.info.title = stringOrNull(data.title);
        this.info.defaultTitle = this.info.title;
        this.info.image = stringOrNull(data.image);
        setService(stringOrNull(data.service));
    }

    public Section(FolderItem folder) {
        this((SectionItem) null);
        this.info.remoteId = stringOrNull(folder.remoteId);
        this.info.title = stringOrNull(folder.title);
        this.info.defaultTitle = this.info.title;
        setService(stringOrNull(folder.service));
    }

    public Section(SearchResultItem result) {
        this((SectionItem) null);
        this.info.remoteId = stringOrNull(result.remoteId);
        this.info.title = stringOrNull(result.sectionTitle);
        this.info.defaultTitle = this.info.title;
        setService(stringOrNull(result.service));
    }

    /**
     * Restores a saved row. A descriptor blob is parsed whole; without one, the legacy columns are
     * read one by one. An IOException stops the restore and is only logged, so the section keeps
     * whatever fields were set up to that point.
     */
    public Section(DatabaseTask dt) {
        this((SectionItem) null);
        try {
            this.id = dt.getInt("id");
            byte[] descriptorData = dt.getBlob("descriptor");
            boolean hasDescriptor = false;
            if (descriptorData != null) {
                hasDescriptor = true;
            }
            if (hasDescriptor) {
                this.info = new LayoutParser(descriptorData).readSectionItem();
                if (this.info.title == null) {
                    this.info.title = this.info.defaultTitle;
                }
                setService(this.info.service);
            } else {
                this.info.remoteId = dt.getString("sectionId");
                this.info.title = dt.getString("title");
                this.info.defaultTitle = this.info.title;
                this.info.image = dt.getString("image");
                this.info.isPrivate = dt.getBoolean("private");
                this.info.unreadRemoteId = dt.getString("unreadRemoteId");
                setService(dt.getString("service"));
            }
            byte[] tocData = dt.getBlob("tocItem");
            if (tocData != null) {
                try {
                    this.tocItem = new LayoutParser(tocData).readFeedItem();
                } catch (IOException e) {
                    // A toc item that cannot be parsed is dropped rather than failing the whole
                    // restore.
                    Log.main.warning("Lost tocItem in section %s", this.info.defaultTitle);
                }
            }
            // Same fallback as the base constructor, needed because the parsed descriptor replaced
            // info.
            if (this.info.remoteId == null) {
                this.info.remoteId = this.info.service;
            }
            this.pos = dt.getInt("pos");
            byte[] metaData = dt.getBlob("metaData");
            if (hasDescriptor) {
                if (metaData != null) {
                    this.sectionMeta = new LayoutParser(metaData).readSectionMeta();
                }
            } else {
                // rows without a descriptor keep their meta data in the legacy format
                MetaDataReader metaReader = new MetaDataReader(this);
                metaReader.read(metaData);
                if (metaReader.getBoolean("isPlaceHolder")) {
                    sectionMeta.isPlaceHolder = true;
                    this.sectionMeta.dirty = true;
                }
            }
            // Legacy rows are marked dirty so that the next saveIfDirty stores them again.
            if (!hasDescriptor) {
                this.sectionMeta.dirty = true;
            }
        } catch (IOException ex) {
            Log log = Log.main;
            Object[] objArr = new Object[1];
            objArr[0] = ex;
            log.warning("Failed to restore section from database: %s", objArr);
        }
    }

    /**
     * Loads items first; returns null when the list is empty.
     */
    public final FeedItem getFirstItem() {
        getItemsLoaded();
        return this.items.size() <= 0 ? null : (FeedItem) this.items.get(0);
    }

    public final SectionItem getInfo() {
        return this.info;
    }

    public final SectionMeta getMeta() {
        return this.sectionMeta;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getPos() {
        return this.pos;
    }

    public final void setPos(int pos) {
        this.pos = pos;
    }

    public final String getService() {
        return this.info.service;
    }

    /**
     * googleReader tests the argument, not the stored value, so a null argument gives false even
     * though the service becomes "twitter".
     */
    private void setService(String service) {
        this.info.service = service != null ? service : "twitter";
        this.googleReader = service != null && service.equals("googlereader");
    }

    public final String getTitle() {
        // Title first, then default title, otherwise null.
        return this.info.title != null ? this.info.title : this.info.defaultTitle != null ? this.info.defaultTitle : null;
    }

    public final String getImage() {
        return this.info.image;
    }

    public final boolean isPrivate() {
        return this.info.isPrivate;
    }

    public final String getMetaText() {
        return this.sectionMeta.metaText;
    }

    public final String getSectionId() {
        // The unread id is used only when the switch in the meta is on; setUseRemoteId turns it on
        // only while unreadRemoteId is non-null.
        return this.sectionMeta.useUnreadRemoteId ? this.info.unreadRemoteId : this.info.remoteId;
    }

    public final String getLocalId() {
        return this.info.remoteId;
    }

    public final String getUnreadRemoteId() {
        return this.info.unreadRemoteId;
    }

    public final FeedItem getTocItem() {
        return this.tocItem;
    }

    public final void clearTocItem() {
        this.tocItem = null;
    }

    public final boolean isInProgress() {
        return this.inProgress.get();
    }

    public final boolean isPlaceHolder() {
        return this.sectionMeta.isPlaceHolder;
    }

    public final String getMetaTitle() {
        return this.sectionMeta.metaTitle;
    }

    public final boolean isNeedsRefresh() {
        return this.needsRefresh;
    }

    public final void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * Marks the section dirty only when the value actually changes.
     */
    public final void setPlaceHolder(boolean placeHolder) {
        if (this.sectionMeta.isPlaceHolder != placeHolder) {
            this.sectionMeta.isPlaceHolder = placeHolder;
            markDirty();
        }
    }

    public final void setFlagged(boolean flagged) {
        if (this.flagged != flagged) {
            if (!flagged) {
                this.needsRefresh = true;
            }
            this.flagged = flagged;
        }
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final List<FeedItem> getItems() {
        return this.items;
    }

    /**
     * Walks from sourceItem toward the next (going_down) or previous item. It returns the first
     * item whose type equals conditionType, or whose first related item has that type; a null
     * conditionType accepts any item. If the source id is absent, i ends at items.size(), the loop
     * never runs and null is returned. Example: types [x, y, x], source at 0, going down,
     * condition "x": p moves to 1 (y, skipped), then to 2, which is returned.
     */
    public final FeedItem findNeighbor(FeedItem sourceItem, String conditionType, boolean going_down, boolean wrap) {
        FeedItem neighbor = null;
        if (sourceItem == null || this.items == null) {
            return null;
        }
        Log log = DetailTabletActivity.detailTabletLog;
        Object[] objArr = new Object[2];
        objArr[0] = Integer.valueOf(this.items.size());
        objArr[1] = sourceItem.id;
        int i = 0;
        while (i < this.items.size()) {
            if (((FeedItem) this.items.get(i)).id.equals(sourceItem.id)) {
                break;
            }
            i++;
        }
        log = DetailTabletActivity.detailTabletLog;
        objArr = new Object[1];
        objArr[0] = Integer.valueOf(i);
        if (i < 0) {
            return null;
        }
        int p = i;
        boolean isLast = false;
        boolean done = false;
        while (p >= 0 && p < this.items.size() && !done) {
            // With wrap, stepping past either end jumps once to the other end; isLast records that
            // this jump has happened.
            if (!isLast && going_down && wrap && p + 1 == this.items.size()) {
                p = 0;
                isLast = true;
            } else if (!isLast && !going_down && wrap && p == 0) {
                p = this.items.size() - 1;
                isLast = true;
            } else {
                // After wrapping, coming back to the source ends the search: the source is
                // returned if it matches, otherwise null.
                if (isLast && p == i) {
                    // wrapped around back to the source item
                    if (conditionType != null && !((FeedItem) this.items.get(p)).type.equals(conditionType)) {
                        if (((FeedItem) this.items.get(p)).relatedItems != null
                                && ((FeedItem) this.items.get(p)).relatedItems.size() > 0
                                && ((FeedItem) this.items.get(p)).relatedItems.get(0).type.equals(conditionType)) {
                            return (FeedItem) this.items.get(p);
                        }
                        return neighbor;
                    }
                    return (FeedItem) this.items.get(p);
                }
                // Without wrap, stepping off either end leaves p out of range, the loop breaks and
                // null is returned.
                p = going_down ? p + 1 : p - 1;
            }
            if (p < 0 || p >= this.items.size()) {
                break;
            }
            objArr = new Object[3];
            objArr[0] = going_down ? "next" : "previous";
            objArr[1] = Integer.valueOf(p);
            objArr[2] = this.items.get(p);
            if (conditionType != null && !((FeedItem) this.items.get(p)).type.equals(conditionType)) {
                if (((FeedItem) this.items.get(p)).relatedItems == null
                        || ((FeedItem) this.items.get(p)).relatedItems.size() <= 0
                        || !((FeedItem) this.items.get(p)).relatedItems.get(0).type.equals(conditionType)) {
                    continue;
                }
            }
            neighbor = (FeedItem) this.items.get(p);
            done = true;
        }
        return neighbor;
    }

    public final boolean isTocDirty() {
        return this.pinned;
    }

    public final boolean isGoogleReader() {
        return this.googleReader;
    }

    public final boolean hasItems() {
        return this.items != null && this.items.size() > 0;
    }

    public final boolean isHidden() {
        return this.info.hidden;
    }

    public final void markHidden() {
        this.info.hidden = true;
    }

    final long getLastUpdated() {
        return this.info.lastUpdated;
    }

    final void touchLastUpdated() {
        this.info.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Copied into a CopyOnWriteArrayList so that iterating the list while it changes does not
     * throw ConcurrentModificationException; also recomputes sameSource.
     */
    public final void setItems(List items) {
        this.items = new CopyOnWriteArrayList(items);
        computeSameSource();
    }

    public final List getItemsLoaded() {
        if (this.items == null) {
            getStore().loadSectionItems(this);
        }
        return this.items;
    }

    /**
     * Frees the item list once too few observers are left, saving dirty state first. Cover stories
     * are never trimmed. Example: a stored, unflagged section with 2 observers has 2 < 3, so its
     * items are dropped; a section without an id is trimmed only at 0 observers.
     */
    public final void trimItems() {
        if (!this.info.remoteId.endsWith("/coverstories")) {
            // sections stored in the database stay loaded with fewer observers
            int minObservers = hasId() ? this.flagged ? 2 : 3 : 1;
            if (this.items != null && getObserverCount() < minObservers) {
                Log log = Log.main;
                Object[] objArr = new Object[3];
                objArr[0] = this.info.remoteId;
                objArr[1] = Integer.valueOf(this.items.size());
                objArr[2] = TextUtil.formatSize(estimateSize());
                saveIfDirty();
                this.items = null;
            }
        }
    }

    /**
     * Looks up an id after loading items. For an item with children, only the children are
     * compared and the parent's own id is not; items without children are compared directly.
     */
    public final FeedItem findItem(String itemReference) {
        getItemsLoaded();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            FeedItem i = (FeedItem) it.next();
            if (i.childItems != null && !i.childItems.isEmpty()) {
                Iterator child_it = i.childItems.iterator();
                while (child_it.hasNext()) {
                    i = (FeedItem) child_it.next();
                    if (i.id.equals(itemReference)) {
                        return i;
                    }
                }
                continue;
            } else if (i.id.equals(itemReference)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns the top-level item whose child has the id; items without children never match.
     */
    public final FeedItem findItemContaining(String itemReference) {
        getItemsLoaded();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            FeedItem i = (FeedItem) it.next();
            if (i.childItems != null && !i.childItems.isEmpty()) {
                Iterator child_it = i.childItems.iterator();
                while (child_it.hasNext()) {
                    if (((FeedItem) child_it.next()).id.equals(itemReference)) {
                        return i;
                    }
                }
                continue;
            }
        }
        return null;
    }

    /**
     * Acts only when an unread id exists and the value changes. It marks the meta dirty, clears
     * the items and the toc item, then starts a blocking fetch from the id now chosen.
     */
    public final void setUseRemoteId(boolean useRemote) {
        if (this.info.unreadRemoteId != null && useRemote != this.sectionMeta.useUnreadRemoteId) {
            this.sectionMeta.useUnreadRemoteId = useRemote;
            markDirty();
            reload();
            fetchUpdates(true, false, null);
        }
    }

    /**
     * Clears the list in place; processToc on the empty list then finds no candidate and clears
     * the toc item. If items were not loaded, processToc posts a SectionRefreshTask instead.
     */
    public final void reload() {
        if (this.items != null) {
            this.items.clear();
        }
        processToc((Runnable) null);
        getStore().saveSection(this, true);
    }

    @Override
    public final int getRowId() {
        return this.id;
    }

    @Override
    public final String getTableName() {
        return "sections";
    }

    /**
     * Caches the current user the first time it is asked for.
     */
    final UserSession getStore() {
        if (this.store == null) {
            this.store = FlipboardManager.instance.getUser();
        }
        return this.store;
    }

    public final boolean isReadOnly() {
        return this.readOnly;
    }

    public final boolean hasId() {
        return this.id != 0;
    }

    public final String getDisplayTitle(Context context) {
        return isCoverStories() ? context.getString(StringIds.coverStoriesTitle) : getTitle();
    }

    /**
     * The reference comparison is a fast path. Otherwise the section id is compared by value, and
     * on a match remoteId is replaced with the constant instance so later calls take the fast
     * path. This can change remoteId when the unread id is the one in use.
     */
    public final boolean isCoverStories() {
        if (COVER_STORIES_ID == this.info.remoteId) {
            return true;
        }
        if (!COVER_STORIES_ID.equals(getSectionId())) {
            return false;
        }
        this.info.remoteId = COVER_STORIES_ID;
        return true;
    }

    public final SectionItem getSectionItem() {
        return this.info;
    }

    public final boolean matchesId(String matchId) {
        // matchId must not be null.
        return matchId.equals(this.info.remoteId) || matchId.equals(this.info.unreadRemoteId);
    }

    public final String getSectionIdAlias() {
        return getSectionId();
    }

    public final boolean isSameService() {
        return this.info.service.equals(getSectionId());
    }

    public final boolean isNewsSite() {
        // A dynamic source always counts; otherwise only the "nytimes" and "ft" section ids do.
        boolean is_dynamic_source = this.info != null && this.info.dynamicSource;
        return !is_dynamic_source ? "nytimes".equals(getSectionId()) || "ft".equals(getSectionId()) : is_dynamic_source;
    }

    /**
     * Returns 0 when there is no info or no logo exists for the service.
     */
    public final int getNameRes(boolean invertColors) {
        if (this.info == null) {
            return 0;
        }
        if (this.info.service != null && this.info.service.equals("nytimes")) {
            return invertColors ? DrawableRes.nytimesLogoInverted : DrawableRes.nytimesLogo;
        } else if (this.info.service == null || !this.info.service.equals("ft")) {
            return 0;
        } else {
            return invertColors ? DrawableRes.ftLogoInverted : DrawableRes.ftLogo;
        }
    }

    public final boolean isLocked() {
        return this.pinned;
    }

    /**
     * getAndSet returns the old value; an unchanged value returns false without notifying. When
     * updating ends, trimItems may drop the items if no one is watching.
     */
    public final boolean setInProgress(boolean updating) {
        if (this.inProgress.getAndSet(updating) == updating) {
            return false;
        }
        notifyObservers(SectionEvent.IN_PROGRESS, Boolean.valueOf(updating));
        if (!updating) {
            trimItems();
        }
        return true;
    }

    public final Intent getIntent(Context context) {
        return createIntent(context, (String) null);
    }

    public final Intent createIntent(Context context, String gdFromSourceName) {
        Intent intent;
        // The login screen is shown when the manager knows a service with this remoteId but the
        // user has no account for it.
        boolean login = FlipboardManager.instance.hasService(this.info.remoteId) && getStore().findAccount(this.info.remoteId) == null;
        String remoteId = getSectionId();
        if (login) {
            intent = new Intent(context, ServiceLoginActivity.class).putExtra("service", this.info.remoteId);
            if (gdFromSourceName != null) {
                intent.putExtra("content_discovery_from_source", gdFromSourceName);
            }
        } else {
            Class<?> cls;
            if (FlipboardApplication.instance.isTablet()) {
                cls = SectionTabletActivity.class;
            } else {
                cls = SectionActivity.class;
            }
            intent = new Intent(context, cls);
            intent.putExtra("sid", remoteId);
            if (gdFromSourceName != null) {
                intent.putExtra("content_discovery_from_source", gdFromSourceName);
            }
        }
        return intent;
    }

    public final SectionListener createObserver() {
        return new SectionObserver(this);
    }

    public final void refresh(boolean blocking) {
        fetchUpdates(blocking, false, null);
    }

    /**
     * Skipped while updates are suspended, on restricted connectivity unless the fetch is
     * blocking, and for read-only sections. Loads the first page, since no page key is passed.
     */
    public final void fetchUpdates(boolean block, boolean scrollFirst, Bundle extras) {
        if (!FlipboardManager.instance.isUpdatesSuspended()) {
            if ((block || !Connectivity.instance.isRestricted()) && !this.readOnly) {
                FeedUpdateTask task = FlipboardManager.instance.getSelf().createFeedUpdateTask(getStore(), block, scrollFirst);
                task.loadSectionPage(this, null, extras);
                task.start();
            }
        }
    }

    public final void refreshNow(boolean block) {
        fetchUpdatesFrom(block, null, null);
    }

    /**
     * Same guards as fetchUpdates, but continues after fromRemoteId or, if that is null, after the
     * last loaded item's page key. The task starts only if loadSectionPage accepts the page.
     */
    public final void fetchUpdatesFrom(boolean block, String fromRemoteId, Bundle extras) {
        if (!FlipboardManager.instance.isUpdatesSuspended()) {
            if ((block || !Connectivity.instance.isRestricted()) && !this.readOnly) {
                FeedUpdateTask task = FlipboardManager.instance.getSelf().createFeedUpdateTask(getStore());
                String lastId = fromRemoteId;
                if (lastId == null && this.items != null && this.items.size() > 0) {
                    lastId = ((FeedItem) this.items.get(this.items.size() - 1)).getPageKey();
                }
                if (task.loadSectionPage(this, lastId, extras)) {
                    task.start();
                }
            }
        }
    }

    public final void refreshTocItem() {
        processToc((Runnable) null);
    }

    /**
     * Items must be loaded; if they are not, a SectionRefreshTask is posted to the UI thread, and
     * it loads them and calls back. Example: items [T (thumbnail only), M (main image), old toc
     * item]. The first pass rejects T and selects M; without it, the second pass would pick T. If
     * no item qualifies, the toc item is cleared and observers get a null NEW_TOC_ITEM.
     */
    public final void processToc(Runnable completion) {
        List items = this.items;
        if (items == null) {
            FlipboardManager.instance.postToUi(new SectionRefreshTask(this, completion));
            return;
        }
        String oldId = null;
        if (this.tocItem != null) {
            oldId = this.tocItem.id;
        }
        // first pass: only items before the current toc item, main image required
        for (FeedItem item : (List<FeedItem>) items) {
            if (item.id.equals(oldId)) {
                break;
            } else if (selectTocItem(item, true, completion)) {
                return;
            }
        }
        // Second pass: any item in the list with a thumbnail or a main image.
        for (FeedItem item2 : (List<FeedItem>) items) {
            if (selectTocItem(item2, false, completion)) {
                return;
            }
        }
        if (this.tocItem != null) {
            this.tocItem = null;
            this.tocChanged = true;
            if (completion != null) {
                completion.run();
            }
            notifyObservers((Object) SectionEvent.NEW_TOC_ITEM, (Object) null);
        }
    }

    /**
     * Refuses hidden items, and read items that can be marked read in Google Reader sections
     * showing only unread items that have an unread id. It needs a main image, or a thumbnail when
     * skipNews is false. It returns true even when the same item is picked again, which ends the
     * scan; the completion, the notification and tocChanged happen only for a new id.
     */
    private boolean selectTocItem(FeedItem item, boolean skipNews, Runnable completion) {
        if (!shouldSkip(item) && (!this.googleReader || !Googlereader.show_only_unread || !item.canMarkRead || !item.isRead || this.info.unreadRemoteId == null) && item != null
                && (item.getThumbnail() != null && !skipNews || item.getMainImage() != null)) {
            FeedItem oldTocItem = this.tocItem;
            this.tocItem = item;
            if (oldTocItem == null || !oldTocItem.id.equals(item.id)) {
                if (completion != null) {
                    completion.run();
                }
                Log log = LOG;
                Object[] objArr = new Object[3];
                objArr[0] = this.info.remoteId;
                objArr[1] = oldTocItem == null ? null : oldTocItem.id;
                objArr[2] = item.id;
                notifyObservers((Object) SectionEvent.NEW_TOC_ITEM, this.tocItem);
                this.tocChanged = true;
            }
            return true;
        }
        return false;
    }

    public final boolean isSameSection(Section section) {
        return TextUtil.isEqual(this.info.remoteId, section.info.remoteId);
    }

    /**
     * Combines the store's hide rule for this section id with dropping "image" items that have
     * neither an inline nor a full image.
     */
    public final boolean shouldSkip(FeedItem item) {
        boolean skip = getStore().shouldHideItem(item, String.valueOf(getSectionId()));
        // image items without any image are skipped as well
        if (skip || item.type == null || !item.type.equals("image") || item.inlineImage != null || item.fullImage != null) {
            return skip;
        }
        return true;
    }

    public final void setDirtyToc(boolean tocChanged) {
        this.tocChanged = tocChanged;
    }

    public final boolean isTocDirtyNow() {
        return this.tocChanged || this.sectionMeta.dirty;
    }

    /**
     * Saves when either the toc item or the meta changed; only the meta's dirty flag is cleared
     * here.
     */
    public final void saveIfDirty() {
        if (this.tocChanged || this.sectionMeta.dirty) {
            Log log = LOG;
            Object[] objArr = new Object[1];
            objArr[0] = this;
            getStore().saveSection(this, this.tocChanged);
            this.sectionMeta.dirty = false;
        }
    }

    /**
     * True when the list is empty or every root item shares the first root's sourceId. Example:
     * sources [a, a, b] gives false at the third item.
     */
    final void computeSameSource() {
        this.sameSource = true;
        if (this.items != null && this.items.size() > 0) {
            String firstSourceId = null;
            for (FeedItem item : (List<FeedItem>) this.items) {
                FeedItem root = item.getRootItem();
                if (firstSourceId == null) {
                    firstSourceId = root.sourceId;
                } else if (root.sourceId == null || !firstSourceId.equals(root.sourceId)) {
                    this.sameSource = false;
                    return;
                }
            }
        }
    }

    public final boolean isSameSource() {
        // Loads items first so the result concerns a loaded list.
        getItemsLoaded();
        return this.sameSource;
    }

    /**
     * Each call schedules the same timer again; when it fires it posts a SectionSaveTask that
     * calls saveIfDirty.
     */
    public final void markDirty() {
        this.sectionMeta.dirty = true;
        if (this.updater == null) {
            this.updater = new SectionUpdateTimer(this);
        }
        this.updater.schedule();
    }

    @Override
    public final String toString() {
        // The size estimate walks every loaded item, so this is not cheap.
        return Strings.format("Section[id=%d, pos=%d: service=%s, sectionId=%s, remoteId=%s, unreadRemoteId=%s, title=%s, nitems=%d, meta=%s, observers=%s, size=%s]", Integer.valueOf(this.id), Integer.valueOf(this.pos), this.info.service, getSectionId(), this.info.remoteId, this.info.unreadRemoteId, getTitle(), Integer.valueOf(this.items != null ? this.items.size() : 0), this.sectionMeta, Integer.valueOf(getObserverCount()), TextUtil.formatSize(estimateSize()));
    }

    private static String stringOrNull(Object object) {
        return object != null ? object.toString() : null;
    }

    public final boolean isNytimes() {
        return "nytimes".equals(this.info.service);
    }

    /**
     * Item types 4, 8 (only when the folder type is "feed") and 7 give a section; any other type
     * gives null.
     */
    public static Section create(DrawerItem item) {
        Section section = null;
        if (item == null) {
            return null;
        }
        if (item.getItemType() == 4) {
            section = new Section((SectionLinkItem) item);
        } else if (item.getItemType() == 8 && "feed".equals(((FolderItem) item).type)) {
            section = new Section((FolderItem) item);
        } else if (item.getItemType() == 7) {
            section = new Section((SearchResultItem) item);
        }
        return section;
    }

    /**
     * Follows the same type rules as create, returning the id that section would have.
     */
    public static String idOf(DrawerItem item) {
        if (item == null) {
            return null;
        }
        if (item.getItemType() == 4) {
            return String.valueOf(((SectionLinkItem) item).remoteId);
        }
        if (item.getItemType() == 8) {
            if (((FolderItem) item).type == null || !((FolderItem) item).type.equals("feed")) {
                return null;
            }
            return ((FolderItem) item).remoteId.toString();
        } else if (item.getItemType() == 7) {
            return ((SearchResultItem) item).remoteId.toString();
        } else {
            return null;
        }
    }

    /**
     * Rough byte count of the loaded items; the shared seen set counts an object reached twice
     * only once.
     */
    private long estimateSize() {
        long size = 0;
        if (this.items != null) {
            Set<Object> seen = new HashSet();
            for (FeedItem item : (List<FeedItem>) this.items) {
                size += sizeOf(item, seen);
            }
        }
        return size;
    }

    /**
     * Strings cost 2 bytes per char plus 16, lists cost 128 plus their elements, and models cost
     * 32 plus 8 per instance field plus each public field's value. Example: a model with public
     * String fields "ab" and null gives 32 + 8 + 20 + 8 = 68. Fields that cannot be read add
     * nothing.
     */
    private long sizeOf(Object o, Set set) {
        long size = 0;
        if (o != null && !set.contains(o)) {
            set.add(o);
            if (o instanceof String) {
                size = ((String) o).length() * 2 + 16;
            } else {
                if (o instanceof List) {
                    size = 128;
                    for (Object child : (List) o) {
                        size += sizeOf(child, set);
                    }
                }
                if (o instanceof BaseModel) {
                    Field[] fields = o.getClass().getFields();
                    int n = fields.length;
                    size += 32;
                    for (int i = 0; i < n; i++) {
                        Field f = fields[i];
                        // 8 = static, 1 = public
                        if ((f.getModifiers() & 8) == 0) {
                            size += 8;
                            if ((f.getModifiers() & 1) != 0) {
                                try {
                                    size += sizeOf(f.get(o), set);
                                } catch (IllegalAccessException e) {
                                }
                            }
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Set from outside; flushReadState does not clear it.
     */
    private boolean markReadPending;

    /**
     * Sections of a table of contents item's children cannot be added; neither can cover
     * stories.
     */
    public final boolean isEditable() {
        return !this.readOnly && !isCoverStories();
    }

    public final void setMarkReadPending(boolean pending) {
        this.markReadPending = pending;
    }

    /**
     * Sends the items queued as read to the server.
     */
    public final void flushReadState() {
        // Queues a save only while read marks are pending.
        if (this.markReadPending) {
            FlipboardManager.instance.queueSaveItem(this, null);
        }
    }

    /**
     * The section's entry in the user state uploaded to the server.
     */
    public final SectionData getStateEntry() {
        SectionData data = new SectionData();
        data.remoteId = this.info.remoteId;
        // Uses getTitle, so a missing title falls back to the default title.
        data.title = getTitle();
        data.service = this.info.service;
        data.image = this.info.image;
        return data;
    }

    /**
     * Cover stories exist only on the device, never in the server's section list.
     */
    public final boolean isLocal() {
        return isCoverStories();
    }

    /**
     * Mute rules changed: the toc item is chosen again among the items still shown.
     */
    public final void refreshState() {
        // Does nothing when items are not loaded, unlike finishUpdate, which may post a load.
        if (this.items != null) {
            processToc((Runnable) null);
        }
    }

    public final boolean isLoaded() {
        return this.items != null;
    }

    public final boolean hasTitleImage() {
        return this.info.image != null;
    }

    /**
     * An update from outside ended: the toc item is chosen among the new items.
     */
    public final void finishUpdate() {
        // With items not loaded, this posts a SectionRefreshTask to load them first.
        processToc((Runnable) null);
    }
}
