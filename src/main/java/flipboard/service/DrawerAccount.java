package flipboard.service;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.SectionLinkItem;

/**
 * The user's own entry of the content drawer: the sections shown in the table of contents.
 */
public final class DrawerAccount {
    final UserSession user;

    DrawerAccount(UserSession user) {
        this.user = user;
    }

    /** The sections as drawer entries (type 4), in the table of contents' order. */
    public final List getSectionItems() {
        List items = new ArrayList();
        for (Section section : user.getVisibleSections()) {
            SectionLinkItem item = new SectionLinkItem();
            item.remoteId = section.getSectionId();
            item.title = section.getTitle();
            item.service = section.getService();
            item.image = section.getImage();
            items.add(item);
        }
        return items;
    }
}
