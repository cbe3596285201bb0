/*
 * Builds short display strings for feed items. summarize and summarizeNames turn a list of items
 * into one line naming their distinct root-item authors, cut near 70 characters with a count of
 * the rest. getActivitySummary totals like, comment, share and reshare counts of an item and its
 * replies into one localized line. Names are gathered and deduplicated first, then formatSummary
 * is run again as each name is added so the length can be measured. Activity counts go into an
 * ordered map keyed by a singular/plural format pair and are rendered last.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import flipboard.app.StringIds;
import flipboard.model.ActivityCounts;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.util.Strings;

public final class ActivitySummaryFormatter {
    protected Context context;

    public ActivitySummaryFormatter(Context context) {
        this.context = context;
    }

    /**
     * Returns "" for a null or empty list. Names keep the order they first appear in, each appears
     * once, and items without a root author name are skipped.
     */
    public final String summarize(List<FeedItem> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (FeedItem feedItem : list) {
            String sourceName = getSourceName(feedItem);
            if (sourceName != null && !names.contains(sourceName)) {
                names.add(sourceName);
            }
        }
        List<String> shownNames = new ArrayList<>();
        for (String str : names) {
            shownNames.add(str);
            // The name that pushes the text past 70 characters stays in, so the result can be
            // longer than 70. Example: with five names, if the text passes 70 once the third is
            // added, three are shown and the hidden count is 2, which selects the
            // summary_many_more template.
            if (formatSummary(shownNames, names.size()).length() > 70) {
                break;
            }
        }
        return formatSummary(shownNames, names.size());
    }

    /**
     * Same steps as summarize but without the null and empty check. A null list throws
     * NullPointerException, while an empty list still gives "" because formatSummary returns ""
     * when nothing is shown.
     */
    public final String summarizeNames(List<FeedItem> list) {
        List<String> names = new ArrayList<>();
        for (FeedItem feedItem : list) {
            String sourceName = getSourceName(feedItem);
            if (sourceName != null && !names.contains(sourceName)) {
                names.add(sourceName);
            }
        }
        List<String> shownNames = new ArrayList<>();
        for (String str : names) {
            shownNames.add(str);
            if (formatSummary(shownNames, names.size()).length() > 70) {
                break;
            }
        }
        return formatSummary(shownNames, names.size());
    }

    /**
     * Reads the author of getRootItem(), not of the item itself, so items sharing a root give one
     * name. Returns null for a null item or a missing name, and callers skip nulls.
     */
    private static String getSourceName(FeedItem feedItem) {
        if (feedItem != null) {
            String authorName = feedItem.getRootItem().getAuthorName();
            if (authorName != null) {
                return authorName;
            }
        }
        return null;
    }

    /**
     * totalCount is the number of distinct names, and hiddenCount is how many were left out. The
     * template is chosen by hiddenCount: 0 means all names shown, 1 means one more, above 1 means
     * the remaining count. A negative hiddenCount gives "".
     */
    private String formatSummary(List<String> list, int totalCount) {
        int size = list.size();
        Resources resources = this.context.getResources();
        int hiddenCount = totalCount - size;
        if (size == 0) {
            return "";
        }
        if (size == 1 && hiddenCount == 0) {
            return Strings.format(resources.getString(StringIds.summary_single), list.get(0));
        } else if (hiddenCount == 0) {
            // Example: [A, B, C] passes "A, B" and "C" as separate arguments, so the template
            // decides how the last name is joined.
            return Strings.format(resources.getString(StringIds.summary_all), join(list.subList(0, list.size() - 1), ", "), list.get(list.size() - 1));
        } else if (hiddenCount == 1) {
            return Strings.format(resources.getString(StringIds.summary_one_more), join(list, ", "), Integer.valueOf(1));
        } else {
            if (hiddenCount > 0) {
                return Strings.format(resources.getString(StringIds.summary_many_more), join(list, ", "), Integer.valueOf(hiddenCount));
            }
            return "";
        }
    }

    /**
     * Example: [A, B] with ", " gives "A, B"; a single element comes back with no separator.
     */
    private static String join(List<String> strings, String separator) {
        if (strings.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder(strings.get(0));
        for (int i = 1; i < strings.size(); i++) {
            stringBuilder.append(separator);
            stringBuilder.append(strings.get(i));
        }
        return stringBuilder.toString();
    }

    /**
     * Adds the count to any total already stored under the same key. A null key or a count of zero
     * or less changes nothing, which is how hidden likes and services without share wording drop
     * out.
     */
    private static void addCount(HashMap<String, Integer> hashMap, String str, int i) {
        if (str != null && i > 0) {
            if (hashMap.containsKey(str)) {
                i += hashMap.get(str).intValue();
            }
            hashMap.put(str, Integer.valueOf(i));
        }
    }

    /**
     * Turns one item's counts into label-keyed totals, choosing the wording from the config of
     * service str. Each key is a pair of format strings that getActivitySummary later splits by
     * count.
     */
    private static void addActivityCounts(Context context, HashMap<String, Integer> hashMap, String str, ActivityCounts activityCounts) {
        String label;
        String str2 = null;
        ConfigService config = FlipboardManager.instance.getConfigService(str);
        if (activityCounts.likeCount > 0) {
            if (config.hideLikes) {
                label = null;
            } else if (config.likeType != null) {
                if (config.likeType.equals("favorite")) {
                    label = Strings.format("%s/%s", context.getResources().getString(StringIds.favorite_count_singular), context.getResources().getString(StringIds.favorite_count_plural));
                } else if (config.likeType.equals("plusOne")) {
                    label = Strings.format("%s/%s", context.getResources().getString(StringIds.plus_one_count), context.getResources().getString(StringIds.plus_one_count));
                } else {
                    label = Strings.format("%s/%s", context.getResources().getString(StringIds.like_count_singular), context.getResources().getString(StringIds.like_count_plural));
                }
            } else {
                label = Strings.format("%s/%s", context.getResources().getString(StringIds.like_count_singular), context.getResources().getString(StringIds.like_count_plural));
            }
            addCount(hashMap, label, activityCounts.likeCount);
        }
        if (activityCounts.commentCount > 0) {
            addCount(hashMap, Strings.format("%s/%s", context.getResources().getString(StringIds.comment_count_singular), context.getResources().getString(StringIds.comment_count_plural)), activityCounts.commentCount);
        }
        if (activityCounts.shareCount > 0) {
            String singular = config.getShareCountSingular();
            String plural = config.getShareCountPlural();
            // Share wording comes from the service config. If either form is missing the key is
            // null and the count is dropped. Example: "share" and "shares" give "%d share/%d
            // shares".
            addCount(hashMap, singular != null && plural != null ? "%d " + singular + "/%d " + plural : null, activityCounts.shareCount);
        }
        if (activityCounts.reshareCount > 0) {
            String singular = config.getReshareCountSingular();
            String plural = config.getReshareCountPlural();
            addCount(hashMap, singular != null && plural != null ? "%d " + singular + "/%d " + plural : str2, activityCounts.reshareCount);
        }
    }

    /**
     * Totals the counts of the item and of each reply that has socialInfo, so equal labels from
     * different items add up. The LinkedHashMap keeps labels in the order first added: the item's
     * own likes, comments, shares and reshares come first, then any new labels from replies.
     * Returns "" when no count was positive.
     */
    public static String getActivitySummary(Context context, FeedItem feedItem) {
        HashMap<String, Integer> linkedHashMap = new LinkedHashMap<>();
        if (feedItem.socialInfo != null) {
            addActivityCounts(context, linkedHashMap, feedItem.socialKey, feedItem.socialInfo);
        }
        if (feedItem.replies != null) {
            for (FeedItem feedItem2 : feedItem.replies) {
                if (feedItem2.socialInfo != null) {
                    addActivityCounts(context, linkedHashMap, feedItem2.socialKey, feedItem2.socialInfo);
                }
            }
        }
        if (linkedHashMap.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Integer> entry : linkedHashMap.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(context.getString(StringIds.activity_count_separator));
            }
            String str = entry.getKey();
            int intValue = entry.getValue().intValue();
            // keys hold "singular/plural" formats
            int indexOf = str.indexOf(47);
            if (indexOf >= 0) {
                // A count of exactly 1 takes the part before the separator, and any other count
                // takes the part after. Example: "%d share/%d shares" with 3 gives "3 shares", and
                // with 1 gives "1 share".
                String format = intValue == 1 ? str.substring(0, indexOf) : str.substring(indexOf + 1);
                stringBuilder.append(Strings.format(format, Integer.valueOf(intValue)));
            } else {
                // A key with no separator is logged and contributes no text.
                FlipboardManager.serviceLog.warning("invalid activity counts key format: %s", str);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Only likeType "plusOne" gets the plus-one label; a null or any other likeType gets the
     * ordinary like label.
     */
    public static String getLikeLabel(Context context, ConfigService config) {
        if (config.likeType == null || !config.likeType.equals("plusOne")) {
            return context.getResources().getString(StringIds.like_label);
        }
        return context.getResources().getString(StringIds.plus_one_label);
    }

    /**
     * "favorite", "star" and "plusOne" each have their own label; a null or any other likeType
     * falls back to the default.
     */
    public static String getShareLabel(Context context, ConfigService config) {
        if (config.likeType != null) {
            if (config.likeType.equals("favorite")) {
                return context.getString(StringIds.share_label_favorite);
            }
            if (config.likeType.equals("star")) {
                return context.getString(StringIds.share_label_star);
            }
            if (config.likeType.equals("plusOne")) {
                return context.getString(StringIds.share_label_plus_one);
            }
        }
        return context.getString(StringIds.share_label_default);
    }
}
