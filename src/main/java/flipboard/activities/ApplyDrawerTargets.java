/*
 * Main-thread step that fills the content drawer adapter with one page of results from
 * ContentDrawerTargetsCallback. It adds the optional account entry first, then sets the next-page
 * token, then adds each DrawerItem in list order.
 */
package flipboard.activities;

import flipboard.model.DrawerItem;
import flipboard.service.Account;

import java.util.Iterator;
import java.util.List;

final class ApplyDrawerTargets implements Runnable {
    final List items;
    final ContentDrawerTargetsCallback parent;
    final Account service;
    final String title;


    ApplyDrawerTargets(ContentDrawerTargetsCallback parent, Account service, String title, List items) {
        this.parent = parent;
        this.service = service;
        this.title = title;
        this.items = items;
    }

    @Override
    public final void run() {
        // Null unless the section is the flipboard one, so other sections get no account row.
        if (this.service != null) {
            this.parent.view.adapter.addAccount(this.service);
        }

        this.parent.view.setNextPageToken(this.title);
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            DrawerItem item = (DrawerItem) iterator.next();
            this.parent.view.adapter.addItem(item);
        }
    }
}
