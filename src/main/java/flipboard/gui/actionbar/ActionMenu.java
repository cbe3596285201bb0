/*
 * Keeps an ordered list of ActionMenuItem objects behind the Android Menu interface, so code
 * written against Menu can fill a custom action bar. Every add path funnels into the five-argument
 * addItem, which builds the item, resets its show-as-action value to 0 and appends it or inserts
 * it at a given index. Lookups walk that one list: findItem and removeItem act on the first item
 * whose itemId matches, and getItem reads by position. addDisplayModeItems and addArticleItems
 * build ready-made buttons for a feed item, pick icons by DisplayMode and wire click listeners
 * that call into SocialHelper and DescriptionUtil.
 */
package flipboard.gui.actionbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import flipboard.activities.FlipboardActivity;
import flipboard.app.DrawableRes;
import flipboard.app.StringIds;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;
import flipboard.util.AndroidUtil;
import flipboard.util.DescriptionUtil;
import flipboard.util.SocialHelper;
import flipboard.util.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionMenu implements Menu {
    /**
     * Used to build every item and to resolve string resources into titles.
     */
    private Context context;
    private boolean qwertyMode;
    private final FlipboardManager service = FlipboardManager.instance;
    /**
     * Raw list that holds only ActionMenuItem; getItemById and getItemAt cast each element, and
     * list order is the order callers see through getItem.
     */
    private ArrayList items = new ArrayList();

    public final MenuItem add(int titleRes) {
        return addItem(titleRes);
    }

    public final MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return addItemFromTitleRes(groupId, itemId, order, titleRes);
    }

    public final MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return addItem(groupId, itemId, order, title);
    }

    public final MenuItem add(CharSequence title) {
        return addItem(title);
    }

    public final MenuItem findItem(int id) {
        return getItemById(id);
    }

    public final MenuItem getItem(int index) {
        return getItemAt(index);
    }

    public ActionMenu(Context context2) {
        this.context = context2;
    }

    public final ActionMenuItem addItem(CharSequence title) {
        return addItem(0, 0, 0, title);
    }

    public final ActionMenuItem addItem(int titleRes) {
        return addItemFromTitleRes(0, 0, 0, titleRes);
    }

    // An index of -1 appends the item at the end.
    public final ActionMenuItem addItem(int groupId, int itemId, int order, CharSequence title, int index) {
        ActionMenuItem item = new ActionMenuItem(this.context, groupId, itemId, order, title);
        // The constructor defaults showAsAction to 1, but every item added here starts at 0, so a
        // caller that wants a bar button must call setShowAsAction(1) afterwards, as both item
        // builders below do.
        item.setShowAsAction(0);
        if (index == -1) {
            this.items.add(item);
        } else {
            // Any other index shifts later items right, so 0 makes the new item first; an index
            // below -1 or above size() throws IndexOutOfBoundsException.
            this.items.add(index, item);
        }
        return item;
    }

    public final ActionMenuItem addItem(int groupId, int itemId, int order, CharSequence title) {
        return addItem(groupId, itemId, order, title, -1);
    }

    public final ActionMenuItem addItemFromTitleRes(int itemId, int titleRes) {
        // Unlike the four-argument title-resource overload, this one inserts at index 0, so each
        // call puts its item in front of everything added before; group and order are 0.
        return addItem(0, itemId, 0, this.context.getString(titleRes), 0);
    }

    public final ActionMenuItem addItemFromTitleRes(int groupId, int itemId, int order, int titleRes) {
        // Appends; getString throws Resources.NotFoundException for an unknown resource id.
        return addItem(groupId, itemId, order, this.context.getString(titleRes));
    }

    public final SubMenu addSubMenu(CharSequence title) {
        return null;
    }

    public final SubMenu addSubMenu(int id) {
        return null;
    }

    public final SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return null;
    }

    public final SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return null;
    }

    public final int addIntentOptions(int groupId, int id, int order, ComponentName callerName, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final void removeItem(int id) {
        // Removes only the first item with that id and does nothing when none matches.
        ActionMenuItem item = getItemById(id);
        if (item != null) {
            this.items.remove(item);
        }
    }

    public final void removeGroup(int groupId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final void clear() {
        this.items.clear();
    }

    public final void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final void setGroupVisible(int group, boolean visible) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final void setGroupEnabled(int group, boolean enabled) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final boolean hasVisibleItems() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final ActionMenuItem getItemById(int id) {
        // Linear scan in list order: with duplicate ids the earliest item wins, and null comes
        // back when none matches, so a caller that chains on the result needs the id to be
        // present.
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            ActionMenuItem menuItem = (ActionMenuItem) iterator.next();
            if (menuItem.itemId == id) {
                return menuItem;
            }
        }
        return null;
    }

    public final int size() {
        return this.items.size();
    }

    public final ActionMenuItem getItemAt(int index) {
        // Positions reflect the index-0 inserts as well as appends; an out-of-range index throws
        // IndexOutOfBoundsException from ArrayList.
        return (ActionMenuItem) this.items.get(index);
    }

    public final void close() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    public final boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    public final boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    public final void setQwertyMode(boolean isQwerty) {
        this.qwertyMode = isQwerty;
    }

    /**
     * Adds one social-card button with id 3 in front of existing items, only when
     * UserSession.isNotInLaunch() is true and SocialHelper.isStatus accepts the root item;
     * otherwise the menu is left unchanged.
     */
    public final void addDisplayModeItems(final FlipboardActivity activity, final Section section, final FeedItem item, DisplayMode displayMode) {
        this.service.getUser();
        if (UserSession.isNotInLaunch() && SocialHelper.isStatus(item.getRootItem())) {
            int iconId;
            // GREY and INVERTED get their own icon variants; any other mode falls back to the
            // default icon.
            switch (displayMode) {
                case GREY:
                    iconId = DrawableRes.social_card_button_grey;
                    break;
                case INVERTED:
                    iconId = DrawableRes.social_card_button_inverted;
                    break;
                default:
                    iconId = DrawableRes.social_card_button;
                    break;
            }
            addItemFromTitleRes(3, StringIds.social_card).setIconResource(iconId).setClickListener(new MenuItem.OnMenuItemClickListener() {
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    item.getRootItem();
                    // The listener hands the item as given, not its root, to openSocialCard.
                    SocialHelper.openSocialCard(item, section, activity);
                    return true;
                }
            }).setEnabledState(true).setShowAsAction(1);
        }
    }

    /**
     * Adds up to four items. The image, share and like items are each inserted at index 0 while
     * the description item is appended, so with all four present the list reads like, share,
     * image, description: image gives [image], share makes [share, image], like makes [like,
     * share, image], and the description lands last.
     */
    public final void addArticleItems(final FlipboardActivity activity, final Section section, final FeedItem item, DisplayMode displayMode) {
        final FeedItem rootItem = item.getRootItem();
        // The social checks run on the root item, and the service configuration is looked up by
        // its socialKey.
        ConfigService serviceInfo = FlipboardManager.instance.getConfigService(rootItem.socialKey);
        this.service.getUser();
        boolean hasAccount = UserSession.isNotInLaunch();
        // Needs both a session past launch and canShowImage for that service; the item gets id 2.
        if (hasAccount && rootItem.canShowImage(serviceInfo)) {
            addItem(0, 2, 0, TextUtil.formatTitle(serviceInfo.getImage()), 0).setIconResource(AndroidUtil.getImageIcon(serviceInfo, displayMode)).setClickListener(new MenuItem.OnMenuItemClickListener() {
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    SocialHelper.share(activity, section, rootItem);
                    return true;
                }
            }).setEnabledState(true).setShowAsAction(1);
        }
        // Depends only on canShare of the item itself, not on the session check, so it can appear
        // without the account items.
        if (item.canShare) {
            ActionMenuItem itemShare = addItemFromTitleRes(0, StringIds.share);
            itemShare.setClickListener(new MenuItem.OnMenuItemClickListener() {
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    SocialHelper.showShareMenu(item, activity);
                    return true;
                }
            });
            int iconId = DrawableRes.share_button;
            // With no default branch, any mode other than GREY or INVERTED keeps share_button.
            switch (displayMode) {
                case GREY:
                    iconId = DrawableRes.share_button_grey;
                    break;
                case INVERTED:
                    iconId = DrawableRes.share_button_inverted;
                    break;
            }
            itemShare.setIconResource(iconId);
            itemShare.setEnabledState(true);
            itemShare.setShowAsAction(1);
        }
        if (hasAccount && rootItem.canShow(serviceInfo)) {
            // The like item gets id 1, which its click listener uses to find it again.
            ActionMenuItem itemLike = addItem(0, 1, 0, TextUtil.formatTitle(ActivitySummaryFormatter.getShareLabel(activity, serviceInfo)), 0);
            itemLike.setIconResource(AndroidUtil.getLikeIcon(serviceInfo, displayMode));
            // markCheckable must come first: setCheckedState ignores its argument on an item that
            // is not checkable, so the initial liked state would be lost.
            itemLike.markCheckable();
            itemLike.setCheckedState(rootItem.isLiked());
            itemLike.setEnabledState(true);
            itemLike.setShowAsAction(1);
            itemLike.setClickListener(new MenuItem.OnMenuItemClickListener() {
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    SocialHelper.toggleLike(rootItem, activity, section);
                    // Re-reads isLiked after the toggle instead of flipping the old value, so the
                    // button shows whatever state toggleLike leaves; getItemById returns the first
                    // item with id 1, so an earlier id-1 item would receive this update instead.
                    ActionMenu.this.getItemById(1).setCheckedState(rootItem.isLiked());
                    return true;
                }
            });
        }
        // The description item gets no icon and keeps showAsAction 0.
        if (item.getDescription() != null) {
            addItem(StringIds.show_description).setClickListener(new MenuItem.OnMenuItemClickListener() {
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    DescriptionUtil.showDescription(activity, item, section);
                    return true;
                }
            });
        }
    }
}
