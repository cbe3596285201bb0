/*
 * Builds a string of "@name " mentions for a feed item's author and each named attribute, in that
 * order. Names are kept in a set so each appears once, and the user's own screen name from the
 * account found under "twitter" is seeded first so it is left out. The result is empty when
 * nothing qualifies.
 */
package flipboard.util;

import flipboard.model.FeedItem;
import flipboard.model.Metadata;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.HashSet;
import java.util.Set;

public final class MentionBuilder {
    public static String buildMentions(FeedItem item) {
        Set<String> names = new HashSet<String>();
        Account account = FlipboardManager.instance.getUser().findAccount("twitter");
        if (account != null) {
            names.add(account.getScreenName());
        }
        StringBuilder sb = new StringBuilder();
        // Set.add returns false for a name already present, so repeats are skipped; for example,
        // author "ann" with attributes "ann" and "bob" gives "@ann @bob ".
        if (item.authorName != null && names.add(item.authorName)) {
            sb.append(Strings.format("@%s ", item.authorName));
        }
        if (item.attributes != null) {
            for (Metadata metadata : item.attributes) {
                if (metadata.name != null && names.add(metadata.name)) {
                    sb.append(Strings.format("@%s ", metadata.name));
                }
            }
        }
        return sb.toString();
    }
}
