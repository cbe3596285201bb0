package flipboard.gui.item;

import android.content.Context;
import android.view.View;

import flipboard.app.AppIds;
import flipboard.app.R;
import flipboard.app.LayoutRes;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.util.Strings;

import java.util.List;

/**
 * Phone card for an album: its title, the first photos and the number of photos. An album takes
 * a page of its own.
 */
public final class AlbumItemView extends SectionItem {
    /** The image views the photos go in, in order. */
    private static final int[] PHOTO_IDS = {AppIds.image, R.id.item_image, R.id.cover_image};

    public AlbumItemView(Context context, FeedItem item) {
        super(context, item);
    }

    @Override
    public final boolean needsOwnPage() {
        return true;
    }

    /** The album's first photo: the section finds an album's items by its photos (Section.findItem). */
    @Override
    protected final FeedItem getOpenedItem() {
        FeedItem rootItem = item.getRootItem() != null ? item.getRootItem() : item;
        return rootItem.childItems != null && !rootItem.childItems.isEmpty() ? rootItem.childItems.get(0) : item;
    }

    @Override
    protected final int getLayoutId(int count) {
        return LayoutRes.album_item;
    }

    @Override
    public final void prepare(int width, int height) {
        super.prepare(width, height);
        FeedItem rootItem = item.getRootItem() != null ? item.getRootItem() : item;
        List<FeedItem> photos = rootItem.albumItems;
        int shown = 0;
        for (int id : PHOTO_IDS) {
            View view = findViewById(id);
            if (!(view instanceof FLImageView)) {
                continue;
            }
            if (photos != null && shown < photos.size()) {
                ((FLImageView) view).setImageItem(photos.get(shown++));
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(GONE);
            }
        }
        int count = rootItem.albumCount > 0 ? rootItem.albumCount : (photos != null ? photos.size() : 0);
        setText(findViewById(R.id.count_label), Strings.format(getResources().getString(R.string.album_count_badge_templ), count));
    }
}
