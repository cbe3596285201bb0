package flipboard.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.DrawerItem;
import flipboard.util.Log;
import flipboard.util.ObserverList;
import flipboard.util.Observer;

/**
 * State of the content drawer: its top-level items, the item being shown and whether a drawer is
 * open. It passes the manager's events on to its own observers; sync rebuilds the top level from
 * the services list and tells observers with TOPLEVEL_INVALIDATED.
 */
public final class ServiceRegistry extends ObserverList implements Observer {
    public static final Log log = Log.getLog("content drawer");

    final Context context;
    private final List<DrawerItem> drawerItems = new ArrayList<>();
    private DrawerItem currentItem;
    private boolean active;
    private boolean savedState;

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
            if (drawerItems.isEmpty()) {
                sync();
            }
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
     * Rebuilds the top-level items from the services list.
     */
    public final void sync() {
        List<DrawerItem> items = new ArrayList<>();
        for (Object service : FlipboardManager.instance.getServiceList()) {
            if (service instanceof DrawerItem) {
                items.add((DrawerItem) service);
            }
        }
        synchronized (drawerItems) {
            drawerItems.clear();
            drawerItems.addAll(items);
        }
        notifyObservers(ManagerEvent.TOPLEVEL_INVALIDATED, drawerItems);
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
