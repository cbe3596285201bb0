package flipboard.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.DrawerItem;
import flipboard.model.FolderItem;
import flipboard.model.SectionGroupItem;
import flipboard.util.Log;
import flipboard.util.ObserverList;
import flipboard.util.Observer;

/**
 * State of the content drawer: its top-level items, the item being shown and whether a drawer is
 * open. It passes the manager's events on to its own observers; sync rebuilds the top level from
 * the user's sections, the services and the content guide, and tells observers with
 * TOPLEVEL_INVALIDATED.
 */
public final class ServiceRegistry extends ObserverList implements Observer {
    public static final Log log = Log.getLog("content drawer");

    final Context context;
    private final List<DrawerItem> drawerItems = new ArrayList<>();
    private DrawerItem currentItem;
    private boolean active;
    private boolean savedState;
    /** The content guide's sections and folders (contentGuide.json). */
    volatile List<FolderItem> guideSections;

    ServiceRegistry(Context context) {
        this.context = context;
        FlipboardManager.instance.addObserver(this);
    }

    @Override
    public final void onEvent(Object source, Object event, Object data) {
        notifyObservers(event, data);
    }

    public final void addListener(Observer observer) {
        addObserver(observer);
    }

    public final void setActive(boolean active) {
        this.active = active;
        if (active) {
            savedState = true;
            // an opening drawer lists the top level afresh: services or the guide may have loaded since
            sync();
        }
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean hasSavedState() {
        return savedState && currentItem != null;
    }

    public final DrawerItem getCurrentItem() {
        return currentItem;
    }

    public final void setCurrentItem(DrawerItem item) {
        currentItem = item;
    }

    public final List<DrawerItem> getDrawerItems() {
        return drawerItems;
    }

    /**
     * The current user's own sections, or null without a user.
     */
    public final DrawerAccount getCurrentAccount() {
        UserSession user = FlipboardManager.instance.getUser();
        return user == null ? null : new DrawerAccount(user);
    }

    /**
     * Rebuilds the top level in the order the drawers read it: the user's sections (the favorites
     * group, always as they are now), the user's own account, the other services, then the content
     * guide (the group whose feed is "featured").
     */
    public final void sync() {
        List<DrawerItem> items = new ArrayList<>();
        SectionGroupItem favorites = new SectionGroupItem() {
            @Override
            public List getChildren() {
                DrawerAccount account = getCurrentAccount();
                return account == null ? new ArrayList() : account.getSectionItems();
            }
        };
        favorites.groupId = favorites.feedId = "_favorites_";
        favorites.title = context.getString(R.string.drawer_favorites);
        items.add(favorites);
        SectionGroupItem services = group("accounts", context.getString(R.string.drawer_accounts));
        for (Object service : FlipboardManager.instance.getServiceList()) {
            if ("flipboard".equals(((ConfigService) service).id)) {
                items.add((DrawerItem) service);
            } else {
                services.items.add((DrawerItem) service);
            }
        }
        items.add(services);
        SectionGroupItem guide = group("featured", context.getString(R.string.content_guide));
        if (guideSections != null) {
            guide.items.addAll(guideSections);
        }
        items.add(guide);
        synchronized (drawerItems) {
            drawerItems.clear();
            drawerItems.addAll(items);
        }
        notifyObservers(ManagerEvent.TOPLEVEL_INVALIDATED, drawerItems);
    }

    private static SectionGroupItem group(String id, String title) {
        SectionGroupItem group = new SectionGroupItem();
        group.groupId = group.feedId = id;
        group.title = title;
        group.items = new ArrayList<>();
        return group;
    }

    /**
     * Forgets the drawer's saved place.
     */
    public final void flush() {
        savedState = false;
    }

    /**
     * Forgets everything; the next sync builds the top level again.
     */
    public final void reset() {
        synchronized (drawerItems) {
            drawerItems.clear();
        }
        currentItem = null;
        savedState = false;
    }
}
