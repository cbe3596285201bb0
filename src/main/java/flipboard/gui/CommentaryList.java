/*
 * Builds a vertical list of an item's social activity. refresh sorts the root item's comments into
 * per-type avatar groups, counts and a time-sorted comment list, gathers its topic links, and
 * posts all of it to the main thread in a CommentaryUpdateRunnable. The row builders addGroup,
 * showComments and showTags never attach views themselves: addRow stages each row in nextRows.
 * showTags, which must come last in an update, removes the rows shown so far and attaches the
 * staged ones. While bound, the list listens on the item so every change posts a fresh refresh,
 * and detaching and reattaching turn that listener and the active flag off and on.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FeedActivity;
import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.ActivityCounts;
import flipboard.model.Comment;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemListener;
import flipboard.model.Metadata;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.UserSession;
import flipboard.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Who liked, shared and commented on an item. The list shows what the item already knows, asks
 * the server for the item's commentary (CommentaryCallback), and redraws whenever the item's
 * social activity changes (a fetch, a like, a comment sent from the social bar). Tapping an
 * avatar shows the author's popup.
 */
public class CommentaryList extends LinearLayout implements FeedItemListener, View.OnClickListener {
    /** Groups in the order they are shown, and the comment type each one lists. */
    private static final String[] GROUP_TYPES = {"sharedwith", "share", "like"};
    /** Avatars shown at most per group. */
    private static final int MAX_AVATARS = 8;

    /** False once the list is unbound: late server answers are then dropped. */
    boolean active;
    final Settings settings = new Settings();

    /**
     * setItem sets service and item together. item is always the root item, so the listener, the
     * fetch and the redraws all go to it, not to the item passed in.
     */
    ConfigService service;
    FeedItem item;
    /**
     * statusView is added first in the constructor and is not one of the swapped rows, so it stays
     * above every row and only shows loading or error text.
     */
    private TextView statusView;
    /** The rows shown, and the rows being built by an update (shown when it ends, in showTags). */
    private final List<View> rows = new ArrayList<View>();
    /**
     * Only showTags empties this list. Rows staged by an update that never reaches showTags stay
     * pending and are shown with the next update's rows.
     */
    private final List<View> nextRows = new ArrayList<View>();

    /** How the comments are ordered. */
    static final class Settings {
        /** Newest comment first instead of oldest first. */
        boolean reverseOrder;
    }

    public CommentaryList(Context context) {
        this(context, null);
    }

    /**
     * 13 is in sp, TextView's default unit. The status line starts hidden until load or
     * showFailure makes it visible.
     */
    public CommentaryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        statusView = new TextView(context);
        statusView.setTextSize(13);
        statusView.setTextColor(0xFF888888);
        statusView.setVisibility(GONE);
        addView(statusView);
    }

    /** Shows the commentary of item, whose social actions belong to service. */
    public final void setItem(ConfigService service, FeedItem item) {
        // The list detaches from the previous item first, so that item's later changes stop
        // triggering refreshes here.
        if (this.item != null) {
            this.item.removeListener(this);
        }
        this.service = service;
        this.item = item.getRootItem();
        this.item.addListener(this);
        // refresh first draws what the item already holds. load then asks the server, and when the
        // answer changes the item, onItemChanged redraws the list.
        active = true;
        refresh();
        load();
    }

    /**
     * bind just calls setItem. Binding a second item moves the listener over to the new root item.
     */
    public final void bind(ConfigService service, FeedItem item) {
        setItem(service, item);
    }

    /** Asks the server for the item's commentary; the answer updates the item. */
    private void load() {
        // An item without an id is not fetched. The list then shows only the activity the item
        // already has, with no loading text.
        if (item.id == null) {
            return;
        }
        statusView.setText(getResources().getString(StringIds.loading));
        statusView.setVisibility(VISIBLE);
        // The callback gets an id-to-item map and the list of pending ids, while the fetch gets
        // its own copy of the ids. The callback can change its list without changing what was
        // requested.
        Map<String, FeedItem> itemsById = new HashMap<String, FeedItem>();
        itemsById.put(item.id, item);
        List<String> pending = new ArrayList<String>();
        pending.add(item.id);
        UserSession user = FlipboardManager.instance.getUser();
        CommentaryCallback callback = new CommentaryCallback(this, statusView, itemsById, user, pending);
        FlipboardManager.instance.getSelf().fetchCommentary(user, new ArrayList<String>(pending), callback);
    }

    @Override
    public final void onItemChanged(FeedItem changed) {
        // The listener does no work itself; it posts a refresh to the main thread. Each change
        // posts its own runnable, so three quick changes give three redraws.
        FlipboardManager.instance.postToMain(new CommentaryRefreshRunnable(this));
    }

    /** Loading failed for good: says so in place of the commentary. */
    final void showFailure() {
        // The error reuses statusView, so it replaces the loading text in the same place, and any
        // rows already shown stay.
        statusView.setText(getResources().getString(StringIds.error_message));
        statusView.setVisibility(VISIBLE);
    }

    /** Sorts the item's social activity into groups and shows them on the UI thread. */
    final void refresh() {
        // Nothing has been bound yet, so there is no activity to draw.
        if (item == null) {
            return;
        }
        ActivityCounts counts = item.socialInfo;
        // A type gets a group only when at least one comment has it. Each group list holds just
        // its own type name.
        Map<String, List<String>> groupsByType = new HashMap<String, List<String>>();
        Map<String, List<CommentaryItemBase>> entriesByGroup = new HashMap<String, List<CommentaryItemBase>>();
        Map<String, Integer> countsByGroup = new HashMap<String, Integer>();
        List<Comment> comments = new ArrayList<Comment>();
        int commentCount = 0;
        if (counts != null) {
            for (Comment comment : counts.comments) {
                // Plain comments are set aside for the comment section, and every other type
                // becomes an avatar entry under that type.
                if ("comment".equals(comment.type)) {
                    comments.add(comment);
                    continue;
                }
                List<CommentaryItemBase> entries = entriesByGroup.get(comment.type);
                if (entries == null) {
                    entries = new ArrayList<CommentaryItemBase>();
                    entriesByGroup.put(comment.type, entries);
                    List<String> groups = new ArrayList<String>();
                    groups.add(comment.type);
                    groupsByType.put(comment.type, groups);
                }
                entries.add(new CommentaryUserEntry(comment));
            }
            // Like and share counts take the larger of the server total and the entries at hand: 3
            // likes reported with 5 like entries present shows 5. sharedwith has no server total
            // and counts only its entries.
            countsByGroup.put("like", Math.max(counts.likeCount, size(entriesByGroup.get("like"))));
            countsByGroup.put("share", Math.max(counts.shareCount, size(entriesByGroup.get("share"))));
            countsByGroup.put("sharedwith", size(entriesByGroup.get("sharedwith")));
            Collections.sort(comments, new CommentTimeComparator(this));
            // The same rule applies here: a server count of 2 with 4 comments loaded shows 4. When
            // socialInfo is null, commentCount stays 0 and every map stays empty.
            commentCount = Math.max(counts.commentCount, comments.size());
        }
        // Author links and links without a type or a title are skipped. A null sectionLinks still
        // posts an empty list.
        List<Metadata> tags = new ArrayList<Metadata>();
        if (item.sectionLinks != null) {
            for (Metadata link : item.sectionLinks) {
                if (link.type != null && !link.type.equals("author") && link.title != null) {
                    tags.add(link);
                }
            }
        }
        // Everything is gathered into new maps and lists before the post, so the main-thread
        // update does not walk the item's own comment list.
        FlipboardManager.instance.postToMain(new CommentaryUpdateRunnable(this, groupsByType, entriesByGroup, countsByGroup, comments, commentCount, tags));
    }

    private static int size(List list) {
        return list == null ? 0 : list.size();
    }

    /** One row for a group ("like", "share"...): its count, then the avatars of who did it. */
    final void addGroup(String type, List entries, Integer count) {
        // A given count wins over the entry count, and null falls back to it. A total of zero or
        // less adds no row at all.
        int total = count != null ? count : size(entries);
        if (total <= 0) {
            return;
        }
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        TextView label = new TextView(getContext());
        label.setText(groupLabel(type, total));
        label.setTextSize(13);
        row.addView(label);
        if (entries != null) {
            // Avatars are 28dp, converted to pixels with the screen density. At density 2.0 that
            // is 56px, with a left margin of 56 / 4 = 14px.
            int size = (int) (28 * getResources().getDisplayMetrics().density);
            // At most MAX_AVATARS avatars are shown: a group of 12 entries shows the first 8,
            // while the label still gives the full total.
            for (int i = 0; i < entries.size() && i < MAX_AVATARS; i++) {
                CommentaryItemBase entry = (CommentaryItemBase) entries.get(i);
                FLImageView avatar = new FLImageView(getContext());
                if (entry.imageUrl != null) {
                    avatar.setImageUrl(entry.imageUrl);
                }
                // The entry is stored in the view's tag so that onClick can build its popup from
                // it.
                avatar.setTag(entry);
                avatar.setOnClickListener(this);
                LayoutParams params = new LayoutParams(size, size);
                params.leftMargin = size / 4;
                row.addView(avatar, params);
            }
        }
        addRow(row);
    }

    /**
     * Only "like" gets a singular or plural string. Every other type, sharedwith included, shows
     * the number followed by the service's share label, or by a default label when no service is
     * set.
     */
    private String groupLabel(String type, int count) {
        if ("like".equals(type)) {
            return getResources().getString(count == 1 ? StringIds.like_count_singular : StringIds.like_count_plural, count);
        }
        String label = service != null ? ActivitySummaryFormatter.getShareLabel(getContext(), service) : getResources().getString(StringIds.share_label_default);
        return count + " " + label;
    }

    /** The comments (already sorted), under a line with their count. */
    final void showComments(List comments, int count) {
        // The header uses count, not the list size, so it can announce more comments than are
        // listed below it.
        if (count > 0) {
            TextView header = new TextView(getContext());
            header.setText(getResources().getString(count == 1 ? StringIds.comment_count_singular : StringIds.comment_count_plural, count));
            header.setTextSize(13);
            addRow(header);
        }
        if (comments == null) {
            return;
        }
        for (Object object : comments) {
            Comment comment = (Comment) object;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(VERTICAL);
            TextView author = new TextView(getContext());
            author.setTypeface(Typeface.DEFAULT_BOLD);
            // The author falls back to the username when no display name is set.
            author.setText(comment.authorDisplayName != null ? comment.authorDisplayName : comment.authorUsername);
            author.setTag(new CommentaryEntry(comment));
            author.setOnClickListener(this);
            row.addView(author);
            TextView text = new TextView(getContext());
            text.setText(comment.text);
            row.addView(text);
            TextView date = new TextView(getContext());
            date.setTextSize(11);
            date.setTextColor(0xFF888888);
            // dateCreated is multiplied by 1000 into milliseconds, so it is taken as seconds, and
            // 1000L keeps the product in long arithmetic.
            date.setText(TextUtil.formatRelativeTime(getContext(), comment.dateCreated * 1000L));
            row.addView(date);
            addRow(row);
        }
    }

    /**
     * The item's topics, as one line. This is the last step of an update: the rows built by it
     * then replace the rows shown.
     */
    final void showTags(List tags) {
        // Null or empty tags add no row, but the swap below runs anyway, so the update still ends.
        if (tags != null && !tags.isEmpty()) {
            List<String> titles = new ArrayList<String>();
            for (Object tag : tags) {
                titles.add(((Metadata) tag).title);
            }
            TextView row = new TextView(getContext());
            row.setText(TextUtils.join(", ", titles));
            row.setTextSize(12);
            addRow(row);
        }
        // The swap removes the old rows and adds the staged ones after statusView, so a second
        // update replaces the rows instead of doubling them.
        for (View row : rows) {
            removeView(row);
        }
        rows.clear();
        for (View row : nextRows) {
            addView(row);
            rows.add(row);
        }
        nextRows.clear();
    }

    private void addRow(View row) {
        // Each row gets 4dp of padding above and below, and any horizontal padding it had is set
        // to 0.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        row.setPadding(0, padding, 0, padding);
        nextRows.add(row);
    }

    /** An avatar or author was tapped: its popup (the tag is a CommentaryItemBase or an Account). */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Nothing opens while an app update is available, or when the view's context is not a
        // FeedActivity, which the section and follow actions below are given.
        if (FlipboardManager.instance.hasUpdateAvailable() || !(v.getContext() instanceof FeedActivity)) {
            return;
        }
        FeedActivity activity = (FeedActivity) v.getContext();
        ItemPopupWindow popup = new ItemPopupWindow(v, LayoutRes.item_popup);
        View view = popup.getInnerView();
        // An Account gets a short popup: image, name and no description. It has no section or
        // follow action.
        if (tag instanceof Account) {
            Account account = (Account) tag;
            if (account.getImage() != null) {
                ((FLImageView) view.findViewById(AppIds.popup_image)).setImageUrl(account.getImage());
            }
            ((TextTarget) view.findViewById(AppIds.popup_name)).setText(account.getDisplayName());
            view.findViewById(AppIds.popup_description_row).setVisibility(GONE);
            popup.show();
            return;
        }
        // Any other tag, null included, opens nothing, and the popup built above is never shown.
        if (!(tag instanceof CommentaryItemBase)) {
            return;
        }
        CommentaryItemBase entry = (CommentaryItemBase) tag;
        if (entry.imageUrl != null) {
            ((FLImageView) view.findViewById(AppIds.popup_image)).setImageUrl(entry.imageUrl);
        }
        if (service != null && service.imageUrl != null) {
            ((FLImageView) view.findViewById(AppIds.popup_service_icon)).setImageUrl(service.imageUrl);
        }
        if (entry.name != null) {
            ((TextTarget) view.findViewById(AppIds.popup_name)).setText(entry.name);
        }
        if (entry.handle != null) {
            ((TextTarget) view.findViewById(AppIds.popup_username)).setText(entry.handle);
        }
        view.findViewById(AppIds.popup_description_row).setVisibility(GONE);
        View sectionButton = view.findViewById(AppIds.popup_section_button);
        // The section arrow and its tap handler are set only when activity.isOtherSection returns
        // true for the author.
        if (entry.author != null && activity.isOtherSection(entry.author)) {
            view.findViewById(AppIds.popup_section_arrow).setVisibility(VISIBLE);
            sectionButton.setOnClickListener(new CommentaryDismissListener(this, sectionButton, popup, entry, activity));
        }
        FLActionBar actionBar = null;
        // The follow action needs a logged-in user and an author with a remote id. Otherwise the
        // action bar is left as the layout defines it.
        if (FlipboardManager.instance.getUser().isLoggedIn() && entry.author != null && entry.author.remoteId != null) {
            actionBar = (FLActionBar) view.findViewById(AppIds.action_bar);
            actionBar.setLeftButtonsVisible(false, false);
            actionBar.setTitleVisible(false, false);
            actionBar.useCompactLayout();
            ActionMenu actionMenu = new ActionMenu(getContext());
            actionMenu.addItemFromTitleRes(0, 5, 0, StringIds.follow)
                    .setIconResource(DrawableRes.follow_icon)
                    .setClickListener(new CommentaryMenuItemListener(this, activity, entry, popup))
                    .setShowText(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionBar.setMenu(actionMenu);
        }
        // The menu is set before show, and the bar is refreshed only after the popup is on screen.
        popup.show();
        if (actionBar != null) {
            actionBar.refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing active drops late server answers, and removing the listener stops refreshes
        // while the view is off screen. item stays set so that a reattach can pick it up again.
        active = false;
        if (item != null) {
            item.removeListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a list that was bound and then detached resumes here. It listens and redraws from
        // the item's current state without asking the server again.
        if (item != null && !active) {
            active = true;
            item.addListener(this);
            refresh();
        }
    }
}
