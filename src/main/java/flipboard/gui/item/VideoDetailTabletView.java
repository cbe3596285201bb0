/*
 * Detail view for a video item. onFinishInflate finds the image, its parent container and the
 * description, info and action views, makes the image animated and fit-scaled, and attaches a
 * VideoDetailTabletListener; bind then fills these views from a FeedItem, so it must run after
 * inflation. The item is set as the tag of both the image and the action view so their handlers
 * can recover it.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import flipboard.gui.FLImageView;
import flipboard.gui.ScaleMode;
import flipboard.gui.TextTarget;
import flipboard.model.FeedItem;
import flipboard.util.Log;
import flipboard.app.AppIds;

public class VideoDetailTabletView extends RelativeLayout implements ItemProvider {
    public static final Log log = Log.forTag("videodetail");

    FLImageView imageView;
    /** Holds the video's image; coloured when the image fails to load. */
    View videoContainer;
    private TextTarget descriptionView;
    private TextTarget infoView;
    private View actionView;

    private FeedItem item;
    String title;
    String description;

    public VideoDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bind(FeedItem item) {
        this.item = item;

        // The title comes from getDescription, while the description field holds the caption text,
        // or null when the item has none.
        this.title = item.getDescription();

        this.description = item != null && item.captionText != null ? item.captionText : null;

        imageView.setImageItem(item);

        descriptionView.setText(this.description);
        imageView.setTag(item);
        actionView.setTag(item);

        infoView.setText(item.getSourceDomain());
    }

    @Override
    public final FeedItem getFeedItem() {
        return item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView) findViewById(AppIds.image);
        // videoContainer is whatever parent holds the image in the inflated layout.
        videoContainer = (View) imageView.getParent();
        imageView.setListener(new VideoDetailTabletListener(this));

        imageView.setAnimated(true);
        // Any pending load is cancelled so the image stays empty until bind supplies an item.
        imageView.cancelLoad();
        imageView.setScaleType(ScaleMode.FIT);

        descriptionView = (TextTarget) findViewById(AppIds.description);
        infoView = (TextTarget) findViewById(AppIds.info);
        actionView = findViewById(AppIds.action);
    }
}
