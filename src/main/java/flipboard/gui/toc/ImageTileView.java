/*
 * A tile that adds an inflated image layout with a title and a logo. The base bottom text is moved
 * into that layout and placed below the logo with its own size, typeface and padding. When a
 * bitmap loads, a LogoUpdateTask posted to the UI thread swaps the logo for a large or small
 * version based on the image scale, and the base class then binds the tile.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.io.ImageError;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public final class ImageTileView extends TileView {
    protected FLStaticTextView titleView;
    private ViewGroup contentRoot;
    ImageView logoView;

    ImageTileView(SectionTile page) {
        super(page, -1, -1, false);
    }

    @Override
    protected final void initViews(boolean reusable) {
        FlipboardManager.instance.assertUiThread();

        super.initViews(reusable);

        Context context = getContext();

        // Inflated with no parent and then added, so this tile owns the root and its layout.
        contentRoot = (ViewGroup) View.inflate(context, LayoutRes.imageTile, null);

        titleView = (FLStaticTextView) contentRoot.findViewById(AppIds.tileTitle);

        if (page.style.titleTypeface != null) {
            titleView.setTypeface(page.style.titleTypeface);
        }

        addView(contentRoot);

        logoView = (ImageView) contentRoot.findViewById(AppIds.tileLogo);

        // Moving bottomText here is why TileView.onLayout skips it for this class; the
        // layout-params cast relies on the inflated root being a RelativeLayout.
        if (bottomText != null) {
            ((ViewGroup) bottomText.getParent()).removeView(bottomText);

            contentRoot.addView(bottomText);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomText.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, logoView.getId());
            bottomText.setLayoutParams(lp);

            // The size comes from the style's outerPadding value, in pixels.
            bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, page.style.outerPadding);
            bottomText.setTypeface((Typeface) FlipboardManager.typefaceByName.get("normal"));
            // Padding in dp is converted to pixels for the current display density.
            bottomText.setPadding(AndroidUtil.dpToPx(12, context),
                                  AndroidUtil.dpToPx(20, context),
                                  AndroidUtil.dpToPx(20, context),
                                  AndroidUtil.dpToPx(2, context));
        }
    }

    @Override
    protected final void bindItem() {
        super.bindItem();
        // The title is the summary of every item in the section, rebuilt on each bind.
        titleView.setText(new ActivitySummaryFormatter(getContext()).summarize(page.section.getItems()));
    }

    @Override
    protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // The content root covers the whole tile; the base views are laid out first beneath it.
        contentRoot.layout(0, 0, r - l, b - t);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentRoot.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public final FLStaticTextView getTitleView() {
        return titleView;
    }

    @Override
    public final void onBitmapLoaded(final ImageError result) {
        // With no result there is no scale to read, so the logo is left as it is and only the base
        // binding runs.
        if (logoView != null && result != null) {
            float scale = result.getScale();
            FlipboardManager.instance.postToUi(new LogoUpdateTask(this, scale));
        }
        super.onBitmapLoaded(result);
    }
}
