/*
 * Groups feed items into one page by matching them against the tiles of an album template and
 * scoring how well they fit. The multi-item constructor fills tiles greedily. It may first gather
 * status items into one synthetic list item. Then, for each remaining tile, it picks the unused
 * item with the highest scoreItem result, and scoreItem uses scoreMedia for image, video and audio
 * items. The accumulated score is averaged per tile so groups can be compared. Parceling stores
 * only the template id, item ids, score and section id, and the reading constructor looks those up
 * again.
 */
package flipboard.gui.section;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import flipboard.app.FlipboardApplication;
import flipboard.model.AlbumTemplate;
import flipboard.model.AlbumTile;
import flipboard.model.FeedItem;
import flipboard.service.AdSlotImages;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Group implements Parcelable {
    public final Section section;
    public final AlbumTemplate template;
    public final List<FeedItem> items;
    /**
     * Fit rating set by the constructors. A higher value is a better fit, and -100000 marks a
     * template that could not be filled.
     */
    int score;

    /**
     * Package-level entry that GroupCreator uses to reach the private parcel constructor; the byte
     * argument is ignored.
     */
    Group(Parcel source, byte unused) {
        this(source);
    }

    Group(Section section, AlbumTemplate template, FeedItem feedItem) {
        this.template = template;
        // An immutable one-element list, so a single-item group's items must not be added to.
        this.items = Collections.singletonList(feedItem);
        if (feedItem.albumItems != null) {
            // Each album child adds 10, e.g. three children give a score of 30.
            this.score += feedItem.albumItems.size() * 10;
        }
        this.section = section;
    }

    Group(Section section, AlbumTemplate template, List<FeedItem> feedItems, boolean conserveFeaturedItems) {
        this.template = template;
        this.section = section;

        int screenWidth = AndroidUtil.getScreenWidth(); // pixels
        int screenHeight = AndroidUtil.getScreenHeight(); // pixels

        this.items = new ArrayList<>();

        // Ids placed so far, so that each item fills at most one tile.
        final Set<String> usedIds = new HashSet<>();
        final List<AlbumTile> tiles = new ArrayList<>(template.getTiles(conserveFeaturedItems));

        int startItem = 0;
        // Only the first tiles.size() feed items are candidates, e.g. a four-tile template looks
        // at items 0 to 3.
        int numberOfRelevantFeedItems = tiles.size();
        if (template.allowStatusList) {

            List<FeedItem> statusItems = new ArrayList<>();
            DisplayMetrics metrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
            // Fewer status rows fit when the font scale is larger. With density 2 and
            // scaledDensity 2 the limit is 6; with scaledDensity 2.6 it is 4.
            int maxStatusItems = (int) (6 * metrics.density / metrics.scaledDensity);
            // Scans at most three times the limit and stops once the limit is reached.
            for (int i = 0; statusItems.size() < maxStatusItems && i < maxStatusItems * 3 && i < feedItems.size(); i++) {
                FeedItem feedItem = feedItems.get(i);
                if ("status".equals(feedItem.type)) {
                    statusItems.add(feedItem);
                }
            }
            // The list is used only when it is full; otherwise the status items stay available to
            // ordinary tiles.
            if (statusItems.size() >= maxStatusItems) {
                for (FeedItem si : statusItems) {
                    usedIds.add(si.id);
                }
                score += statusItems.size() * 1000;

                // Widens the candidate window to twice the status count, e.g. six status items let
                // the first twelve feed items compete.
                numberOfRelevantFeedItems = Math.max(numberOfRelevantFeedItems, statusItems.size() * 2);

                FeedItem item = new FeedItem();
                item.type = "list";
                item.children = statusItems;
                this.items.add(item);
                // The synthetic list item takes tile 0, so tile matching starts at tile 1.
                startItem = 1;
            }
        }

        final List<FeedItem> sublist = feedItems.subList(0, Math.min(numberOfRelevantFeedItems, feedItems.size()));

        for (int ti = startItem; ti < tiles.size(); ti++) {
            // This local score shadows the field and holds the best tile score so far; this.score
            // holds the group total.
            int score = -100000;
            FeedItem bestAlbum = null;
            int albumIndex = 0;
            for (FeedItem feedItem : sublist) {
                // Album items and items already placed are never candidates, but albumIndex still
                // counts them, so it stays the item's position in the window.
                if (!feedItem.type.equals("album") && !usedIds.contains(feedItem.id)) {
                    int albumScore = 0;
                    // In sections with preserveOrder, and for one named service, an item gains
                    // 10000 on the tile whose index equals its position and loses 10000 on every
                    // other tile. Item n therefore strongly prefers tile n.
                    if (section.getInfo().preserveOrder || (section.getService() != null && section.getService().equals("nytimes"))) {
                        if (ti == albumIndex) {
                            albumScore += 10000;
                        } else {
                            albumScore += -10000;
                        }
                    }
                    // When order is preserved, only the positional score counts.
                    if (!section.getInfo().preserveOrder) {
                        albumScore += scoreItem(screenWidth, screenHeight, tiles.get(ti), feedItem, conserveFeaturedItems);
                    }
                    // The strict comparison keeps the earliest item on ties.
                    if (score < albumScore) {
                        bestAlbum = feedItem;
                        score = albumScore;
                    }
                }
                albumIndex++;
            }
            // With no candidate left for this tile, the group is marked unusable and construction
            // stops with items only partly filled.
            if (bestAlbum == null) {
                this.score = -100000;
                return;
            }
            this.score += Math.max(-100000, score);
            this.items.add(bestAlbum);
            usedIds.add(bestAlbum.id);
        }
        // Averages the total per tile, e.g. 3000 over three tiles gives 1000.
        this.score /= tiles.size();
    }

    /**
     * Rates how well one item suits one tile. Tile width and height are fractions of the available
     * pixels, and items of any other type get -10000.
     */
    static int scoreItem(int availableWidth, int availableHeight, AlbumTile tile, FeedItem item, boolean featured) {
        int ret;
        float width = tile.getWidth(featured);
        float height = tile.getHeight(featured);

        int widthPixels = (int) (availableWidth * width);
        int heightPixels = (int) (availableHeight * height);

        Resources resources = FlipboardApplication.instance.getResources();
        // Tile size in dp, e.g. an 800 px wide tile at density 2 is 400 dp.
        int widthDp = (int) (widthPixels / resources.getDisplayMetrics().density);
        int heightDp = (int) (heightPixels / resources.getDisplayMetrics().density);

        float aspect = (widthPixels / (float) heightPixels);
        boolean croppingAllowed = (featured && tile.featuredCropAllowed) || (!featured && tile.cropAllowed);
        DisplayMetrics metrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
        if (item.type.equals("status")) {
            ret = 0;
            // Status text favours wide tiles: +200 above aspect 1.2 and -200 below 0.8.
            if (aspect > 1.2F) ret += 200;
            if (aspect < 0.8F) ret -= 200;
            // Compares the tile area with 240000 square dp, scaled for font size, and tiles at
            // least that big are penalised in proportion. A 400x300 dp tile with equal densities
            // gives 0.5 here. The small-tile check below gives 150000 / 120000 = 1.25. Neither
            // penalty applies, so only the +200 for aspect 1.33 remains.
            float relativeText = (widthDp * heightDp) / 240000f / metrics.scaledDensity * metrics.density;
            if (relativeText >= 1) {
                ret += (int) (-3000 * relativeText);
            }
            relativeText = 150000f / (widthDp * heightDp) * metrics.scaledDensity / metrics.density;
            if (relativeText >= 1.5) {
                ret += (int) (-1500 * relativeText);
            }
        } else if (item.type.equals("image")) {
            ret = scoreMedia(item, aspect, widthPixels, heightPixels);

            // A croppable image can be cropped to the tile's shape and gains 2500.
            if (croppingAllowed && item.isCroppable(width, height)) {
                ret += 2500;
            }
        } else if (item.type.equals("post")) {

            ret = 0;

            if (croppingAllowed && item.isCroppable(width, height)) {
                ret += 1000;
            }

            // Each item dimension over half the tile's pixel dimension adds 500.
            if (item.width > widthPixels / 2) ret += 500;
            if (item.height > heightPixels / 2) ret += 500;

            // Expected text area in square dp, grown for larger font scales. It is cut to a
            // quarter for a missing or short source hash, or to a half below 100 characters.
            int expectedHeaderHeight = (int) (240000 * metrics.scaledDensity / metrics.density);
            if (item.getSourceHash() == null || item.getSourceHash().length() < 40) {
                expectedHeaderHeight /= 4;
            } else if (item.getSourceHash().length() < 100) {
                expectedHeaderHeight /= 2;
            }
            int expectedArea = expectedHeaderHeight;
            if (item.getTitle() != null) {
                // A title adds area derived from the item's size, capped at the header estimate.
                expectedArea += (int) (Math.min(item.width * item.height / metrics.density / metrics.density * 4, expectedHeaderHeight));
            }
            float relativeText = widthDp * heightDp / expectedArea;
            // Tiles larger than the expected text area are penalised in proportion. Otherwise,
            // tiles too small for the expected text by a ratio of 1.2 or more are penalised.
            if (relativeText >= 1) {
                ret += (int) (-3000 * relativeText);
            } else {
                float expectedTextHeight = expectedHeaderHeight;
                if (item.getTitle() != null) {
                    expectedTextHeight += 30000 / metrics.density / metrics.density;
                }
                relativeText = expectedTextHeight / (widthDp * heightDp);
                if (relativeText >= 1.2) {
                    ret += (int) (-1000 * relativeText);
                }
            }
        } else if (item.type.equals("video")) {
            ret = 0;
            ret += scoreMedia(item, aspect, widthPixels, heightPixels);
        } else if (item.type.equals("audio")) {
            ret = 0;
            ret += scoreMedia(item, aspect, widthPixels, heightPixels);
        } else {
            ret = -10000;
        }
        return ret;
    }

    /**
     * Scores media by how close the item's aspect ratio and pixel size are to the tile's.
     */
    private static int scoreMedia(FeedItem item, float aspect, int widthPixels, int heightPixels) {
        int ret;
        int iw = item.width;
        int ih = item.height;
        // Uses a 480x320 size when the height is 0, or when the width is 0 and localized text
        // exists.
        if (item.getLocalizedText() != null && item.width == 0 || item.height == 0) {
            iw = 480;
            ih = 320;
        }
        if (iw <= 0 || ih <= 0) {
            // An item without a usable size loses twice the tile's larger side, e.g. -1600 for an
            // 800x600 tile.
            ret = 0 + (Math.max(widthPixels, heightPixels) * -2);
        } else {
            ret = 0;
            float itemAspect = iw / (float) ih;
            // Example: a 1.5 image on a 1.33 tile has an error of 0.17, which earns neither bonus
            // nor penalty. Errors above 0.2 lose 10000 per unit.
            float aspectError = Math.abs(itemAspect - aspect);
            if (aspectError > 0.2) {
                ret += -10000 * aspectError;
            }
            // Errors under 0.15 gain 300, and errors under 0.10 gain 1500 in total.
            if (aspectError < 0.15) {
                ret += 300;
                if (aspectError < 0.10) {
                    ret += 600;
                    if (aspectError < 0.6) {
                        ret += 600;
                    }
                }
            }
            float sizeError;
            // This is integer division, so a tile at least three times the image width, or height,
            // loses 1000 times that ratio on each such axis.
            sizeError = widthPixels / iw;
            if (sizeError > 2) {
                ret += -1000 * sizeError;
            }
            sizeError = heightPixels / ih;
            if (sizeError > 2) {
                ret += -1000 * sizeError;
            }
        }
        return ret;
    }

    /**
     * Returns true for an empty item list.
     */
    public final boolean allItemsOfType(String type) {
        for (FeedItem item : items) {
            if (!item.type.equals(type)) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(template.id);
        int pos = 0;
        for (FeedItem item : items) {
            pos++;
            sb.append(" Item ").append(pos).append(": ");
            sb.append(item.type);
            sb.append(", ");
            sb.append(item.getResolvedUrl());
            sb.append(", ");
            sb.append(item.id);
        }
        return sb.toString();
    }

    public static final Creator CREATOR = new GroupCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only ids are written, so the reader must find the same template, section and items
        // again. An AdGroup is read back as a plain Group, without its ad.
        Bundle bundle = new Bundle();
        bundle.putString("template", template.id);
        String[] itemIds = new String[items.size()];
        int pos = 0;
        for (FeedItem item : items) {
            itemIds[pos++] = item.id;
        }
        bundle.putStringArray("itemIds", itemIds);
        bundle.putInt("score", score);
        bundle.putString("sectionId", section.getLocalId());
        parcel.writeBundle(bundle);
    }

    private Group(Parcel source) {
        Bundle bundle = source.readBundle();
        template = FlipboardApplication.instance.getSectionLayout(bundle.getString("template"));
        String[] itemIds = bundle.getStringArray("itemIds");
        this.items = new ArrayList<>(itemIds.length);
        String sectionId = bundle.getString("sectionId");
        section = FlipboardManager.instance.getUser().findSection(sectionId);
        // If the section is not found, the group comes back with no items.
        if (section != null) {
            for (String itemId : itemIds) {
                items.add(section.findItem(itemId));
            }
        }
        score = bundle.getInt("score");
    }

    public static class AdGroup extends Group {
        public int adScore;
        public AdSlotImages ad;

        public AdGroup(Section section, AlbumTemplate template, FeedItem item, AdSlotImages ad) {
            super(section, template, item);
            this.adScore = ad.getPage();
            this.ad = ad;
        }
    }
}
