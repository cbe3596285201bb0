/*
 * Model of one feed item as the server sends it, plus client-side caches and social state. Text
 * getters pick a value through fixed fallback chains over many fields, some chosen by screen
 * width. Social state lives in socialInfo and liked and changes through tasks posted to the main
 * thread (LikeToggleTask, CommentMergeTask, StateUpdateTask, ShareTask), each of which ends by
 * calling notifyListeners; share also sends the like to the service with an ItemCallback that
 * reverts it on failure. The social methods assert they are called on the item getRootItem
 * returns.
 */
package flipboard.model;

import android.graphics.PointF;
import android.graphics.RectF;

import flipboard.app.FlipboardApplication;
import flipboard.json.ApiResponse;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceCallback;
import flipboard.service.UserSession;
import flipboard.util.AndroidUtil;
import flipboard.util.DateFormatter;
import flipboard.util.Log;
import flipboard.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cloneable lets copy() use Object.clone, which copies fields shallowly, so lists, child items,
 * socialInfo and listeners are shared with the copy.
 */
public class FeedItem extends BaseModel implements Cloneable {
    public String title;
    public String authorName;
    public String subtitle;
    public String description;
    public String localizedText;
    public String altText;
    public String byline;
    public String headlineText;
    public String shortTitle;
    public String linkTitle;
    public int priority;
    public int rank;
    public int width;
    public int height;
    public String imageHints;
    public String socialKey;
    public String thumbnailUrl;
    public String imageAlt;
    public String videoUrl;
    public String posterUrl;
    public long createdAt;
    public long updatedAt;
    public boolean isAd;
    public String caption;
    public String type;
    public List<FeedItem> albumItems;
    public Attachment attachment;
    public List<Metadata> attributes;
    public FeedItem parentItem;
    public List<FeedItem> relatedItems;
    public boolean hasBody;
    public String sourceLabel;
    public int depth;
    public List<FeedItem> replies;
    public boolean isPromoted;
    public String embedUrl;
    public GeoLocation location;
    public String sectionName;
    public ApiResponse credit;
    public String tagLine;
    public String regionCode;
    public int displayCount;
    public int displayIndex;
    public String expiresAt;
    public String contentHash;
    public String sourceId;
    public String mimeType;
    public boolean isHidden;
    public String linkHash;
    public String audioUrl;
    public boolean liked;
    public int ignoredCount;
    public String sourceUrlRaw;
    public boolean isFlagged;
    public boolean sponsored;
    public String genre;
    public String authorNameShort;
    public String authorFullName;
    public String iconUrl;
    public String feedName;
    public String feedUrl;
    public String sourceUrlAlt;
    public String group;
    public String sourceDomainOverride;
    public int sortOrder;
    public boolean isRead;
    public boolean isUnread;
    public boolean hasShared;
    public List images;
    public List<FeedItem> children;
    public List tags;
    public String id;
    /**
     * Filled by getCachedLinkHash from the resolvedUrl field.
     */
    public transient String cachedLinkHash;
    public transient String cachedTitle;
    public transient String cachedDescription;
    public transient String cachedImageUrl;
    public transient RectF cropBounds;
    public transient RectF imageBounds;
    /**
     * Set by CommentMergeTask to the time given to setSocialInfo; stays 0 until the first merge.
     */
    public transient long timestamp;
    /**
     * Null until ensureSocialInfo creates it on the main thread or a task installs fresh counts;
     * the tasks read and write it only on the main thread.
     */
    public transient ActivityCounts socialInfo;
    public boolean isFresh;
    /**
     * Holds the ItemCallback of the newest share call; ItemCallback.onError checks identity
     * against it before reverting the like.
     */
    protected transient ServiceCallback pendingCallback;
    /**
     * Created lazily by addListener; volatile so the double-checked creation is seen fully built
     * by other threads, and a synchronized list so adds and removes from different threads don't
     * interleave.
     */
    protected transient volatile List listeners;
    public boolean isExpanded;
    public ItemExtra extra;
    public String summaryText;
    public String excerpt;
    public ItemInfo info;
    public String summaryHtml;
    public boolean isLocal;
    public boolean isDirty;
    public boolean isSaved;
    public boolean isSynced;
    public String bodyHtml;
    public String feedTitle;
    public String cropUrl;
    public String creditLine;
    public String creditUrl;
    public String kicker;
    public String sourceLogoUrl;
    public String authorUrl;
    public String summary;
    public String headline;
    public String descriptionText;
    public float aspectHint;
    public long publishedTime;
    public String subtitleText;
    public String rawTitle;
    public String originalUrl;
    public String feedId;
    public String markup;
    public Signal signal;
    public String descriptionRenderTarget;
    public boolean showIcon;
    public long dateCreated;
    public String rawBody;
    public String bodyText;
    public int shareCount;
    public int commentCount;
    public int likeCount;
    public long expirationTime;
    public String resolvedUrl;
    public String linkUrl;
    public String audioHint;
    public String sectionKey;
    public String feedTag;
    public String status;
    public String fullUrl;
    public String shareUrl;
    /**
     * Cache for getSourceHash, filled from fullUrl on first use.
     */
    public String cachedSourceHash;
    public String embedCode;
    public String imageUrl;

    // Item fields as the server sends them (feed lines and stored items).
    public String authorDisplayName;
    public String authorUsername;
    public String authorImageUrl;
    public String authorId;
    public String author;
    public String username;
    public String sourceURL;
    public String sourceName;
    public String sourceDomain;
    public String sourceKey;
    public String text;
    public String link;
    public String body;
    public String audioText;
    public String captionText;
    public String largeImageUrl;
    public String smallImageUrl;
    public String logoUrl;
    public String url;
    public String baseUrl;
    public String mediaUrl;
    public String flipmagUrl;
    public String rssContent;
    public String rssUrl;
    public String oid;
    public String itemId;
    public String sectionId;
    public String customClass;
    public List<FeedItem> mediaItems;
    public ApiResponse commerce;
    public Aml aml;
    public String service;
    public String serviceId;
    public String serviceUserId;
    public String accountId;
    public String partnerService;
    public String name;
    public String provider;
    public String reference;
    public String portraitImage;
    public String landscapeImage;
    public String clickUrl;
    public String topLabelText;
    public String action;
    public String strategy;
    /**
     * Returned by getPageKey.
     */
    public String pageKey;
    public String searchId;
    public String authorImage;
    public boolean read;
    public boolean unread;
    public boolean canMarkRead;
    public boolean trackUnread;
    public boolean requiresMark;
    public boolean marked;
    public boolean hidden;
    public boolean featured;
    public boolean openOnLaunch;
    public boolean shareable;
    public boolean canShare;
    public boolean canSave;
    public boolean commentable;
    public boolean replyable;
    public boolean flaggable;
    public boolean flagged;
    public boolean flipped;
    public boolean ownedByUser;
    public boolean removable;
    public boolean playable;
    public boolean hasContent;
    public boolean contentLoaded;
    public boolean showTopLabel;
    public boolean complete;
    public long time;
    public int albumCount;
    public int itemCount;
    public FeedItem original;
    public FeedItem originalItem;
    public FeedItem image;
    public FeedItem imageItem;
    public FeedItem coverImage;
    public FeedItem inlineImage;
    public FeedItem fullImage;
    public List<FeedItem> childItems;
    public List<FeedItem> subItems;
    public List<FeedItem> pages;
    public List<Metadata> sectionLinks;
    public List<String> candidateUrls;
    public Metadata sourceInfo;
    public ApiResponse alert;
    public ApiResponse product;
    public ApiResponse magazine;
    public FlipmagDetails flipmagDetails;
    public UserMetadata metadata;

    // Client-side state and ad placement; not stored with the item.
    public transient boolean pending;
    public transient boolean markReadQueued;
    public transient String adLink;
    public transient String adTarget;
    public transient String adAsset;
    public transient RectF adBounds;
    public transient String adPortraitImage;
    public transient String adLandscapeImage;
    public transient String adPortraitLink;
    public transient String adLandscapeLink;
    public transient RectF portraitHitRect;
    public transient RectF landscapeHitRect;

    /**
     * The partner details of a magazine item.
     */
    /** A link to the item's page in another app. */
    public static class Aml extends BaseModel {
        public String url;
    }

    public static class FlipmagDetails extends BaseModel {
        public String partnerId;
        public String amlUrl;
    }

    /**
     * The "metadata" of a userMetadata line of a feed update: the state revision counter, an
     * account the user has, and the uid the server gave a new user.
     */
    public static class UserMetadata extends BaseModel {
        public Counter counter;
        public String accountKey;
        public String accountValue;
        public long uid;
    }

    public static class Counter extends BaseModel {
        public String value;
    }


    /**
     * Per-item display switches, all on by default; canShow, canShowLink and canShowImage read
     * showInFeed, showInLinks and showImages after the section's own switches.
     */
    public boolean showInFeed = true;
    public boolean showInLinks = true;
    public boolean showComments = true;
    public boolean showImages = true;
    public boolean showAttachment = true;
    public boolean showCredit = true;
    public boolean showDate = true;
    public boolean showMeta = true;

    /**
     * Create a shallow copy of this item.
     */
    public final FeedItem copy() {
        // FeedItem implements Cloneable, so clone does not throw here; the catch only satisfies
        // the checked exception.
        try {
            return (FeedItem) clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * The words of the title, to show or send. A picture's (image or album) title field is its
     * address at a phone's width (getBestText), so its words are its caption.
     */
    public final String getTitleText() {
        return "image".equals(type) || "album".equals(type) ? caption : title;
    }

    /**
     * Type-specific answers come first: a video gives its videoUrl, and an album gives the first
     * non-null getTitle of its album items, searched recursively; an album with none falls through
     * to the field chain.
     */
    public final String getTitle() {
        if (type != null) {
            if (type.equals("video") && videoUrl != null) {
                return videoUrl;
            }

            if (type.equals("album") && albumItems != null && albumItems.size() > 0) {
                for (Object child : albumItems) {
                    FeedItem item = (FeedItem) child;
                    String t = item.getTitle();
                    if (t != null) {
                        return t;
                    }
                }
            }
        }
        // A post whose width and height fail isValidPostImage has no title at all; otherwise the
        // first non-null field below wins, in the order written.
        if ("post".equals(type) && !isValidPostImage()) {
            return null;
        } else if (title != null) {
            return title;
        } else if (shortTitle != null) {
            return shortTitle;
        } else if (localizedText != null) {
            return localizedText;
        } else if (imageUrl != null) {
            return imageUrl;
        } else if (headlineText != null) {
            return headlineText;
        } else if (description != null) {
            return description;
        } else if (authorName != null) {
            return authorName;
        } else if (linkTitle != null) {
            return linkTitle;
        } else if (altText != null) {
            return altText;
        } else {
            return null;
        }
    }

    /**
     * Fallback chain used by getBestText: six fields in order, then getImageUrl.
     */
    private String getFallbackTitle() {
        if (title != null) {
            return title;
        } else if (shortTitle != null) {
            return shortTitle;
        } else if (localizedText != null) {
            return localizedText;
        }
        else if (imageUrl != null) {
            return imageUrl;
        } else if (headlineText != null) {
            return headlineText;
        } else if (description != null) {
            return description;
        } else {
            String imageUrl = getImageUrl();

            if (imageUrl != null) {
                return imageUrl;
            }
        }

        return null;
    }

    /**
     * First non-null of imageUrl, headlineText, description, title, shortTitle and localizedText,
     * in that order.
     */
    public final String getImageUrl() {
        if (imageUrl != null) {
            return imageUrl;
        } else if (headlineText != null) {
            return headlineText;
        } else if (description != null) {
            return description;
        } else if (title != null) {
            return title;
        } else if (shortTitle != null) {
            return shortTitle;
        } else if (localizedText != null) {
            return localizedText;
        } else {
            return null;
        }
    }

    public final String getDescription() {
        // Integer.MAX_VALUE passes both width thresholds in getBestText, so the getImageUrl chain
        // is tried first.
        return getBestText(Integer.MAX_VALUE);
    }

    public final String getLocalizedText() {
        // Uses the current screen width, so which field is chosen depends on the device.
        return getBestText(FlipboardApplication.instance.getScreenWidth());
    }

    /**
     * Width picks where the search starts: at 800 or more getImageUrl, above 200 getFallbackTitle,
     * and otherwise authorName, linkTitle, altText and then getFallbackTitle. For example with
     * imageUrl null and title T, width 480 skips getImageUrl and returns T from getFallbackTitle,
     * while width 100 with authorName A returns A first.
     */
    public final String getBestText(int width) {
        if ("post".equals(type) && !isValidPostImage()) {
            return null;
        } else {
            String imageUrl = null;

            if (width >= 800) {
                imageUrl = getImageUrl();
            }

            if (width > 200 &&
                    imageUrl == null) {
                imageUrl = getFallbackTitle();
            }

            if (imageUrl == null) {
                if (authorName != null) {
                    imageUrl = authorName;
                } else if (linkTitle != null) {
                    imageUrl = linkTitle;
                } else if (altText != null) {
                    imageUrl = altText;
                } else {
                    imageUrl = getFallbackTitle();
                }
            }

            // Only when every field chain gave nothing does a video give its videoUrl, or an album
            // the first non-null getBestText of its items at the same width.
            if (imageUrl == null && type != null) {
                if (type.equals("video") && videoUrl != null) {
                    return videoUrl;
                }

                if (type.equals("album") && albumItems != null && albumItems.size() > 0) {
                    for (Object child : albumItems) {
                        FeedItem item = (FeedItem) child;

                        String t = item.getBestText(width);
                        if (t != null) {
                            return t;
                        }
                    }
                }
            }

            return imageUrl;
        }
    }

    public final String getSourceDomain() {
        String domain = null;

        if (sourceDomainOverride != null) {
            domain = sourceDomainOverride;
        } else if (sourceUrlRaw != null) {
            domain = DateFormatter.extractDomain(sourceUrlRaw);

            if (domain != null &&
                    domain.startsWith("www.")) {
                domain = domain.substring(4);
            } else if (domain != null &&
                    domain.startsWith("api.")) {
                domain = domain.substring(4);
            }
        }

        return domain;
    }

    public final boolean isWiderThanTall() {
        return height > width;
    }

    public final boolean isTallerThanWide() {
        return width > height;
    }

    /**
     * Needs a positive width, so an item of unknown 0 by 0 size is not square.
     */
    public final boolean isSquare() {
        return width > 0 && width == height;
    }

    /**
     * Both sides positive and each strictly under three times the other: 299 by 100 passes, 300 by
     * 100 fails. getTitle and getBestText return null for a post that fails.
     */
    private boolean isValidPostImage() {
        return width > 0 && height > 0 && width < 3 * height && height < 3 * width;
    }

    public final boolean isLiked() {
        return liked;
    }

    /** The user's section this item came from, or null. */
    public final Section getSection() {
        // Skips the lookup entirely when sectionId is null.
        return sectionId == null ? null : FlipboardManager.instance.getUser().findSection(sectionId);
    }

    public final boolean canShow(ConfigService section) {
        // The section's showItems switch overrides the item; only when it is on does showInFeed
        // decide.
        return !section.showItems ? false : showInFeed;
    }

    public final boolean canShowLink(ConfigService section) {
        // Requires everything canShow does plus the section's showLinks, then the item's
        // showInLinks.
        if (!canShow(section) || !section.showLinks) {
            return false;
        } else {
            return showInLinks;
        }
    }

    public final boolean canShowImage(ConfigService section) {
        // Independent of canShow: the section must have showImages on and at least one of
        // imageFilter or linkFilter set, then the item's showImages decides.
        if (!section.showImages ||
                (section.imageFilter == null &&
                section.linkFilter == null)) {
            return false;
        } else {
            return showImages;
        }
    }

    public final GeoLocation getSourceGroup() {
        // The item's own location wins; otherwise the first child carrying one, or null.
        if (location != null) {
            return location;
        }

        if (children != null) {
            for (Object child : children) {
                FeedItem childItem = (FeedItem) child;
                if (childItem.location != null) {
                    return childItem.location;
                }
            }
        }

        return null;
    }

    public final List getChildren() {
        // Returns children only when there are at least two; a single child or an empty list gives
        // null.
        if (children != null &&
                children.size() > 1) {
            return children;
        } else {
            return null;
        }
    }

    public final String getAuthorName() {
        // An empty authorFullName counts as missing; authorNameShort is returned even if null.
        return authorFullName != null && authorFullName.length() > 0 ? authorFullName : authorNameShort;
    }

    public final Metadata findAuthorLink(ConfigService section) {
        // Returns nothing unless the section's showAuthor is on; then the first attribute whose
        // type is author.
        if (section.showAuthor && attributes != null) {
            for (Object attribute : attributes) {
                Metadata metadata = (Metadata) attribute;

                if (metadata.type != null &&
                        metadata.type.equals("author")) {
                    return metadata;
                }
            }
        }

        return null;
    }

    public final Metadata getAuthorLink() {
        // First attribute whose type is link, regardless of section settings.
        if (attributes != null) {
            for (Object attribute : attributes) {
                Metadata metadata = (Metadata) attribute;

                if (metadata.type != null &&
                        metadata.type.equals("link")) {
                    return metadata;
                }
            }
        }

        return null;
    }

    public final String getLinkHash() {
        // Computed once from linkUrl and stored in linkHash, so later changes to linkUrl are not
        // reflected; a null linkUrl leaves it null and later calls try again.
        if (linkHash == null && linkUrl != null) {
            linkHash = String.valueOf(DateFormatter.hash(linkUrl));
        }

        return linkHash;
    }

    public final FeedItem getRootItem() {
        // A non-status item with children stands in for its first child, so social state is kept
        // on that child; a status item, one with a null type, or one without children is its own
        // root. The social methods assert they are called on the root.
        if (type != null &&
                !type.equals("status") &&
                children != null &&
                children.size() > 0) {
            return children.get(0);
        } else {
            return this;
        }
    }

    public final String getResolvedUrl() {
        // Falls back in order: resolvedUrl unless TextUtil.isBlank rejects it, the root item's
        // link hash, the root item's fullUrl, else null.
        if (!TextUtil.isBlank(this.resolvedUrl)) {
            return this.resolvedUrl;
        } else {
            FeedItem item = getRootItem();
            String s = null;

            if (item != null) {
               s = item.getLinkHash();

                if (!TextUtil.isBlank(s)) {
                    return s;
                }
            }

            if (!TextUtil.isBlank(item.fullUrl)) {
                return item.fullUrl;
            } else {
                return null;
            }
        }
    }

    public final String getLinkTitleHash() {
        // Shares the linkHash cache with getLinkHash, so whichever runs first fills it for both.
        if (linkHash != null) {
            return linkHash;
        } else if (linkUrl != null) {
            String hash = DateFormatter.hash(linkUrl);
            linkHash = String.valueOf(hash);
            return hash;
        } else {
            return null;
        }
    }

    public final String getSourceHash() {
        // Computed once from fullUrl; a null fullUrl gives null and caches nothing.
        if (cachedSourceHash != null) {
            return cachedSourceHash;
        } else if (fullUrl != null) {
            String hash = DateFormatter.hash(fullUrl);
            cachedSourceHash = String.valueOf(hash);
            return hash;
        } else {
            return null;
        }
    }

    public final String getCachedLinkHash() {
        // Hashes the resolvedUrl field itself, not getResolvedUrl's fallbacks, and caches the
        // result in the transient cachedLinkHash.
        if (this.cachedLinkHash != null) {
            return this.cachedLinkHash;
        } else if (resolvedUrl != null) {
            this.cachedLinkHash = DateFormatter.hash(resolvedUrl);
            return this.cachedLinkHash;
        } else {
            return null;
        }
    }

    /**
     * Register a listener to be notified of social activity.
     */
    public final void addListener(FeedItemListener listener) {
        assert this == this.getRootItem();
        if (listeners == null) {
            // Racy without this exclusion.
            synchronized (this) {
                // Checked again under the lock because another thread may have created the list
                // while this one waited.
                if (listeners == null) {
                    listeners = Collections.synchronizedList(new ArrayList<FeedItemListener>());
                }
            }
        }
        // Duplicates are allowed, so a listener added twice is called twice per change.
        listeners.add(listener);
    }

    /**
     * Unregister a listener.
     */
    public final void removeListener(FeedItemListener listener) {
        assert this == this.getRootItem();
        if (listeners != null) {
            // Removes one registration of the listener; nothing happens if there is none.
            listeners.remove(listener);
        }
    }

    /**
     * Signal listeners that an item has been updated.
     */
    final void notifyListeners() {
        if (listeners != null) {
            // Create a copy of the list so that the callbacks may freely remove themselves.
            ArrayList<FeedItemListener> copy = new ArrayList<FeedItemListener>(listeners);
            for (Object c : copy) {
                ((FeedItemListener) c).onItemChanged(this);
            }
        }
    }

    /**
     * Ensure socialInfo has been created.
     */
    final void ensureSocialInfo() {
        // Main-thread only; LikeToggleTask, ShareTask and CommentMergeTask call this first so they
        // can work on non-null counts.
        assert FlipboardManager.instance.isMainThread();
        if (socialInfo == null) {
            socialInfo = ActivityCounts.create();
        }
    }

    /**
     * Update like status and the like count.
     */
    public final void setLiked(boolean wanted) {
        assert this == this.getRootItem();
        FlipboardManager instance = FlipboardManager.instance;
        // The change is applied later by LikeToggleTask on the main thread, so liked still holds
        // the old value when this returns.
        Runnable likeTask = new LikeToggleTask(this, wanted);
        instance.postToMain(likeTask);
    }

    /**
     * Merge fresh social info into the cached one and record the time of the update.
     *
     * @param counts - fresh activity counts
     */
    public final void setSocialInfo(ActivityCounts counts, long time) {
        assert this == this.getRootItem();

        if (counts != null) {
            FlipboardManager instance = FlipboardManager.instance;
            // The given counts object becomes socialInfo after the merge and gets cached comments
            // appended to its list, so this call changes it. A null counts is ignored.
            Runnable mergeTask = new CommentMergeTask(this, time, counts);
            instance.postToMain(mergeTask);
        }
    }

    /**
     * Update social info without additional processing.
     */
    public final void setSocialInfoNow(ActivityCounts counts) {
        assert this == this.getRootItem();
        if (counts != null) {
            FlipboardManager instance = FlipboardManager.instance;
            // Unlike setSocialInfo, cached comments are dropped: StateUpdateTask installs the
            // counts as they are.
            Runnable stateTask = new StateUpdateTask(this, counts);
            instance.postToMain(stateTask);
        }
    }

    public final boolean isFresherThan(long time) {
        assert this == this.getRootItem();
        // True when the last merge time is at or before time; timestamp starts at 0, so an item
        // never merged returns true for any time of 0 or more.
        return timestamp <= time;
    }

    /**
     * Record a share by the current account, unless one is already listed.
     */
    public final void requestRefresh() {
        assert this == this.getRootItem();

        // The work happens later on the main thread in ShareTask.
        Runnable shareTask = new ShareTask(this);
        FlipboardManager.instance.postToMain(shareTask);
    }

    /**
     * Add a comment by the current account to the cached social info.
     */
    public final Comment addComment(String text) {
        assert this == this.getRootItem();
        // Runs synchronously, unlike setLiked, so the caller must already be on the main thread.
        assert FlipboardManager.instance.isMainThread();

        ensureSocialInfo();
        FlipboardManager instance = FlipboardManager.instance;
        Account account = instance.getUser().findAccount(socialKey);
        ActivityCounts counts = socialInfo;
        // String.valueOf turns a null text into the four letters null.
        Comment comment = new Comment().init(String.valueOf("comment"), String.valueOf(text), account);
        // New comments go at the head of the list, and commentCount rises by one to match.
        counts.comments.add(0, comment);
        counts.commentCount++;
        notifyListeners();
        return comment;
    }

    /**
     * Remove a comment.
     */
    public final void removeComment(Comment comment) {
        assert FlipboardManager.instance.isMainThread();
        if (socialInfo != null) {
            ActivityCounts counts = socialInfo;
            // List.remove matches by equals; the count drops only when a comment was actually
            // removed, but listeners are notified either way.
            if (counts.comments.remove(comment)) {
                counts.commentCount--;
            }
            notifyListeners();
        }
    }

    /**
     * Update the like status locally and send it to the service.
     */
    public final void share(boolean wanted, Section section, ServiceCallback callback) {
        assert this == this.getRootItem();

        // The local like is posted before the request, so local state changes without waiting for
        // the service; a failure undoes it through ItemCallback.
        setLiked(wanted);

        // Replacing pendingCallback makes this the only request whose failure may revert the like.
        pendingCallback = new ItemCallback(this, callback, section, wanted);
        UserSession user = FlipboardManager.instance.getUser();
        FlipboardManager.instance.getSelf().like(user, wanted, section, this, pendingCallback);
    }

    public final boolean hasSocialActivity() {
        if (socialInfo != null) {
            ActivityCounts counts = socialInfo;
            // Any positive sum of the four counts, or any listed comment, counts as activity.
            if (counts.commentCount + counts.likeCount + counts.shareCount + counts.repostCount > 0 || counts.comments.size() > 0) {
                return true;
            }
        }
        if (replies != null) {
            // Otherwise replies are searched recursively, last first, stopping at the first with
            // activity.
            for (int i = replies.size() - 1; i >= 0; i--) {
                if (replies.get(i).hasSocialActivity()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final String getBoxedId() {
        // id is already a String, so this returns id itself or null.
        return id != null ? String.valueOf(id) : null;
    }

    /**
     * Check if the image is large enough for the given share of the screen and close to its aspect ratio.
     */
    public final boolean isCroppable(float density, float preference) {
        // Needs a title and an ignoredCount of 0 or less. The image must be at least half the
        // display width times density and a third of the display height times preference, carry no
        // graphic, tiny, tall or nocrop hint, and have an aspect ratio within 0.5 of the target.
        // For a 1080 by 1920 display with density 1 and preference 0.5 the target is 1080 by 960;
        // a 600 by 400 image passes the size tests and its ratio 1.5 differs from 1.125 by 0.375,
        // so it is croppable.
        if (getTitle() != null && ignoredCount <= 0) {
            float w = AndroidUtil.getDisplayWidth() * density;
            float h = AndroidUtil.getDisplayHeight() * preference;

            if (width < w / 2 || height < h / 3) {
                return false;
            }
            if (imageHints != null) {
                if (imageHints.contains("graphic")) {
                    return false;
                }
                if (imageHints.contains("tiny")) {
                    return false;
                }
                if (imageHints.contains("tall")) {
                    return false;
                }
                if (imageHints.contains("nocrop")) {
                    return false;
                }
            }
            float rw = w / h;
            // An item with a zero side gets ratio 0, which passes only when the target ratio is
            // under 0.5.
            float ri = width > 0 && height > 0 ? (float) width / height : 0;
            return Math.abs(ri - rw) < 0.5;
        } else {
            return false;
        }
    }

    public final String getAttachmentUrl() {
        // Returns the attachment's title field, or null without an attachment.
        return attachment != null && attachment.title != null ? attachment.title : null;
    }

    /**
     * Parse the "focus-x-y" image hint into a point relative to the image size.
     */
    public final PointF getFocusPoint() {
        // Reads hints like focus-120-80,tall: the x digits end at the next dash and the y digits
        // at the next comma or the end. With width 240 and height 160 that gives (0.5, 0.5).
        // Missing parts give null, and digits Integer.valueOf rejects are logged and give null.
        if (imageHints != null) {
            int i = imageHints.indexOf("focus-");
            try {
                if (i < 0) {
                    return null;
                }
                int j = imageHints.indexOf('-', i + 6);
                if (j < 0) {
                    return null;
                }
                int k = imageHints.indexOf(',', j + 1);
                float x = Integer.valueOf(imageHints.substring(i + 6, j));
                float y = Integer.valueOf(imageHints.substring(j + 1, k < 0 ? imageHints.length() : k));
                return new PointF(x / width, y / height);
            } catch (NumberFormatException ex) {
                Log.errorLogger.error(ex);
            }
        }
        return null;
    }

    public final String getOriginalUrl() {
        // Falls back to the item id when originalUrl is unset.
        return originalUrl != null ? originalUrl : id;
    }

    /**
     * The key to ask the next page from, after this item.
     */
    public final String getPageKey() {
        return pageKey;
    }

    public final FeedItem getThumbnail() {
        // image first, then inlineImage; fullImage is not considered.
        return image != null ? image : inlineImage;
    }

    public final FeedItem getMainImage() {
        // Prefers fullImage, then inlineImage, then image.
        return fullImage != null ? fullImage : inlineImage != null ? inlineImage : image;
    }

    /**
     * The item a status or share is about; see getRootItem.
     */
    public final FeedItem getPrimaryItem() {
        // Same item as getRootItem.
        return getRootItem();
    }

    public final Metadata getSourceSection() {
        return sourceInfo;
    }

    public final String getStatus() {
        // status when set, else the text field.
        return status != null ? status : text;
    }

    public final String getStatusTitle() {
        return getStatus();
    }

    public final String getContentText() {
        return text;
    }

    public final String getDisplayName() {
        // authorDisplayName when set, else getAuthorName's choice.
        return authorDisplayName != null ? authorDisplayName : getAuthorName();
    }

    public final String getPartnerId() {
        return flipmagDetails != null ? flipmagDetails.partnerId : null;
    }

    public final boolean canShare(ConfigService service) {
        // Only checks the item's canShare flag and that a service was given; the service's own
        // fields are not read.
        return canShare && service != null;
    }

    public final boolean isShared() {
        // Shares the liked flag, so share, setLiked and isShared all track one piece of state.
        return liked;
    }

    /**
     * The social action of a service (its share) can be offered on this item.
     */
    public final boolean supportsSocialAction(ConfigService service) {
        return canShare(service);
    }

    public final boolean isSocialActionDone() {
        return isShared();
    }
}
