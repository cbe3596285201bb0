/*
 * Shows a rotating cover of feed items from the user's cover stories section, one full-page image
 * at a time, with title, author, source and time shown beneath it. bindViews looks up the child
 * views and the section, and it must run before the view is attached, because attaching registers
 * this page as an observer of that section and builds the item list through reloadItems. A section
 * END_UPDATE event posts a reload to the main thread. Pages advance through showNext, which draws
 * only while the page state is 0; otherwise it sets needsRefresh so that onStateChanged draws once
 * the page is active again.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.app.StringIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.TextTarget;
import flipboard.gui.ViewStateListener;
import flipboard.io.FetchManager;
import flipboard.io.ImageRequest;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.DateFormatter;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

public class CoverPage extends RelativeLayout implements ViewStateListener, Observer {
    static final Log log = Log.getLog("cover");
    /**
     * Fallback backgrounds that showNext cycles through when no item qualifies; in that case the
     * array length is the modulus for currentIndex.
     */
    static final int[] backgroundIds = new int[] { DrawableRes.cover_fallback_1, DrawableRes.cover_fallback_2, DrawableRes.cover_fallback_3 };

    /**
     * Items that passed the filter in reloadItems, in shuffled order; showNext walks them by
     * currentIndex.
     */
    final List items = new ArrayList();
    /**
     * Image fetches started by reloadItems, kept so that the next reload can cancel them before it
     * rebuilds the list.
     */
    final List imageRequests = new ArrayList();

    Section section;

    /**
     * True while a page is owed; bindViews, onShareItem and a deferred showNext set it, and
     * showNext clears it when it draws.
     */
    boolean needsRefresh;
    /**
     * Counts drawn pages; a value of 1 marks the first page, which gets its first-page flag and an
     * animated author image.
     */
    int pageCounter;
    /**
     * Read only by showNext, where it hides the overlay.
     */
    boolean paused;

    ViewGroup pageContainer;
    View pageView;
    FLStaticTextView titleView;
    FLImageView coverImage;
    TextTarget authorView;
    TextTarget sourceView;
    TextTarget metaView;
    MotionType callbacks;
    /**
     * Integer.MIN_VALUE marks the page as inactive; showNext draws only when this is 0.
     */
    int pageState = Integer.MIN_VALUE;
    private View overlayView;
    SlideDirection loader;
    TextTarget authorsView;
    private ImageView logoView;
    TimerTask autoAdvanceTask;
    /**
     * Index into items, or into backgroundIds when items is empty; showNext advances it before
     * reading, so the first page after a reload shows index 1 modulo the size.
     */
    int currentIndex;
    FeedItem currentItem;

    public CoverPage(Context context) {
        super(context);
    }

    public CoverPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bindViews() {
        this.needsRefresh = true;

        // Must be set before onAttachedToWindow, which dereferences section.
        this.section = FlipboardManager.instance.getUser().getCoverStories();

        this.pageContainer = (ViewGroup) this.findViewById(AppIds.cover_page_container);
        this.pageView = this.findViewById(AppIds.cover_page_info);
        this.titleView = (FLStaticTextView) this.findViewById(AppIds.cover_page_title);
        this.coverImage = (FLImageView) this.findViewById(AppIds.cover_page_author_image);

        this.authorView = (TextTarget) this.findViewById(AppIds.cover_page_author_name);
        this.sourceView = (TextTarget) this.findViewById(AppIds.cover_page_source);
        this.metaView = (TextTarget) this.findViewById(AppIds.cover_page_time);
        this.authorsView = (TextTarget) this.findViewById(AppIds.cover_page_authors);

        this.coverImage.setForeground(this.getResources().getDrawable(DrawableRes.cover_image_foreground));

        this.overlayView = this.findViewById(AppIds.cover_page_overlay);
        this.logoView = (ImageView) this.findViewById(AppIds.cover_page_logo);

        // Debug builds show an alternate logo.
        if (FlipboardManager.isDebug) {
            this.logoView.setImageResource(DrawableRes.cover_logo_alternate);
        }

        pageContainer.setOnClickListener(new PageClickListener(this));
    }

    public final void pause() {
        this.paused = true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeObserver in onDetachedFromWindow, so events arrive only while the view
        // is attached; reloadItems then builds the list right away instead of waiting for the
        // first END_UPDATE.
        this.section.addObserver(this);
        this.reloadItems();
    }

    @Override
    public final void onStateChanged(boolean isActive, int state) {
        // An inactive call or any nonzero state tears the page down: any pending auto-advance task
        // is cancelled, running animations are cleared and every drawn page is removed, so the
        // next active call starts from an empty container.
        if (!isActive || state != 0) {
            this.pageState = Integer.MIN_VALUE;
            if (this.autoAdvanceTask != null) {
                this.autoAdvanceTask.cancel();
                this.autoAdvanceTask = null;
            }

            int childCount = this.pageContainer.getChildCount();
            while (--childCount >= 0) {
                this.pageContainer.getChildAt(childCount).clearAnimation();
            }
            this.pageContainer.removeAllViews();
        } else {
            this.pageState = state;
            // Draws only if a page is owed; an active call without needsRefresh keeps the current
            // page.
            if (this.needsRefresh) {
                this.showNext();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.section.removeObserver(this);
    }

    public void onShareItem() {
        int size = this.items.size();
        // With no items this check fails for any index, so a fallback page opens no menu;
        // otherwise needsRefresh is set so the next active state draws a fresh page.
        if (this.currentIndex < size) {
            this.needsRefresh = true;
            FeedItem item = this.currentItem;
            if (item != null) {
                ((FlipboardActivity) this.getContext()).showItemMenu(this.section, item);
            }
        }
    }

    final void reloadItems() {
        // Outstanding fetches are cancelled first, so images for the discarded list stop loading.
        Iterator it = this.imageRequests.iterator();
        while (it.hasNext()) {
            ((ImageRequest) it.next()).cancel();
        }

        this.items.clear();
        this.imageRequests.clear();

        Set hashSet = new HashSet();

        this.section.getItemsLoaded();
        Iterator itemIterator = this.section.getItems().iterator();
        while (itemIterator.hasNext()) {
            FeedItem item = (FeedItem) itemIterator.next();
            boolean ok = false;

            // An item qualifies only if it is not hidden, has no ignores, has an image URL,
            // measures at least 400 by 400 pixels and has no "graphics" image hint; for example, a
            // 400 by 300 image is dropped.
            if (!item.hidden) {
                if (!(item.ignoredCount > 0 || item.getImageUrl() == null)) {
                    if (item.width >= 400 && item.height >= 400) {
                        if (item.imageHints == null || !item.imageHints.contains("graphics")) {
                            ok = true;
                        }
                    }
                }
            }

            if (ok) {
                this.items.add(item);
                String text = item.getLocalizedText();
                if (text != null) {
                    // Each non-null string, the localized text and then imageUrl, starts a fetch,
                    // and every request is kept for later cancellation.
                    this.imageRequests.add(FetchManager.instance.fetchImage(text));
                }
                String imageUrl = item.imageUrl;
                if (imageUrl != null) {
                    this.imageRequests.add(FetchManager.instance.fetchImage(imageUrl));
                }
            }
            // Authors come from the root of every item, including items that failed the filter;
            // upper-casing before the set insert merges names that differ only in case.
            FeedItem root = item.getRootItem();
            if (root.authorName != null) {
                hashSet.add(root.authorName.toUpperCase());
            }
        }

        // Reset so that the next showNext starts at index 1 of the shuffled list, or index 0 when
        // only one item qualifies.
        this.currentIndex = 0;
        Collections.shuffle(this.items);


        List arrayList = new ArrayList(hashSet);
        Collections.shuffle(arrayList);

        StringBuilder sb = new StringBuilder();

        // At most four shuffled author names are listed, one per line; with six distinct authors,
        // four lines are followed by a fifth holding the "more authors" string, and with none the
        // view gets empty text.
        int loopMax = 4;
        for (int i = 0; i < Math.min(loopMax, arrayList.size()); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append((String) arrayList.get(i));
        }

        if (arrayList.size() > loopMax) {
            sb.append('\n').append(this.getResources().getString(StringIds.cover_page_more_authors));
        }

        this.authorsView.setText(sb);
    }

    final void showNext() {
        int childCount = View.VISIBLE;
        boolean first = false;
        // The page is inactive, so drawing is deferred by flagging needsRefresh; onStateChanged
        // calls back once the state is 0.
        if (this.pageState != 0) {
            this.needsRefresh = true;
        } else {
            this.needsRefresh = false;
            this.pageCounter++;
            // With no qualifying items the fallback cycle runs: currentIndex goes 1, 2, 0 and so
            // on over the three backgrounds, currentItem becomes null so onShareItem shows no
            // menu, and the info block is hidden.
            if (this.items.size() == 0) {
                this.currentIndex = (this.currentIndex + 1) % backgroundIds.length;
                this.currentItem = null;

                CoverImageView widget = new CoverImageView(this, this.getContext());
                widget.setFirst(this.pageCounter == 1);
                AndroidUtil.setVisibility(widget, View.INVISIBLE);
                widget.setBackgroundResId(backgroundIds[this.currentIndex]);

                this.pageContainer.addView(widget);
                this.titleView.setText("");

                AndroidUtil.setVisibility(this.pageView, View.INVISIBLE);
                View view = this.overlayView;
                // childCount is reused here as a visibility value.
                childCount = View.GONE;
                AndroidUtil.setVisibility(view, childCount);
                return;
            }
            // Example: with three items and currentIndex 2, the index wraps to 0.
            this.currentIndex = (this.currentIndex + 1) % this.items.size();
            this.currentItem = (FeedItem) this.items.get(this.currentIndex);

            CoverImageView itemImage = new CoverImageView(this, this.getContext());
            if (this.pageCounter == 1) {
                first = true;
            }
            itemImage.setFirst(first);
            itemImage.prepare();
            AndroidUtil.setVisibility(itemImage, View.INVISIBLE);
            itemImage.setImageItem(this.currentItem);
            this.pageContainer.addView(itemImage);

            // The title comes from getCachedLinkHash; null leaves the title empty.
            String title = this.currentItem.getCachedLinkHash();
            if (title != null) {
                this.titleView.setText(title);
            } else {
                this.titleView.setText("");
            }

            // The info block is asked to lay out again after its title changes.
            this.pageView.requestLayout();

            // Author name and picture come from the root item, while source and time come from the
            // displayed item itself.
            FeedItem root = this.currentItem.getRootItem();
            this.coverImage.setAnimated(this.pageCounter == 1);
            this.coverImage.setImageUrl(root.imageUrl);
            this.authorView.setText(root.authorName);
            TextTarget textTarget = this.sourceView;
            String str = "";
            textTarget.setText(this.currentItem.sourceInfo == null ? str : this.currentItem.sourceInfo.name);

            String relativeTimeSpanString;

            // A timestamp of 0 means no time, and metaView then shows empty text; otherwise
            // DateFormatter formats the number and the result is shown after "/ ".
            String str2 = this.currentItem.timestamp == 0 ? null : String.valueOf(this.currentItem.timestamp);
            if (str2 == null) {
                relativeTimeSpanString = null;
            } else {
                relativeTimeSpanString = DateFormatter.formatDate(str2);
            }
            str2 = relativeTimeSpanString;
            if (str2 != null) {
                str = new StringBuilder().append("/ ").append(str2).toString();
            }

            this.metaView.setText(str);
            // The overlay stays visible unless paused, in which case it becomes GONE.
            AndroidUtil.setVisibility(this.pageView, View.VISIBLE);
            View view = this.overlayView;
            if (this.paused) {
                childCount = View.GONE;
            }
            AndroidUtil.setVisibility(view, childCount);
        }
    }

    @Override
    public final String getUrl() {
        return null;
    }

    public final FeedItem getCurrentItem() {
        return this.currentItem;
    }

    public final Section getSection() {
        return this.section;
    }

    @Override
    public final void onEvent(Object target, Object mediatorEvent, Object obj) {
        // Other section events are ignored; the reload for END_UPDATE runs on the main thread,
        // whatever thread delivered the event.
        if ((SectionEvent) mediatorEvent == SectionEvent.END_UPDATE) {
            FlipboardManager.instance.runOnMainThread(new ReloadRunnable(this));
        }
    }
}
