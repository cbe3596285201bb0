/*
 * Screens built on this base show the items of one section. onCreate finds the section from the
 * "sid" extra, first among the user's sections and then through SectionLookup, and reads the
 * optional "extra_current_item" id from that section. setupItemMenu listens to one root item at a
 * time, so that onItemChanged can set the checked state of menu id 1. The listener is swapped on
 * each rebind and removed when the window detaches. openItem starts the detail screen with the
 * same two extras. showItemOptions builds a dialog from a list of labels and a matching list of
 * actions.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import flipboard.app.DrawableRes;
import flipboard.app.FlipboardApplication;
import flipboard.app.StringIds;
import flipboard.gui.ItemPopupWindow;
import flipboard.gui.MessageToast;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.ActionMenuItem;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.flip.PageBitmap;
import flipboard.io.Connectivity;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemListener;
import flipboard.model.Metadata;
import flipboard.remoteservice.SectionLookup;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.Strings;
import flipboard.util.TextUtil;

import java.util.ArrayList;

public abstract class FeedActivity extends FlipboardActivity implements FeedItemListener {
    /**
     * Logger for the "activities" category; share() reports here when it has nothing to share.
     */
    public final Log log;
    /**
     * Item named by the "extra_current_item" extra, resolved in onCreate; share() needs both this
     * and section to be set.
     */
    protected FeedItem currentItem2;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow.
     */
    protected boolean attached;
    /**
     * The one item this activity is registered on as a listener; setupItemMenu replaces it and
     * detaching unregisters it.
     */
    private FeedItem boundItem;
    /**
     * Null when onCreate could not resolve the "sid" extra; isOtherSection and showItemOptions
     * read it without a check, so they expect a resolved section.
     */
    protected Section section;
    /**
     * User session taken once at construction; showItemOptions looks up the user's accounts here.
     */
    final UserSession sectionManager;

    public FeedActivity() {
        this.log = Log.getLog("activities");
        this.sectionManager = FlipboardManager.instance.getUser();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the activity is already finishing, none of the extras are read.
        if (!this.isFinishing()) {
            Intent intent = this.getIntent();
            String sectionId = intent.getStringExtra("sid");
            if (sectionId != null) {
                // The user's own sections are searched first; SectionLookup is only the fallback.
                this.section = flipboardManager.getUser().findSection(sectionId);
                if (section == null) {
                    section = SectionLookup.findSectionById(sectionId);
                }
            }
            if (section == null) {
                // && binds tighter than ||, so the activity finishes only when the intent has
                // nothing but the missing "sid" (extras size 1) or has no extras at all. With
                // extras {sid, other} it stays open with a null section.
                if (intent.hasExtra("sid") && intent.getExtras().size() == 1
                        || !intent.hasExtra("sid") && (intent.getExtras() == null || intent.getExtras().size() == 0)) {
                    Log.main.info("section not found: %s, %s", sectionId, intent);
                    finish();
                }
            } else {
                // Read only once a section exists, because the item id is looked up inside that
                // section.
                String itemId = intent.getStringExtra("extra_current_item");
                if (itemId != null) {
                    this.currentItem2 = section.findItem(itemId);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
        // Same null-item call that openItem makes after queueing a single item.
        FlipboardManager.instance.queueSaveItem(section, null);
        // Unregistering stops the root item from calling onItemChanged on a detached screen.
        if (this.boundItem != null) {
            this.boundItem.removeListener(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    protected final void afterResume() {
        super.afterResume();
        // The action bar can be absent; when it exists, its menu is rebuilt on each resume.
        FLActionBar actionBar = this.getFLActionBar();
        if (actionBar != null) {
            actionBar.updateMenu();
        }
    }

    public final void setupItemMenu(ActionMenu actionMenu, FeedItem feedItem, ConfigService service, boolean isActivityActionBar) {
        // Dropping the previous registration first keeps this activity on exactly one item's
        // listener list.
        if (boundItem != null) {
            boundItem.removeListener(this);
        }
        // The listener goes on the root item, so changes to the shared root reach the menu even
        // when feedItem wraps it.
        boundItem = feedItem.getRootItem();
        boundItem.addListener(this);
        FeedItem item = boundItem;
        // The image check runs on the root item, but the details check below runs on feedItem
        // itself.
        if (item.canShowImage(service)) {
            actionMenu.addItem(0, 2, 0, TextUtil.capitalize(service.getActionLabel()), 0)
                    .setIconResource(AndroidUtil.getActionIcon(service, isActivityActionBar))
                    .setClickListener(new FeedShareMenuListener(this))
                    .setEnabledState(true).setShowAsAction(1);
        }
        if (feedItem.getDescription() != null) {
            actionMenu.addItem(StringIds.view_details)
                    .setClickListener(new FeedUtilMenuListener(this, feedItem));
        }
        // Share is shown with show-as-action value 1 in this menu.
        this.addShareMenuItem(actionMenu, feedItem, isActivityActionBar, 1);
    }

    @Override
    public final void onItemChanged(FeedItem feedItem) {
        // Checked only when the item is liked and the user holds an account for the item's social
        // service; if either is missing, it is unchecked.
        boolean enabled = FlipboardManager.instance.getUser().findAccount(feedItem.socialKey) != null && feedItem.isLiked();
        FLActionBar bar = this.getFLActionBar();
        if (bar != null && bar.getMenu() != null) {
            // Menu id 1 carries the liked state; if no such item exists, nothing changes.
            MenuItem item = bar.getMenu().getItemById(1);
            if (item != null) {
                item.setChecked(enabled);
            }
        }
    }

    /**
     * share is passed straight to setShowAsAction; the overflow entries are added whether or not
     * the item can be shared.
     */
    public final void addShareMenuItem(ActionMenu actionMenu, FeedItem feedItem, boolean isActivityActionBar, int share) {
        if (feedItem.getRootItem().canShare) {
            actionMenu.addItemFromTitleRes(0, StringIds.share)
                    .setClickListener(new FeedShareMenuAction(this, feedItem))
                    .setIconResource(isActivityActionBar ? DrawableRes.ic_share_action_bar : DrawableRes.ic_share)
                    .setEnabledState(true).setShowAsAction(share);
        }
        // Uses this activity's section field, not a caller-supplied one.
        this.addOverflowMenuItems(actionMenu, feedItem, section, this);
    }

    public final void openItem(FeedItem item, Section section) {
        // When offline, only a toast is shown; nothing is queued and no screen opens.
        if (!Connectivity.instance.isConnected()) {
            MessageToast.showMessage(this, this.getString(StringIds.no_network_message));
        } else {
            // Content that exists but is not loaded yet is queued for saving, followed by the same
            // null entry used when detaching.
            if (item.hasContent && !item.contentLoaded) {
                FlipboardManager.instance.queueSaveItem(section, item);
                FlipboardManager.instance.queueSaveItem(section, null);
            }
            // The extras use the same keys that onCreate reads, with the section's alias id.
            String sectionId = section.getSectionIdAlias();
            String boxedId = item.getBoxedId();
            Intent intent = new Intent(this,
                    FlipboardApplication.instance.isTablet() ? DetailTabletActivity.class : DetailActivity.class);
            intent.putExtra("sid", sectionId);
            intent.putExtra("extra_current_item", boxedId);
            // Request code 101; onActivityResult here handles only code 1, so this result goes
            // only to the superclass.
            this.startActivityForResult(intent, 101);
        }
    }

    /**
     * Title and button come from the root item's service. A followStyle of "subscribe" switches
     * both the message format and the button text. The message is filled with author display name,
     * account title and service display name.
     */
    public final void showFollowDialog(FeedItem feedItem, Account account, Section owner) {
        FeedItem rootItem = feedItem.getRootItem();
        ConfigService service = flipboardManager.getConfigService(rootItem.socialKey);
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitle(TextUtil.toTitle(service.getFollowLabel()));
        dialogBuilder.setMessage(Strings.format(
                service.followStyle != null && service.followStyle.equals("subscribe") ? getResources().getString(StringIds.subscribe_to_format)
                        : getResources().getString(StringIds.follow_on_format),
                rootItem.authorDisplayName, account.getTitle(), service.getDisplayName()));
        dialogBuilder.setNegativeButton(StringIds.cancel);
        dialogBuilder.setPositiveButton(service.followStyle != null && service.followStyle.equals("subscribe") ? getResources().getString(StringIds.subscribe_button)
                : getResources().getString(StringIds.follow_button));
        // The callback gets the root item, not the possibly wrapping feedItem.
        dialogBuilder.setListener(new FeedFollowDialogCallback(this, rootItem, owner, service));
        dialogBuilder.show(getSupportFragmentManager(), "follow");
    }

    public final void share() {
        if (this.section != null && this.currentItem2 != null) {
            SocialHelper.share(this, this.section, this.currentItem2);
        } else {
            this.log.info("can't share, missing section=%s or item=%s", this.section, this.currentItem2);
        }
    }

    @Override
    protected final String getFeedId() {
        // Without a section, the superclass supplies the feed id.
        return this.section != null ? this.section.getLocalId() : super.getFeedId();
    }

    @Override
    public final Section getFeed() {
        return this.section;
    }

    /**
     * True only when order names a sectionId different from this section's alias. For example, "a"
     * against alias "b" gives true; a null order or null sectionId gives false.
     */
    public final boolean isOtherSection(Metadata order) {
        return order != null && order.sectionId != null && !order.sectionId.equals(this.section.getSectionIdAlias());
    }

    public final void showAuthorOptions(Metadata order, ItemPopupWindow popup) {
        // Checked only when assertions are enabled.
        assert order.displayName != null;
        // Builds a stand-alone item from the metadata so that the normal item options can act on
        // an author.
        FeedItem authorItem = new FeedItem();
        authorItem.socialKey = order.socialKey;
        authorItem.authorDisplayName = order.displayName;
        // the mute dialogs name the author by getAuthorName
        authorItem.authorFullName = order.displayName;
        authorItem.authorUsername = order.username;
        authorItem.authorId = order.userId;
        // the follow request names the author by these two
        authorItem.username = order.username;
        authorItem.serviceUserId = order.userId;
        authorItem.authorImage = order.image;
        this.showItemOptions(authorItem, order, popup);
    }

    /**
     * labels and actions grow in step, so the label at index i runs the action at index i through
     * FeedDialogItemCallback. Block is always last. For example, in cover stories, with another
     * section and a followable account, the dialog has 4 entries.
     */
    public final void showItemOptions(FeedItem feedItem, Metadata order, ItemPopupWindow popup) {
        ConfigService service = flipboardManager.getConfigService(feedItem.socialKey);
        ArrayList labels = new ArrayList();
        ArrayList actions = new ArrayList();
        if (this.isOtherSection(order)) {
            labels.add(this.getResources().getString(StringIds.view_author_section));
            actions.add(new FeedSubscribeDialogListener(this, popup, order));
        }

        // Looked up by the item's social key; a null account hides the follow entry.
        Account account = this.sectionManager.findAccount(feedItem.socialKey);
        if (service.canFollow() && account != null) {
            labels.add(TextUtil.toTitle(service.getFollowLabel()));
            actions.add(new FeedDialogConfirmListener(this, feedItem, account));
        }

        // The section-level entry is offered only in cover stories.
        if (this.section.isCoverStories()) {
            labels.add(Strings.format(this.getResources().getString(StringIds.section_option_format), this.section.getTitle()));
            actions.add(new FeedMuteDialogListener(this, feedItem, service));
        }

        // Formatted with no arguments; the label text depends only on whether this is cover
        // stories.
        labels.add(Strings.format(this.getResources().getString(
                this.section.isCoverStories() ? StringIds.item_option_in_section : StringIds.item_option)));
        actions.add(new FeedBlockDialogListener(this, feedItem, service));

        DialogBuilder optionsDialog = new DialogBuilder();
        // Passing a zero-length array makes toArray allocate one of the right size.
        optionsDialog.setItems((CharSequence[]) labels.toArray(new CharSequence[0]));
        optionsDialog.setListener(new FeedDialogItemCallback(this, actions));
        optionsDialog.show(this.getSupportFragmentManager(), "choose");
    }

    public final void addOverflowMenuItems(ActionMenu actionMenu, FeedItem feedItem, Section section, FlipboardActivity activity) {
        // Without a sourceURL, no overflow entries are added.
        if (feedItem.sourceURL != null) {
            // The root is used only by the extra action below.
            FeedItem root = feedItem.getRootItem();
            actionMenu.addItemFromTitleRes(0, 0, 0, StringIds.overflow_section_action).setClickListener(new FeedReadLaterMenuListener(this, section, feedItem, activity)).setEnabledState(true).setShowAsAction(0);
            actionMenu.addItemFromTitleRes(0, 0, 0, StringIds.overflow_item_action).setClickListener(new FeedOpenLinkMenuListener(this, feedItem, activity)).setEnabledState(true).setShowAsAction(0);
            actionMenu.addItemFromTitleRes(0, 0, 0, StringIds.overflow_item_section_action).setClickListener(new FeedFlagMenuListener(this, feedItem, section, activity)).setEnabledState(true).setShowAsAction(0);
            // The extra action needs both manager flags to be set.
            if (flipboardManager.flipsterEnabled && flipboardManager.extraMenuEnabled) {
                actionMenu.addItemFromTitleRes(0, 0, 0, StringIds.overflow_extra_action).setClickListener(new FeedMenuActionListener(this, section, root)).setEnabledState(true).setShowAsAction(0);
            }

            // The content action needs all three: content exists, saving is allowed and the
            // content is loaded.
            if (feedItem.hasContent && feedItem.canSave && feedItem.contentLoaded) {
                actionMenu.addItemFromTitleRes(0, 0, 0, StringIds.overflow_content_action).setClickListener(new FeedMarkUnreadMenuListener(this, feedItem, section)).setEnabledState(true).setShowAsAction(0);
            }

        }
    }

    @Override
    public PageBitmap getCurrentPage() {
        // These screens supply no page bitmap.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 reads currentItem, not currentItem2, and clears it before the result
        // check, so a later result cannot resend it. -1 is Activity.RESULT_OK.
        if (requestCode == 1) {
            FeedItem feedItem = this.currentItem;
            this.currentItem = null;
            if (resultCode == -1 && feedItem != null) {
                this.sendItemAction(this.section, feedItem);
            }
        }

        // The superclass sees every result, including code 1.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // An ActionMenuItem runs its own click handler; if it reports false, or the item is of
        // another type, the superclass handles it.
        return item instanceof ActionMenuItem && ((ActionMenuItem) item).performClick() ? true : super.onMenuItemSelected(featureId, item);
    }
}
