/*
 * Social controls for one feed item on tablets. bind() takes the item's root item and the service
 * config for its social key, fills the author, body, date and activity views, binds the commentary
 * list, sets up the reply box and builds a grey action bar menu. The bar listens to the root item,
 * so onItemChanged refills the same views, and it stops listening when detached. toggleCommentary
 * swaps between the plain body and the open reply box, saveState records that box, and
 * setReplyText reopens and fills it. Measuring and drawing use views found in bind(), so bind()
 * must run first.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.DimenIds2;
import flipboard.app.DrawableRes;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.actionbar.DisplayMode;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemListener;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UsageTracker;
import flipboard.service.UserSession;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.MentionBuilder;
import flipboard.util.SocialHelper;
import flipboard.util.Strings;
import flipboard.util.TextUtil;

public class SocialBarTablet extends LinearLayout implements View.OnClickListener, FeedItemListener {
    public static final Log LOG = Log.getLog("social-bar");
    /**
     * The item exactly as passed to bind(). Its children, replies, type, audio text, credit line
     * and attributes are read directly; most other data comes from sourceItem.
     */
    FeedItem item;
    /**
     * Root of the bound item. The change listener is registered on it, and the activity summary
     * and the reply rules read it.
     */
    private FeedItem sourceItem;
    Section feedContext;
    /**
     * Service config for sourceItem.socialKey, or null when the root item has no social key; every
     * use in this class checks it for null first.
     */
    ConfigService account;
    private CommentaryList commentaryList;
    /**
     * Set true by setupTextWatcher once the reply field has its character-count watcher.
     */
    boolean hasReplyListener;
    private FLActionBar actionBar;
    private View bodyView;
    private View leftSpacer;
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * While true, draw() paints only the action bar and toggleCommentary does nothing.
     */
    private boolean drawActionBarOnly;

    /**
     * True if posting to the contributing account is supported.
     */
    private boolean canReply;
    /**
     * Row whose measured width onMeasure splits between the spacer, the body and the action bar.
     */
    private View rootView;

    public SocialBarTablet(Context context) {
        super(context);
    }

    public SocialBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialBarTablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binds this bar to an item shown in the given section.
     */
    public final void bind(FeedItem item, Section feedContext) {
        this.item = item;
        // The listener and the reply rules work from the root item; populateViews reads from both
        // this and the passed item.
        this.sourceItem = item.getRootItem();
        this.feedContext = feedContext;
        this.account = sourceItem.socialKey != null? FlipboardManager.instance.getConfigService(sourceItem.socialKey) : null;
        // Removed again in onDetachedFromWindow, which uses whichever sourceItem was bound last.
        sourceItem.addListener(this);

        // Must follow the assignments above, because populateViews reads item, sourceItem and
        // account.
        populateViews(this);

        commentaryList = (CommentaryList) findViewById(AppIds.commentary_list);
        commentaryList.bind(account, sourceItem);

        // Specific to a contributing social service
        setupReplyBox(this);

        actionBar = (FLActionBar) findViewById(AppIds.action_bar);
        actionBar.setLeftButtonsVisible(false, false);
        actionBar.setTitleVisible(false, false);
        actionBar.setTheme(DisplayMode.GREY);
        // Both casts require the bar's context to be a FeedActivity; any other context throws
        // ClassCastException.
        FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
        ActionMenu actionMenu = new ActionMenu(getContext());
        actionMenu.addDisplayModeItems(flipboardActivity, feedContext, item, DisplayMode.GREY);
        actionMenu.addArticleItems(flipboardActivity, feedContext, item, DisplayMode.GREY);

        FeedActivity feedActivity = (FeedActivity) getContext();
        ((FeedActivity) flipboardActivity).addOverflowMenuItems(actionMenu, item.getRootItem(), feedContext, feedActivity);
        actionBar.setMenu(actionMenu);
        // onMeasure reads these three views together with actionBar, and draw() reads actionBar,
        // so neither may run before bind().
        bodyView = findViewById(AppIds.social_bar_body);
        leftSpacer = findViewById(AppIds.left_spacer);
        rootView = findViewById(AppIds.social_bar_row);
    }

    /**
     * Fills the row from the bound item, its root and the root's original. The date text is
     * formatDate of dateCreated times 1000, followed by the credit separator and credit line when
     * a credit line exists. Author, service icon and summary views are only ever set, never
     * hidden, so when the views are filled again a value shown earlier stays until new data
     * replaces it.
     */
    private void populateViews(final View root) {
        FeedItem source;
        // When the root item has an original, the author, image, link hash and date come from that
        // original.
        if (sourceItem.original != null)
            source = sourceItem.original;
        else
            source = sourceItem;

        FLImageView imageView = (FLImageView) root.findViewById(AppIds.author_image);
        // This checks the bound item, not source. With no children the author image is hidden;
        // otherwise it gets a PostInfo tag, which onClick needs before it will open the poster
        // popup.
        if (item.children == null) {
            AndroidUtil.setVisibility(imageView, View.GONE);
        } else {
            if (source.image != null)
                imageView.setImageItem(source.image);

            imageView.setTag(new PostInfo(source));
            imageView.setOnClickListener(this);
        }

        String author = source.getAuthorName();
        if (author != null) {
            ((TextTarget) root.findViewById(AppIds.author_name)).setText(author);
        }

        if (account != null && account.imageUrl != null) {
            ((FLImageView) root.findViewById(AppIds.service_icon)).setImageUrl(account.imageUrl);
        }

        TextView bodyText = (TextView) root.findViewById(AppIds.body_text);
        TextView replyBodyText = (TextView) root.findViewById(AppIds.reply_body_text);

        String commentary = null;
        // Only a first reply with a body counts; a null or empty replies list leaves comment null.
        FeedItem comment = item.replies == null || item.replies.size() == 0 || item.replies.get(0).body == null ? null : item.replies.get(0);
        // item.type must not be null here. The text is the item's audio text when the item is
        // audio, else the first reply's audio text when that reply is audio, else the source's
        // link hash. For example, a non-audio item whose first reply is audio shows that reply's
        // audioText.
        if (item.type.equals("audio")) {
            commentary = item.audioText;
        } else if (comment != null && comment.type.equals("audio")) {
            commentary = comment.audioText;
        } else {
            commentary = source.getLinkHash();
        }

        if (commentary != null && commentary.length() > 0) {
            // Both text views get the same text, cut by TextUtil.truncate with a limit of 1000.
            String transformed = TextUtil.truncate(commentary, 1000);
            SocialHelper.setTextWithLinks(bodyText, transformed, item.attributes);
            SocialHelper.setTextWithLinks(replyBodyText, transformed, item.attributes);
            // Which of the two views shows depends on the reply container, so it matches the state
            // toggleCommentary leaves.
            boolean replyOpen = root.findViewById(AppIds.reply_container).getVisibility() == View.VISIBLE;
            bodyText.setVisibility(replyOpen ? View.GONE : View.VISIBLE);
            replyBodyText.setVisibility(replyOpen ? View.VISIBLE : View.GONE);
        } else {
            bodyText.setVisibility(View.GONE);
            replyBodyText.setVisibility(View.GONE);
        }

        ((TextTarget) root.findViewById(AppIds.date_text)).setText(TextUtil.formatDate(getContext(),
                source.dateCreated * 1000L) +
                (item.creditLine != null? getResources().getString(StringIds.credit_separator) + item.creditLine : ""));

        TextTarget likeCount = (TextTarget) root.findViewById(AppIds.activity_summary);
        ImageView likeIcon = (ImageView) root.findViewById(AppIds.activity_service_icon);
        String activitySummary = ActivitySummaryFormatter.getActivitySummary(getContext(), sourceItem);
        // An empty summary leaves both views as they were. The service icon also needs a non-null
        // account.
        if (activitySummary != null && activitySummary.length() > 0) {
            likeCount.setText(activitySummary);
            likeCount.setVisibility(View.VISIBLE);
            if (account != null) {
                likeIcon.setImageResource(AndroidUtil.getServiceIcon(account));
                likeIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set up reply box if the backing social account says that reply is OK.
     */
    public final void setupReplyBox(View root) {
        // Null when there is no service config, or when the signed-in user has no account for that
        // service.
        Account replyAccount = account != null ? flipboardManager.getUser().findAccount(account.service) : null;

        // With no account, or when the root item is not replyable, no reply listeners are
        // attached, and updateReplyHint later turns the field into a login prompt.
        if (replyAccount == null || !sourceItem.replyable) {
            canReply = false;
        } else {
            canReply = true;
            FLImageView userImage = (FLImageView) root.findViewById(AppIds.reply_user_image);
            if (replyAccount.getImage() != null)
                userImage.setImageUrl(replyAccount.getImage());
            userImage.setTag(replyAccount);
            userImage.setOnClickListener(this);

            EditText editText = (EditText) root.findViewById(AppIds.reply_text);
            // The focus and send listeners receive this bar and root, so root must be the view
            // that holds the reply widgets.
            editText.setOnFocusChangeListener(new SocialBarFocusListener(this, editText, root));

            root.findViewById(AppIds.send_button).setOnClickListener(new SocialBarSendListener(this, root));
        }
    }

    /**
     * Queues the post on the UI thread, then closes the keyboard of the window this bar is in
     * (the activity may report no focused view).
     */
    public void send(View root, ConfigService replyAccount) {
        // SocialBarPostRunnable is given this bar and root and is run through the main queue.
        flipboardManager.postToMain(new SocialBarPostRunnable(this, root));

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    final void setupTextWatcher(EditText editText, View root, boolean hasCharCount) {
        // The char_count view is shown only when hasCharCount is true. It is still handed to the
        // watcher, together with the send button, which is always made visible.
        final TextTarget charCount = ((TextTarget) root.findViewById(AppIds.char_count));
        if (hasCharCount) {
            charCount.setVisibility(View.VISIBLE);
        }
        final Button send = (Button) root.findViewById(AppIds.send_button);
        send.setVisibility(View.VISIBLE);

        editText.addTextChangedListener(new SocialBarCharCountWatcher(this, hasCharCount, editText, charCount, send));

        // Pre-populate mentions for twitter.
        if (account != null && "twitter".equalsIgnoreCase(account.service) && editText.getText().length() == 0) {
            String mentions= MentionBuilder.buildMentions(sourceItem);
            editText.setText(mentions);
            editText.setSelection(mentions.length());
        }

        hasReplyListener = true;
    }

    @Override
    public void onClick(View v) {
        // Acts only on an FLImageView tagged with a PostInfo, which is the tag populateViews puts
        // on the author image, and does nothing while an update is available.
        if (!flipboardManager.hasUpdateAvailable() && v instanceof FLImageView && v.getTag() instanceof PostInfo) {
            PostInfo pi = (PostInfo) v.getTag();

            // section is used below without a null check, so pi.id must map to a service config.
            final ConfigService section = flipboardManager.getConfigService(pi.id);

            ItemPopupWindow popup = new ItemPopupWindow(v, LayoutRes.item_popup);
            popup.setOffset(getResources().getColor(ColorRes.popup_background), getResources().getColor(ColorRes.popup_border));
            popup.setSize(getResources().getDimensionPixelSize(DimenIds2.popup_width), getResources().getDimensionPixelSize(DimenIds2.popup_height));
            View view = popup.getInnerView();

            if (pi.imageUrl != null)
                ((FLImageView) view.findViewById(AppIds.popup_image)).setImageUrl(pi.imageUrl);

            if (section.imageUrl != null) {
                ((FLImageView) view.findViewById(AppIds.popup_service_icon)).setImageUrl(section.imageUrl);
            }

            if (pi.name != null)
                ((TextTarget) view.findViewById(AppIds.popup_name)).setText(pi.name);

            boolean isMyPost = false;
            View dismissMyPost = view.findViewById(AppIds.popup_section_button);
            FeedActivity context = (FeedActivity) v.getContext();

            // The arrow, the dismiss listener and, after show(), the usage registration all happen
            // only when the activity reports the author as another section.
            if (pi.author != null) {
                if (context.isOtherSection(pi.author)) {
                    view.findViewById(AppIds.popup_section_arrow).setVisibility(View.VISIBLE);
                    isMyPost = true;
                    dismissMyPost.setOnClickListener(new SocialBarDismissListener(this, dismissMyPost, popup, pi));
                }
            }

            if (pi.url != null && section.mentionable) {
                // A leading @ is dropped before the handle is formatted into the service's
                // display-name pattern; for example, "@abc" becomes "abc".
                String username = pi.url.startsWith("@")? pi.url.substring(1) : pi.url;
                String displayName = Strings.format(section.getDisplayName(), username);
                ((TextTarget) view.findViewById(AppIds.popup_username)).setText(displayName);
            }

            // With a share URL, that text fills the description and the no-description view is
            // hidden; without one, the whole description row is hidden.
            if (pi.shareUrl != null) {
                ((TextTarget) view.findViewById(AppIds.popup_description)).setText(pi.shareUrl);
                view.findViewById(AppIds.popup_no_description).setVisibility(View.GONE);
            } else {
                view.findViewById(AppIds.popup_description_row).setVisibility(View.GONE);
            }

            FLActionBar actionBar = null;
            flipboardManager.getUser();
            // The follow action appears only for a signed-in user and an author with a remote id;
            // otherwise actionBar stays null and is not refreshed after show().
            if (flipboardManager.getUser().isLoggedIn() && pi.author != null && pi.author.remoteId != null) {
                actionBar = (FLActionBar) view.findViewById(AppIds.action_bar);
                actionBar.setLeftButtonsVisible(false, false);
                actionBar.setTitleVisible(false, false);
                actionBar.useCompactLayout();

                ActionMenu actionMenu = new ActionMenu(getContext());
                actionMenu.addItemFromTitleRes(0, 5, 0, StringIds.follow)
                        .setIconResource(DrawableRes.follow_icon)
                        .setClickListener(new SocialBarMenuItemListener(this, context, pi, popup)).setShowText(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                actionBar.setMenu(actionMenu);
            }

            popup.show();

            if (isMyPost)
                UsageTracker.instance.register(dismissMyPost, "nanoPopoverViewSection");

            if (actionBar != null) {
                actionBar.refresh();
            }
        }
    }

    public final void toggleCommentary() {
        // Ignored while only the action bar is being drawn.
        if (!drawActionBarOnly) {
            View reply = findViewById(AppIds.reply_container);
            TextView bodyText = ((TextView) findViewById(AppIds.body_text));
            TextView replyBodyText = ((TextView) findViewById(AppIds.reply_body_text));

            // Opening first refreshes the hint so the field matches canReply, then shows non-empty
            // body text in the reply body view instead of the plain body; closing moves it back.
            if (reply.getVisibility() == View.GONE) {
                updateReplyHint();

                AndroidUtil.setVisibility(reply, View.VISIBLE);
                AndroidUtil.setVisibility(bodyText, View.GONE);
                if (bodyText.getText().length() > 0)
                    AndroidUtil.setVisibility(replyBodyText, View.VISIBLE);
            } else {
                AndroidUtil.setVisibility(reply, View.GONE);

                if (bodyText.getText().length() > 0)
                    AndroidUtil.setVisibility(bodyText, View.VISIBLE);
                AndroidUtil.setVisibility(replyBodyText, View.GONE);
            }

            // hide reply UI if not logged in
            flipboardManager.getUser();
            // For signed-out users the share button and its divider are hidden on every toggle;
            // nothing here shows them again.
            if (!flipboardManager.getUser().isLoggedIn()) {
                View shareButton = findViewById(AppIds.share_button);
                View eWidget = findViewById(AppIds.share_divider);
                AndroidUtil.setVisibility(shareButton, View.GONE);
                AndroidUtil.setVisibility(eWidget, View.GONE);
            }
        }
    }

    /**
     * When canReply is false, the send button and reply options are hidden, and the field becomes
     * a non-focusable login prompt naming the account. Otherwise both are shown with the normal
     * hint, and the field takes text.
     */
    final void updateReplyHint() {
        FLEditText editText = (FLEditText) findViewById(AppIds.reply_text);
        // Despite the names, charCount holds the send button and charCountMax holds the reply
        // options view.
        View charCount = findViewById(AppIds.send_button);
        View charCountMax = findViewById(AppIds.reply_options);
        if (!canReply) {
            AndroidUtil.setVisibility(charCount, View.GONE);
            AndroidUtil.setVisibility(charCountMax, View.GONE);
            editText.setFocusable(false);
            // Without an account, the hint and the click listener are left as they were.
            if (account != null) {
                editText.setHint(Strings.format(getResources().getString(StringIds.reply_login_format), account.getName()));
                editText.setOnClickListener(new SocialBarLoginClickListener(this));
            }
        } else {
            AndroidUtil.setVisibility(charCount, View.VISIBLE);
            AndroidUtil.setVisibility(charCountMax, View.VISIBLE);
            editText.setHint(StringIds.reply_hint);
            // once signed in, the field takes text again instead of asking to sign in
            editText.setFocusableInTouchMode(true);
            editText.setOnClickListener(null);
        }
    }

    public final void saveState(Bundle outState) {
        View c = findViewById(AppIds.reply_container);
        // Records the reply box only while it is visible, plus its text when that text is
        // non-empty; a closed box writes nothing to outState.
        if (c != null && c.getVisibility() == View.VISIBLE) {
            outState.putBoolean("extra_social_bar", true);

            EditText editText = ((EditText) findViewById(AppIds.reply_text));
            if (editText != null && editText.getText().length() > 0) {
                outState.putString("extra_social_bar_reply", editText.getText().toString());
            }
        }
    }

    /** Opens the reply box and fills it with the given text. */
    public final void setReplyText(String replyText) {
        // Open up the comment box
        toggleCommentary();

        // toggleCommentary flips the box, so it is open here only if it was closed before the
        // call, and it is left unchanged while drawActionBarOnly is set. A null replyText stops
        // after the toggle.
        if (replyText != null) {
            EditText editText = ((EditText) findViewById(AppIds.reply_text));
            if (editText != null) {
                editText.setText(replyText);
                editText.setSelection(replyText.length());
                // Twitter and weibo accounts get the visible character counter.
                boolean isTwitterAccount = account != null &&
                        ("twitter".equalsIgnoreCase(account.service) ||
                                "weibo".equalsIgnoreCase(account.service));
                // Runs after setText, so the Twitter mention prefill sees the given text and
                // skips; an empty replyText lets the mentions fill the field.
                setupTextWatcher(editText, this, isTwitterAccount);
                editText.requestFocus();
            }
        }
    }

    @Override
    public final void onItemChanged(FeedItem item) {
        // Refills from the bound item and its root, whichever item reported the change.
        populateViews(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // sourceItem is null when bind() never ran.
        if (sourceItem != null)
            sourceItem.removeListener(this);
        super.onDetachedFromWindow();
    }

    public final void setDrawActionBarOnly(boolean drawActionBarOnly) {
        // Only stores the flag; it takes effect on the next draw, since nothing here invalidates
        // the view.
        if (this.drawActionBarOnly != drawActionBarOnly) {
            this.drawActionBarOnly = drawActionBarOnly;
        }
    }

    public final void drawWithActionBarOnly(Canvas canvas, boolean newDrawActionBarOnly) {
        // Swaps the flag for this one draw and then restores the previous value, so a lasting
        // setDrawActionBarOnly setting is kept.
        boolean previousDrawActionBarOnly = drawActionBarOnly;
        this.drawActionBarOnly = newDrawActionBarOnly;
        draw(canvas);
        this.drawActionBarOnly = previousDrawActionBarOnly;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawActionBarOnly) {
            // Moves the origin to the action bar's position inside this bar, so the bar paints
            // where it sits in the full layout; save and restore undo the shift. The background
            // and the other children are not drawn.
            canvas.save();
            canvas.translate(actionBar.getLeft(), actionBar.getTop());
            actionBar.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Second pass after the normal measure. The body gets exactly the width left over in the
        // row, for example 1000 - 40 - 300 = 660, and keeps the height it was given in the first
        // pass.
        int w = rootView.getMeasuredWidth() - leftSpacer.getMeasuredWidth() - actionBar.getMeasuredWidth();
        bodyView.measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bodyView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }
}
