/*
 * Detail view for one feed item: a fitted image with a load listener, a title, the item's source
 * domain, and a video button for video items. onFinishInflate looks up the child views, so it must
 * run before bindItem or setImageUrl.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import flipboard.app.AppIds;
import flipboard.gui.FLImageView;
import flipboard.gui.ScaleMode;
import flipboard.gui.TextTarget;
import flipboard.model.FeedItem;
import flipboard.util.Log;

/**
 * Detail view showing an item's image with its title and source.
 */
public class ImageDetailTabletView extends RelativeLayout implements ItemProvider {
    public static final Log logger = Log.create("imagedetail");

    String imageUrl;
    String title;
    FLImageView imageView;
    private ImageButton videoButton;
    private TextTarget subtitleView;
    private TextTarget titleView;

    private FeedItem item;

    public ImageDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the item's image, title (FeedItem.getTitleText) and source to the views.
     *
     * @param item
     */
    public final void bindItem(FeedItem item) {
        this.item = item;
        // imageUrl stores the item's description text; the image view is bound from the item
        // itself.
        this.imageUrl = item.getDescription();
        if (item != null && item.getTitleText() != null) {
            this.title = item.getTitleText();
        } else {
            this.title = (String) null;
        }

        this.imageView.setImageItem(item);
        this.titleView.setText(this.title);
        this.imageView.setTag(item);
        this.subtitleView.setText(item.getSourceDomain());
        // For video items the button is shown and tagged with the item, so its handler can reach
        // the item.
        if (item.type.equals("video")) {
            this.videoButton.setVisibility(View.VISIBLE);
            this.videoButton.setTag(item);
        }

    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        this.imageView.setImageUrl(imageUrl);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.imageView = (FLImageView) this.findViewById(AppIds.image);
        this.imageView.setListener((new ImageDetailLoadListener(this)));
        this.imageView.setAnimated(true);
        // Cancels any pending load before an item is bound; the image is scaled to fit inside the
        // view.
        this.imageView.cancelLoad();
        this.imageView.setScaleType(ScaleMode.FIT);
        titleView = (TextTarget) findViewById(AppIds.title);
        subtitleView = (TextTarget) findViewById(AppIds.subtitle);
        videoButton = (ImageButton) findViewById(AppIds.video_button);


    }

    @Override
    public final FeedItem getFeedItem() {
        return this.item;
    }


}
