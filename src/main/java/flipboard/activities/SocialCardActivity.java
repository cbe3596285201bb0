/*
 * Shows one social post as a card, with its image, title, text, date and source, and a comment bar
 * for replying. `onCreate` checks the section, the secondary item and its primary item in turn. If
 * any is missing it logs and finishes. Otherwise it fills every view and builds the action-bar
 * menu. `serviceInfo` and `primaryItem` are set only on that success path and are read later by
 * `send()`, so a reply can only be sent after a complete `onCreate`.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.CommentaryItemBase;
import flipboard.gui.CommentaryList;
import flipboard.gui.FLImageView;
import flipboard.gui.TextTarget;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.DisplayMode;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.TextUtil;

public class SocialCardActivity extends FeedActivity {
    ConfigService serviceInfo;
    FeedItem primaryItem;
    private CommentaryList commentaryList;
    private ViewGroup container;
    Log cardLog = Log.getLog("social_card");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base `onCreate` may already have finished the activity, so the `isFinishing()` check
        // below skips all view setup in that case.
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            setContentView(LayoutRes.social_card);
            container = (ViewGroup) findViewById(AppIds.social_card_content);
            if (section == null) {
                log.warn("section is null: %s", section);
                finish();
            } else if (currentItem2 == null) {
                log.warn("secondary item is null: %s", section);
                finish();
            } else if ((primaryItem = currentItem2.getPrimaryItem()) == null) {
                log.warn("primary item is null: %s", section);
                finish();
            } else {
                serviceInfo = flipboardManager.getConfigService(primaryItem.socialKey);
                commentaryList = (CommentaryList) findViewById(AppIds.commentary_list);
                commentaryList.setItem(serviceInfo, primaryItem);
                // For a reshared post the image, title, content text and date come from
                // `originalItem`. The source name, link attributes and comment permission still
                // come from `primaryItem`.
                FeedItem displayItem = primaryItem.originalItem != null ? primaryItem.originalItem : primaryItem;

                FLImageView image = (FLImageView) findViewById(AppIds.item_image);
                image.setImageItem(displayItem.imageItem);
                // `commentaryList` is the single click listener for both the image and the avatar.
                // The tag tells it which was tapped: a `CommentaryItemBase` here, an `Account` on
                // the avatar.
                image.setTag(new CommentaryItemBase(displayItem));
                image.setOnClickListener(commentaryList);

                final String displayName = displayItem.getDisplayName();
                if (displayName != null) {
                    ((TextTarget) findViewById(AppIds.item_title)).setText(displayName);
                }

                // Only the first child is considered, and only when it has a `mediaUrl`; otherwise
                // `contentItem` is null.
                final FeedItem contentItem = (currentItem2.children != null && currentItem2.children.size() > 0 &&
                                              currentItem2.children.get(0).mediaUrl != null) ? currentItem2.children.get(0) : null;
                final TextView sourceText = (TextView) findViewById(AppIds.item_text);

                // The first match wins: the card's own `audioUrl` if it is audio, else the first
                // child's `audioUrl` if that child is audio, else the content text. For example, a
                // text card whose first child is audio shows the child's `audioUrl`.
                String linkURL = currentItem2.type.equals("audio") ? currentItem2.audioUrl :
                                 (contentItem != null && contentItem.type.equals("audio")) ? contentItem.audioUrl : displayItem.getContentText();

                if (linkURL != null && linkURL.length() > 0) {
                    // The text is cut to 1000 characters before links are built from
                    // `primaryItem.attributes`.
                    SocialHelper.setTextWithLinks(sourceText, TextUtil.truncate(linkURL, 1000), primaryItem.attributes);
                } else {
                    // Null or empty text hides the view instead of leaving a blank gap.
                    sourceText.setVisibility(View.GONE);
                }

                StringBuilder sub = new StringBuilder();
                // dateCreated is in seconds; 1000L forces long math, so 1,400,000,000 s becomes
                // 1,400,000,000,000 ms without int overflow.
                sub.append(TextUtil.formatDate(this, displayItem.dateCreated * 1000L));
                // Without a source name the subtitle is only the date, with no trailing separator.
                if (primaryItem.sourceName != null) {
                    sub.append(getResources().getString(StringIds.source_separator));
                    sub.append(primaryItem.sourceName);
                }
                ((TextTarget) findViewById(AppIds.item_subtitle)).setText(sub.toString());

                // The comment bar is shown only when the user has an account on the post's service
                // and the post accepts comments; either failing hides the whole bar.
                final Account account = flipboardManager.getUser().findAccount(serviceInfo.service);
                if (account == null || !primaryItem.commentable) {
                    findViewById(AppIds.comment_bar).setVisibility(View.GONE);
                } else {
                    final EditText commentText = (EditText) findViewById(AppIds.comment_input);
                    FLImageView avatarImage = (FLImageView) findViewById(AppIds.comment_avatar);
                    if (account.getImage() != null) {
                        avatarImage.setImageUrl(account.getImage());
                    }
                    avatarImage.setTag(account);
                    avatarImage.setOnClickListener(commentaryList);

                    // Twitter and Weibo, matched case-insensitively, share one flag. It is passed
                    // to both the click listener and the text watcher.
                    final boolean isTwitter = "twitter".equalsIgnoreCase(serviceInfo.service) || "weibo".equalsIgnoreCase(serviceInfo.service);
                    final TextTarget statusText = (TextTarget) findViewById(AppIds.comment_status);
                    final Button sendButton = (Button) findViewById(AppIds.comment_send);
                    commentText.setOnClickListener(new CommentClickListener(this, commentText, isTwitter, statusText, sendButton));
                    commentText.addTextChangedListener(new CommentTextWatcher(this, isTwitter, commentText, statusText, sendButton));
                }

                FLActionBar actionBar = getFLActionBar();
                actionBar.showBackButton(true, false);
                actionBar.showMenuButton(true, false);
                ActionMenu actionMenu = new ActionMenu(this);
                actionMenu.addArticleItems(this, section, currentItem2, DisplayMode.NORMAL);
                actionBar.setMenu(actionMenu);
            }
        }
    }

    /**
     * `send()` reads whatever the input holds at the moment and hands the reply to
     * `flipboardManager` with a `SendCallback` for the result. It then hides the soft keyboard
     * using the focused view's window token.
     */
    public void send(View view) {
        String comment = ((EditText) findViewById(AppIds.comment_input)).getText().toString();
        flipboardManager.reply(flipboardManager.getUser(), section, primaryItem, comment, new SendCallback(this));
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
