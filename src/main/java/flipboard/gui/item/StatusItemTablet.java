/*
 * Lays out a status post as an icon on the left, a title across the remaining width, and beneath
 * the title an image beside a stack of author, time and optional source lines, with the whole
 * block centred vertically. onFinishInflate looks up the children; onMeasure sizes the lower row
 * first and gives the title whatever height remains; onLayout places the children using the
 * bottomHeight that onMeasure stored. For status items, bindItem fills the children, preferring
 * the original item of a reshared post, and registers on the root item so changes post a refresh
 * to the main thread; the listener is removed on detach.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.ActivitySummaryFormatter;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.TextTarget;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;
import flipboard.util.Strings;
import flipboard.util.TextUtil;
import flipboard.app.AppIds;
import flipboard.app.DimenIds2;
import flipboard.app.StringIds;

public class StatusItemTablet extends ViewGroup implements FeedItemListener, ItemCallbacks {

    FeedItem item;

    private FLImageView imageView;
    FLStaticTextView titleView;

    private FLStaticTextView summaryView;

    private FLStaticTextView timeView;

    View iconView;
    private View sourceView;

    /**
     * Height of the row under the title: the author, time and visible source texts stacked, or the
     * image height if taller. Written by onMeasure and read by onLayout for centring.
     */
    int bottomHeight;

    public StatusItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).registerForContextMenu(this);
        iconView = findViewById(AppIds.status_icon);
        titleView = (FLStaticTextView) findViewById(AppIds.status_title);
        imageView = (FLImageView) findViewById(AppIds.status_image);
        summaryView = (FLStaticTextView) findViewById(AppIds.status_author);
        timeView = (FLStaticTextView) findViewById(AppIds.time);
        sourceView = findViewById(AppIds.source_container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Available width and height exclude padding; the icon and image widths are subtracted
        // next to leave the width for the texts.
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int iconSize = getResources().getDimensionPixelSize(DimenIds2.status_icon_size);

        bottomHeight = 0;

        // The icon is a square of the status_icon_size dimension.
        iconView.measure(View.MeasureSpec.makeMeasureSpec(iconSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(iconSize, View.MeasureSpec.EXACTLY));
        width -= iconView.getMeasuredWidth();

        // The image's layout params width and height are used as exact pixel sizes.
        imageView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getLayoutParams().width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(imageView.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        width -= imageView.getMeasuredWidth();

        // Each text is capped at the width left beside the icon and image and may be as tall as it
        // needs.
        summaryView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
        bottomHeight += summaryView.getMeasuredHeight();

        timeView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
        bottomHeight += timeView.getMeasuredHeight();

        if(sourceView.getVisibility() == View.VISIBLE) {
            sourceView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
            bottomHeight += sourceView.getMeasuredHeight();
        }

        // Example: author 20, time 16 and source 18 sum to 54, but an 80-pixel image makes
        // bottomHeight 80.
        bottomHeight = Math.max(bottomHeight, imageView.getMeasuredHeight());

        // The title gets the height left over, clamped at zero; with 200 available and
        // bottomHeight 80 it may be at most 120 tall.
        int targetTitleHeight = Math.max(0, height - bottomHeight);
        // The title spans the whole width beside the icon, including the space above the image
        titleView.measure(View.MeasureSpec.makeMeasureSpec(width + imageView.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(targetTitleHeight, View.MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int myHeight = b - t;
        // Centres the title plus bottom row in the full height without adding top padding; with
        // height 200, title 60 and bottomHeight 80, y is 30.
        int y = (myHeight - titleView.getMeasuredHeight() - bottomHeight) / 2;
        int x = getPaddingLeft();

        iconView.layout(x, y, x + iconView.getMeasuredWidth(), y + iconView.getMeasuredHeight());
        x += iconView.getMeasuredWidth();

        // The title starts to the right of the icon, level with the icon's top.
        titleView.layout(x, y, x + titleView.getMeasuredWidth(), y + titleView.getMeasuredHeight());
        y += titleView.getMeasuredHeight();

        // The image's left edge lines up with the title's, directly under it; the texts then go to
        // the right of the image.
        imageView.layout(x, y, x + imageView.getMeasuredWidth(), y + imageView.getMeasuredHeight());
        x += imageView.getMeasuredWidth();

        summaryView.layout(x, y, x + summaryView.getMeasuredWidth(), y + summaryView.getMeasuredHeight());
        y += summaryView.getMeasuredHeight();

        timeView.layout(x, y, x + timeView.getMeasuredWidth(), y + timeView.getMeasuredHeight());
        y += timeView.getMeasuredHeight();

        if(sourceView.getVisibility() == View.VISIBLE) {
            sourceView.layout(x, y, x + sourceView.getMeasuredWidth(), y + sourceView.getMeasuredHeight());
        }
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        this.item = item;
        // A non-status item is logged and left unbound: only the item field is set and no listener
        // is registered.
        if (!item.type.equals("status")) {
            Log.main.error("StatusItemView got a FeedItem that is not a status: %s", item);
        } else {
            FeedItem rootItem = item.getRootItem();
            rootItem.addListener(this);
            setTag(item);

            final FeedItem sourceItem;
            // For a reshared post the original's title, image and author are shown, and the
            // resharer's name goes in the source line below.
            if (item.original != null) {
                sourceItem = item.original;
            } else {
                sourceItem = item;
            }

            titleView.setText(sourceItem.getLinkTitleHash());
            imageView.setImageItem(sourceItem.image);
            summaryView.setText(sourceItem.getAuthorName());
            updateTimeText();

            // The source line appears only for a reshared post whose resharer has an author name.
            if (item.original != null && item.getAuthorName() != null) {
                TextTarget sourceView = (TextTarget) findViewById(AppIds.source_text);
                String fromAuthor = getResources().getString(StringIds.author_format);
                sourceView.setText(Strings.format(fromAuthor, item.getAuthorName()));
                this.sourceView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    final void updateTimeText() {
        // dateCreated is in seconds and is scaled to milliseconds for formatting.
        String activitySummary, humanTime = TextUtil.formatTime(getContext(), item.dateCreated * 1000L).toString();
        // The activity summary comes from the root item, the same item this view listens to.
        activitySummary = ActivitySummaryFormatter.getActivitySummary(getContext(), item.getRootItem());

        // The activity summary is appended after a middle dot only when it is non-empty, as in
        // "<time> · <summary>".
        if (activitySummary != null && activitySummary.length() > 0) {
            humanTime = humanTime + " \u00b7 " + activitySummary;
        }
        timeView.setText(humanTime);
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onItemChanged(FeedItem newItem) {
        // The refresh is posted to the main thread rather than run inline, so view updates happen
        // there whichever thread reports the change.
        FlipboardManager.instance.postToMain(new TabletRefreshRunnable(this));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener was added to the root item, so it is removed from the root; the null check
        // covers a view detached before any bind.
        if(item != null)
            item.getRootItem().removeListener(this);
    }
}
