/*
 * Shows a social status item with its title, image, author, date and activity summary, plus a
 * comment box for replying. bindViews fills the views from the original item when the item is a
 * reshare. It also wires the comment widgets to CommentTextWatcher, MentionFocusListener,
 * ToggleCommentPanelListener and SendCommentClickListener. Those helpers share the package-visible
 * item, itemSource and commentEdited fields and call hideKeyboard. onLayout places the badge over
 * the image after normal layout.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.gui.CommentaryList;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.TextTarget;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.DisplayMode;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;
import flipboard.util.SocialHelper;
import flipboard.util.Strings;
import flipboard.util.TextUtil;

public final class StatusDetailView extends InflateableDetailView {
    private FLTextView titleView;
    private FLImageView imageView;
    private FLLabelTextView authorView;
    private FLLabelTextView infoView;
    private FLActionBar actionBar;
    private CommentaryList commentaryList;
    /**
     * The section the item was opened from. It is passed to the action menu and to the reply call.
     */
    Section itemSource;
    private flipboard.model.ConfigService section;
    /**
     * Set by CommentTextWatcher on any text change and cleared after a send. MentionFocusListener
     * prefills only while it is false.
     */
    boolean commentEdited;

    public StatusDetailView(Context context, FeedItem i, Section s) {
        super(context, i);
        // section and itemSource are assigned before inflateView() runs.
        section = FlipboardManager.instance.getConfigService(i.socialKey);
        itemSource = s;
        buttonType = ButtonClickListener.STATUS;
        inflateView();
    }

    @Override
    protected int getLayoutResource() {
        return LayoutRes.statusDetail;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        commentaryList = (CommentaryList) findViewById(AppIds.commentaryList);
        commentaryList.setItem(section, item);

        actionBar = (FLActionBar) findViewById(AppIds.actionBar);
        actionBar.setMenuVisible(true, false);
        actionBar.setHomeVisible(false, false);
        titleView = (FLTextView) findViewById(AppIds.statusTitle);
        imageView = (FLImageView) findViewById(AppIds.statusImage);
        authorView = (FLLabelTextView) findViewById(AppIds.statusAuthor);
        infoView = (FLLabelTextView) findViewById(AppIds.statusInfo);

        // A reshared item shows its original's content. The resharer's name appears in the
        // shared-by line below.
        FeedItem sharedItem = item.originalItem != null ? item.originalItem : item;
        
        FlipboardActivity context = (FlipboardActivity) getContext();
        ActionMenu actionMenu = actionBar.getMenu();
        actionMenu.addArticleItems(context, itemSource, sharedItem, DisplayMode.NORMAL);
        actionBar.setMenu(actionMenu);

        // title
        String t = sharedItem.getLinkHash();
        // With no link hash, the title view keeps its layout text.
        if (t != null) {
            SocialHelper.setTextWithLinks(titleView, t, sharedItem.attributes);
        }
        // image
        imageView.setImageItem(sharedItem.image);

        // info
        authorView.setText(sharedItem.getAuthorName());

        StringBuilder sb = new StringBuilder();
        // Example: dateCreated of 1,700 seconds is passed as 1,700,000 milliseconds. The via
        // separator and source name follow only when sourceName is set.
        sb.append(TextUtil.formatShortDate(getContext(), sharedItem.dateCreated * 1000L));
        if (sharedItem.sourceName != null) {
            sb.append(getResources().getString(StringIds.viaSeparator));
            sb.append(sharedItem.sourceName);
        }
        infoView.setText(sb.toString());

        // Shown only for reshares whose resharer has a known name.
        if (item.originalItem != null && item.getAuthorName() != null) {
            View whoSharedView = findViewById(AppIds.sharedByContainer);
            TextTarget whoShare = (TextTarget) findViewById(AppIds.sharedByText);
            whoShare.setText(Strings.format(getResources().getString(StringIds.sharedByFormat), item.getAuthorName()));
            whoSharedView.setVisibility(View.VISIBLE);
        }

        String network = item.socialKey;
        UserSession user = FlipboardManager.instance.getUser();
        // account is null when there is no signed-in user, the item has no network key, or
        // findAccount yields null. SendCommentClickListener then sends nothing.
        Account account = (user == null || network == null) ? null : user.findAccount(network);

        FLLabelTextView activityView = (FLLabelTextView) findViewById(AppIds.activitySummary);
        String activitySummary = ActivitySummaryFormatter.getActivitySummary(getContext(), item.getRootItem());
        // A null or empty summary falls back to the no-activity string. ToggleCommentPanelListener
        // repeats this rule when the panel closes.
        activityView.setText(activitySummary == null || activitySummary.length() <= 0 ? getResources().getString(StringIds.noActivity) : activitySummary);

        final ImageView openCommentBox = (ImageView) findViewById(AppIds.openCommentIcon);
        final View commentPanel = findViewById(AppIds.commentPanel);

        FLImageView commentProfileImage = (FLImageView) findViewById(AppIds.commentProfileImage);
        if (account != null && account.getImage() != null) {
            commentProfileImage.setImageUrl(account.getImage());
        }

        EditText sendCommentEditText = (EditText) findViewById(AppIds.commentEditText);
        // The watcher and focus listener work together: the mention prefill counts as an edit.
        sendCommentEditText.addTextChangedListener(new CommentTextWatcher(this));
        sendCommentEditText.setOnFocusChangeListener(new MentionFocusListener(this, sendCommentEditText, network));

        // The toggle reuses activityView as its label, swapping it between the summary and a close
        // label.
        findViewById(AppIds.commentToggle).setOnClickListener(new ToggleCommentPanelListener(this, commentPanel, activityView, openCommentBox, sendCommentEditText));
        findViewById(AppIds.sendCommentButton).setOnClickListener(new SendCommentClickListener(this, account, sendCommentEditText));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // center the badge horizontally on the image, just below the status container
        View statusContainer = findViewById(AppIds.statusContainer);
        View imageView = findViewById(AppIds.statusImage);
        View badgeView = findViewById(AppIds.statusBadge);
        // The image's left and right are relative to its parent, so the parent's left offset is
        // added.
        View imageParent = (View) imageView.getParent();

        // The badge top sits 2 pixels above the status container's bottom. Example: parent left
        // 10, an image spanning 0 to 200 and a 40-wide badge give left = 10 + 100 - 20 = 90.
        int imageTop = statusContainer.getBottom() - 2;
        int left = imageParent.getLeft() + (imageView.getLeft() + imageView.getRight()) / 2 - badgeView.getMeasuredWidth() / 2;
        badgeView.layout(left, imageTop, left + badgeView.getMeasuredWidth(), imageTop + badgeView.getMeasuredHeight());
    }

    /**
     * Hides the soft keyboard for whichever view holds focus in the activity. It does nothing when
     * there is no input manager or no focused view. The send and toggle listeners call it before
     * clearing focus.
     */
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View focus = ((Activity) getContext()).getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
