package flipboard.gui.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.activities.FeedActivity;
import flipboard.app.AppIds;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.TextTarget;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Base of the phone item cards (post, album, image, video, audio, status, ad) that a SectionPage
 * stacks. The card inflates its layout the first time it is measured: getLayoutId(count) gets the
 * number of cards sharing the page (1 when the card is alone), so a card can pick a fuller layout
 * when it has the page to itself. The common views (title, image, author, body) are then filled
 * from the item; subclasses add their own views in initViews and prepare.
 */
public abstract class SectionItem extends ViewGroup implements View.OnClickListener {
    /** The item shown. */
    public FeedItem item;
    protected Section section;
    /** The author line; null when the layout has none. */
    protected TextTarget authorView;
    /** The row holding the author line, hidden when isHeaderHidden(). */
    protected View headerView;
    /** The service the item comes from ("status" when it has none). */
    protected String serviceName;

    private View content;
    private int layoutId;
    private int preparedWidth = -1;
    private int preparedHeight = -1;

    public SectionItem(Context context, FeedItem item) {
        super(context);
        this.item = item;
        this.serviceName = item.service != null ? item.service : (item.socialKey != null ? item.socialKey : "status");
    }

    public final FeedItem getItem() {
        return item;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    /** An item that must have a page to itself. */
    public boolean needsOwnPage() {
        return false;
    }

    /** The layout for a card sharing its page with count - 1 others. */
    protected abstract int getLayoutId(int count);

    /** Called once the layout is inflated at the given size: look up the views here. */
    protected void initViews(int width, int height) {
        authorView = findText(AppIds.author_name);
        if (authorView == null) {
            authorView = findText(AppIds.attribution);
        }
        headerView = authorView instanceof View ? (View) authorView : null;
    }

    /** The number of cards on the card's page changed; called before getLayoutId. */
    protected void setSpan(int count) {
    }

    /** The view whose text is the item's body. */
    protected int getBodyViewId() {
        return R.id.status_body;
    }

    /** The view a tap on which opens the item. */
    protected View getItemView() {
        return this;
    }

    /** The view over the author line. */
    protected View getHeaderView() {
        return headerView;
    }

    /** The item a tap opens. */
    protected FeedItem getOpenedItem() {
        return item;
    }

    /** The view that plays the item (video, audio), or null. */
    protected View getPlayView() {
        return null;
    }

    /** A card that handles its own touches gets no click listener. */
    protected boolean isInteractive() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isExpandable() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public boolean isHeaderHidden() {
        return false;
    }

    public boolean handleBackPress() {
        return false;
    }

    /** Lays the card out for this size: inflates the layout it needs, then fills the views. */
    public void prepare(int width, int height) {
        int count = cardsOnPage(height);
        setSpan(count);
        int id = getLayoutId(count);
        if (content == null || id != layoutId) {
            removeAllViews();
            layoutId = id;
            content = View.inflate(getContext(), id, null);
            addView(content);
            initViews(width, height);
            if (!isInteractive()) {
                View itemView = getItemView();
                if (itemView != null) {
                    itemView.setOnClickListener(this);
                }
            }
            View playView = getPlayView();
            if (playView != null) {
                playView.setOnClickListener(this);
            }
        }
        bindItem();
    }

    /** Fills the views again, for the size the card last had. */
    public void prepare() {
        if (preparedWidth > 0 && preparedHeight > 0) {
            prepare(preparedWidth, preparedHeight);
        }
    }

    /** The item changed: its texts are shown again. */
    public void update() {
        if (content != null) {
            bindItem();
            invalidate();
        }
    }

    private int cardsOnPage(int height) {
        View parent = (View) getParent();
        if (parent == null || height <= 0) {
            return 1;
        }
        return Math.max(1, Math.round(parent.getHeight() / (float) height));
    }

    private void bindItem() {
        FeedItem shown = item.getRootItem() != null ? item.getRootItem() : item;
        // getTitle gives no title for a post without a picture, a video's url and an album's first photo's address
        setText(findViewById(AppIds.title), shown.getTitleText() != null ? shown.getTitleText() : shown.getTitle());
        setText(findViewById(getBodyViewId()), shown.text != null ? shown.text : shown.getDescription());
        if (authorView != null) {
            authorView.setText(shown.getAuthorName());
        }
        View image = findViewById(AppIds.image);
        if (image instanceof FLImageView && !isInteractive()) {
            // an item without a picture leaves the card's room to its text
            image.setVisibility(shown.getThumbnail() != null ? VISIBLE : GONE);
            if (shown.getThumbnail() != null) {
                ((FLImageView) image).setImageItem(shown.getThumbnail());
            }
        }
        View author = findViewById(AppIds.author_image);
        if (author instanceof FLImageView && shown.authorImageUrl != null) {
            ((FLImageView) author).setImageUrl(shown.authorImageUrl);
        }
        View header = getHeaderView();
        if (header != null) {
            header.setVisibility(isHeaderHidden() ? GONE : VISIBLE);
        }
    }

    private TextTarget findText(int id) {
        View view = findViewById(id);
        return view instanceof TextTarget ? (TextTarget) view : null;
    }

    static void setText(View view, CharSequence text) {
        if (view instanceof TextTarget) {
            ((TextTarget) view).setText(text);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (FlipboardManager.instance.hasUpdateAvailable()) {
            return;
        }
        if (getContext() instanceof FeedActivity) {
            ((FeedActivity) getContext()).openItem(getOpenedItem(), section);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (content == null || width != preparedWidth || height != preparedHeight) {
            preparedWidth = width;
            preparedHeight = height;
            prepare(width, height);
        }
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content != null) {
            content.layout(0, 0, r - l, b - t);
        }
    }
}
