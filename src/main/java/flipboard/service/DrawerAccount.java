package flipboard.service;

import java.util.List;

/**
 * The user's own entry of the content drawer: the sections shown in the table of contents.
 */
public final class DrawerAccount {
    final UserSession user;

    DrawerAccount(UserSession user) {
        this.user = user;
    }

    public final List getSectionItems() {
        return user.getVisibleSections();
    }
}
