package flipboard.gui.item;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.DimenIds2;
import flipboard.gui.FLImageView;
import flipboard.gui.ScaleMode;
import flipboard.model.FeedItem;

/**
 * Phone detail of an image: the whole picture on a dark background under a detail action bar
 * (back, share...). A tap on the picture hides or shows the bar; back shows it again first.
 */
public final class ImageDetailView extends InflateableDetailView implements View.OnClickListener {
    final FLImageView imageView;
    final DetailActionBar actionBar;

    public ImageDetailView(Activity activity, FeedItem item) {
        this(activity, item, null);
    }

    public ImageDetailView(Activity activity, String imageUrl) {
        this(activity, null, imageUrl);
    }

    private ImageDetailView(Activity activity, FeedItem item, String imageUrl) {
        super(activity, item);
        setBackgroundColor(getResources().getColor(ColorRes.imageDetailBackground));

        imageView = new FLImageView(activity);
        imageView.setId(AppIds.image);
        imageView.setScaleType(ScaleMode.FIT);
        imageView.setAnimated(true);
        imageView.setOnClickListener(this);
        addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        actionBar = new DetailActionBar(activity);
        actionBar.setId(AppIds.action_bar);
        actionBar.setDetailMode(true);
        actionBar.setInverted(true);
        int barHeight = (int) getResources().getDimension(DimenIds2.action_bar_height);
        addView(actionBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));

        if (item != null) {
            imageView.setImageItem(item);
        } else if (imageUrl != null) {
            imageView.setImageUrl(imageUrl);
        }
    }

    @Override
    public final void onClick(View v) {
        actionBar.setVisibility(actionBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /** Back while the bar is hidden brings the bar back; otherwise the caller closes the detail. */
    public final boolean handleBack() {
        if (actionBar.getVisibility() != VISIBLE) {
            actionBar.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public final boolean handleBackPress() {
        return handleBack();
    }
}
