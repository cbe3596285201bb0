/*
 * Static entry points for social actions on feed items: liking and unliking, sharing, the share
 * menu, compose, social cards, opening sections and turning text into links. The like and share
 * flows look up the service configuration from the root item's socialKey, check connectivity and
 * whether the user has an account for that service, and then either show a login dialog or act
 * directly. Dialog choices are wired to the small listener classes in this package through
 * parallel lists of labels and actions that must stay in the same order. Asynchronous results come
 * back through LikeCallback, ShareCallback and the login result listeners.
 */
package flipboard.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import flipboard.activities.ComposeActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SocialCardActivity;
import flipboard.app.ColorRes;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.dialog.ShareDialog;
import flipboard.io.Connectivity;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.Metadata;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class SocialHelper {
    /**
     * Shared logger; LikeCallback and ShareCallback log through it.
     */
    public static final Log log = Log.getLog("SocialHelper");

    /**
     * Flips the liked state of the item's root and takes one of four paths: offline, blocked
     * unlike, no account for the service, or sending the request.
     */
    public static void toggleLike(FeedItem feedItem, FlipboardActivity flipboardActivity, Section section) {
        // Value written back when offline; it ends up equal to the current state, so going offline
        // leaves the flag unchanged.
        boolean restoredLike = true;
        FeedItem rootItem = feedItem.getRootItem();
        // The direction is the opposite of the root item's current state, and all later reads and
        // writes use the root item returned by getRootItem, not the item passed in.
        boolean like = !rootItem.isLiked();
        ConfigService serviceInfo = FlipboardManager.instance.getConfigService(rootItem.socialKey);
        // Offline, nothing is sent. Example: an unliked item gives like true, restoredLike becomes
        // false, and setLiked(false) keeps it unliked before the network toast appears.
        if (!Connectivity.instance.isConnected()) {
            if (like) {
                restoredLike = false;
            }
            rootItem.setLiked(restoredLike);
            MessageToast.showMessage(flipboardActivity, flipboardActivity.getResources().getString(StringIds.toast_share_requires_network_access));
        } else if (!like && !rootItem.canShowLink(serviceInfo)) {
            DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.setTitle(StringIds.dialog_share_service_like_failure_message);
            dialogBuilder.setMessage(Strings.format(flipboardActivity.getString(StringIds.dialog_share_social_link_message), serviceInfo.getDisplayName()));
            dialogBuilder.setNegativeButton(StringIds.action_cancel);
            dialogBuilder.show(flipboardActivity.getSupportFragmentManager(), "error_like");
            rootItem.setLiked(true);
        } else if (FlipboardManager.instance.getUser().findAccount(serviceInfo.id) == null) {
            if (!like) {
                // No request is sent; the item is just marked not liked.
                rootItem.setLiked(false);
            } else {
                DialogBuilder dialogBuilder = new DialogBuilder();
                dialogBuilder.setTitle(StringIds.dialog_follow_service_login_title);
                String displayName = null;
                // The variable holds the chosen message pattern, or stays null for a missing or
                // unmatched likeType, which then uses the follow login message; the service's
                // display name is formatted into whichever pattern is used.
                if (serviceInfo.likeType != null) {
                    if (serviceInfo.likeType.equals("favorite")) {
                        displayName = flipboardActivity.getString(StringIds.dialog_follow_service_favorite_login_message);
                    } else if (serviceInfo.likeType.equals("star")) {
                        displayName = flipboardActivity.getString(StringIds.dialog_follow_service_star_login_message);
                    } else if (serviceInfo.likeType.equals("plusOne")) {
                        displayName = flipboardActivity.getString(StringIds.dialog_follow_service_favorite_google_login_message);
                    }
                }
                dialogBuilder.setMessage(Strings.format(displayName == null ? flipboardActivity.getString(StringIds.dialog_follow_service_follow_login_message) : displayName, serviceInfo.getDisplayName()));
                dialogBuilder.setPositiveButton(StringIds.action_login);
                dialogBuilder.setNegativeButton(StringIds.action_cancel);
                // The callback gets the root item, so declining, dismissing or a failed login
                // resets that same item.
                dialogBuilder.setListener(new LikeLoginDialogCallback(rootItem, flipboardActivity, serviceInfo, section));
                dialogBuilder.show(flipboardActivity.getSupportFragmentManager(), "login");
            }
        } else {
            // Account present and no blocking case: send the like or unlike.
            performLike(serviceInfo, rootItem, like, flipboardActivity, section);
        }
    }

    /**
     * Shows the service's optional like message, then sends the request with a LikeCallback for
     * failures.
     */
    static void performLike(ConfigService serviceInfo, FeedItem feedItem, boolean like, FlipboardActivity flipboardActivity, Section section) {
        String likeMessage = serviceInfo.getLikeMessage();
        // The message is shown only for likes, never for unlikes, and only when the service
        // configuration supplies one.
        if (like && likeMessage != null) {
            FlipboardManager.instance.postToMain(new ShowMessageTask(flipboardActivity, likeMessage));
        }
        // With like false this sends the unlike; the outcome goes to LikeCallback.
        feedItem.share(like, section, new LikeCallback(like, flipboardActivity, serviceInfo));
    }

    /**
     * Builds a menu of up to two share actions. Labels go into arrayList and actions into
     * arrayList2 in pairs, so dialog item i runs arrayList2.get(i) through
     * ShareChoiceDialogListener.
     */
    public static void showShareMenu(FeedItem feedItem, FlipboardActivity flipboardActivity) {
        // Nothing is shown unless the activity is resumed and the item has a reference.
        if (flipboardActivity.isResumed() && feedItem.reference != null) {
            List arrayList = new ArrayList();
            List arrayList2 = new ArrayList();
            if (feedItem.shareable) {
                FlipboardManager.instance.getUser();
                // The send-message entry is added only when UserSession.isNotInLaunch() is true;
                // the "send to more" entry is added for every shareable item.
                if (UserSession.isNotInLaunch()) {
                    arrayList.add(SocialHelper.getSendMessageLabel(feedItem, flipboardActivity));
                    arrayList2.add(new ShareComposeClickListener(feedItem, flipboardActivity));
                }
                arrayList.add(flipboardActivity.getResources().getString(StringIds.share_fragment_send_to_more));
                arrayList2.add(new ShareDialogClickListener(feedItem, flipboardActivity));
            }
            // A non-shareable item leaves both lists empty, so no dialog is shown.
            if (arrayList.size() > 0) {
                DialogBuilder dialogBuilder = new DialogBuilder();
                dialogBuilder.setItems((CharSequence[]) arrayList.toArray(new CharSequence[0]));
                dialogBuilder.setListener(new ShareChoiceDialogListener(arrayList2));
                dialogBuilder.show(flipboardActivity.getSupportFragmentManager(), "choose");
            }
        }
    }

    /**
     * Uses the service's compose text as the label, falling back to the default send-message
     * string when the configuration has none.
     */
    public static String getSendMessageLabel(FeedItem feedItem, FlipboardActivity flipboardActivity) {
        String composeText = FlipboardManager.instance.getConfigService(feedItem.socialKey).getComposeText();
        return composeText == null ? flipboardActivity.getResources().getString(StringIds.share_choice_send_message) : composeText;
    }

    public static void showShareDialog(FeedItem feedItem, FragmentActivity fragmentActivity) {
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.show(fragmentActivity.getSupportFragmentManager(), "share");
        // The arguments carry the reference bundle built by buildReferenceBundle.
        shareDialog.setArguments(buildReferenceBundle(feedItem));
    }

    /**
     * Starts the compose screen with five of the reference values as extras under the same keys;
     * the type and excerpt are left out, and a key missing from the bundle gives a null extra,
     * since Bundle.getString returns null then.
     */
    public static void openCompose(FeedItem feedItem, FlipboardActivity flipboardActivity) {
        Bundle bundle = SocialHelper.buildReferenceBundle(feedItem);
        Intent intent = new Intent(flipboardActivity, ComposeActivity.class);
        intent.putExtra("flipboard.extra.reference", bundle.getString("flipboard.extra.reference"));
        intent.putExtra("flipboard.extra.reference.author", bundle.getString("flipboard.extra.reference.author"));
        intent.putExtra("flipboard.extra.reference.link", bundle.getString("flipboard.extra.reference.link"));
        intent.putExtra("flipboard.extra.reference.service", bundle.getString("flipboard.extra.reference.service"));
        intent.putExtra("flipboard.extra.reference.title", bundle.getString("flipboard.extra.reference.title"));
        flipboardActivity.startActivity(intent);
    }

    /**
     * Packs the values that identify an item for sharing. Status items take the root item's link
     * title hash and author; other items take their own title and excerpt. Each optional key is
     * written only when its value is non-null.
     */
    private static Bundle buildReferenceBundle(FeedItem feedItem) {
        FeedItem rootItem = feedItem.getRootItem();
        Bundle bundle = new Bundle();
        bundle.putString("flipboard.extra.reference", feedItem.reference);
        bundle.putString("flipboard.extra.reference.type", feedItem.type);
        // The item's type must be non-null here, or equals throws.
        if (feedItem.type.equals("status")) {
            if (rootItem.linkTitle != null) {
                bundle.putString("flipboard.extra.reference.title", rootItem.getLinkTitleHash());
            }
            if (rootItem.authorName != null) {
                bundle.putString("flipboard.extra.reference.author", rootItem.authorName);
            }
        } else {
            if (feedItem.title != null) {
                bundle.putString("flipboard.extra.reference.title", feedItem.title);
            }
            if (feedItem.excerpt != null) {
                bundle.putString("flipboard.extra.reference.excerpt", feedItem.excerpt);
            }
        }
        // The item's own link wins, and the root's link is used only when the item has none.
        if (feedItem.link != null) {
            bundle.putString("flipboard.extra.reference.link", feedItem.link);
        } else if (rootItem.link != null) {
            bundle.putString("flipboard.extra.reference.link", rootItem.link);
        }
        if (feedItem.socialKey != null) {
            bundle.putString("flipboard.extra.reference.service", feedItem.socialKey);
        }
        return bundle;
    }

    /**
     * Opens the social card screen for the item in the section, passing the section's id alias and
     * the item's boxed id, with request code 101 so its result can be told apart.
     */
    public static void openSocialCard(FeedItem feedItem, Section section, FlipboardActivity flipboardActivity) {
        Intent intent = new Intent(flipboardActivity, SocialCardActivity.class);
        intent.putExtra("sid", section.getSectionIdAlias());
        intent.putExtra("extra_current_item", feedItem.getBoxedId());
        flipboardActivity.startActivityForResult(intent, 101);
    }

    public static void setTextWithLinks(TextView textView, String str, List list) {
        SpannableString spannableString = null;
        int color = textView.getContext().getResources().getColor(ColorRes.text_hyperlink);
        Matcher matcher = AndroidUtil.MENTION_PATTERN.matcher(str);
        while (matcher.find()) {
            String group = matcher.group();
            SpannableString spannableString2;
            // The first match creates the spannable, and later matches add spans to that same
            // object.
            if (spannableString == null) {
                spannableString2 = new SpannableString(str);
            } else {
                spannableString2 = spannableString;
            }
            spannableString2.setSpan(new MentionSpan(group, color), matcher.start(), matcher.end(), 0);
            spannableString = spannableString2;
        }
        if (list != null) {
            for (Metadata metadata : (List<Metadata>) list) {
                if (metadata.type != null && metadata.type.equals("textLink") && metadata.text != null) {
                    // Only the first occurrence of each link text is linked; for example, in "see
                    // news and news" the text "news" is linked over indexes 4 to 8.
                    int indexOf = str.indexOf(metadata.text);
                    if (indexOf >= 0) {
                        if (spannableString == null) {
                            spannableString = new SpannableString(str);
                        }
                        spannableString.setSpan(new TextLinkSpan(metadata, color), indexOf, metadata.text.length() + indexOf, 0);
                    }
                }
            }
        }
        if (spannableString != null) {
            // Clickable spans receive taps only when the TextView uses LinkMovementMethod.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString);
            return;
        }
        // With no spans the plain string is set and the movement method is left unchanged.
        textView.setText(str);
    }

    /**
     * Opens a section with update_section_if_needed set; a section the user does not have is first
     * added to their sections as hidden.
     */
    public static void openSection(Section section, Context context) {
        if (FlipboardManager.instance.getUser().findSection(section.getLocalId()) == null) {
            FlipboardManager.instance.getUser().addHiddenSection(section);
        }
        Intent sectionIntent = section.getIntent(context);
        sectionIntent.putExtra("update_section_if_needed", true);
        context.startActivity(sectionIntent);
    }

    /**
     * Same as openSection, and also passes the source as content_discovery_from_source when it is
     * non-null.
     */
    public static void openSectionFromSource(Section section, Context context, String str) {
        if (FlipboardManager.instance.getUser().findSection(section.getLocalId()) == null) {
            FlipboardManager.instance.getUser().addHiddenSection(section);
        }
        Intent sectionIntent = section.getIntent(context);
        sectionIntent.putExtra("update_section_if_needed", true);
        if (str != null) {
            sectionIntent.putExtra("content_discovery_from_source", str);
        }
        context.startActivity(sectionIntent);
    }

    /**
     * Checks connectivity, then asks the user to log in if they have no account for the root
     * item's service; otherwise it shows the share options for the root item.
     */
    public static void share(FlipboardActivity flipboardActivity, Section section, FeedItem feedItem) {
        if (Connectivity.instance.isConnected()) {
            FeedItem rootItem = feedItem.getRootItem();
            ConfigService serviceInfo = FlipboardManager.instance.getConfigService(rootItem.socialKey);
            if (FlipboardManager.instance.getUser().findAccount(serviceInfo.id) == null) {
                DialogBuilder dialogBuilder = new DialogBuilder();
                dialogBuilder.setTitle(StringIds.dialog_follow_service_login_title);
                String displayName = serviceInfo.getDisplayName();
                dialogBuilder.setMessage(Strings.format(flipboardActivity.getString(StringIds.dialog_follow_service_login_message), displayName));
                dialogBuilder.setPositiveButton(StringIds.action_login);
                dialogBuilder.setNegativeButton(StringIds.action_cancel);
                // The login listener gets the activity, service, section and root item.
                dialogBuilder.setListener(new ShareServiceLoginListener(flipboardActivity, serviceInfo, section, rootItem));
                dialogBuilder.show(flipboardActivity.getSupportFragmentManager(), "login");
                return;
            }
            SocialHelper.showShareOptions(flipboardActivity, section, rootItem);
            return;
        }
        // Offline, only the network-required toast is shown.
        MessageToast.showMessage(flipboardActivity, flipboardActivity.getResources().getString(StringIds.toast_share_requires_network_access));
    }

    /**
     * Offers up to two actions for the item's service: its like text sends the item through
     * LikeClickListener, and its share text opens compose. Both actions share one ShareCallback.
     */
    public static void showShareOptions(FlipboardActivity flipboardActivity, Section section, FeedItem feedItem) {
        ConfigService serviceInfo = FlipboardManager.instance.getConfigService(feedItem.socialKey);
        List arrayList = new ArrayList();
        List arrayList2 = new ArrayList();
        ShareCallback shareCallback = new ShareCallback(feedItem, serviceInfo, flipboardActivity);
        String likeText = serviceInfo.getLikeText();
        if (likeText != null) {
            arrayList.add(likeText);
            arrayList2.add(new LikeClickListener(section, feedItem, shareCallback));
        }
        String shareText = serviceInfo.getShareText();
        if (shareText != null) {
            arrayList.add(shareText);
            arrayList2.add(new ComposeClickListener(feedItem, flipboardActivity));
        }
        // A single action runs at once with a null dialog and index 0, and neither listener uses
        // those arguments; two actions show a choice dialog; none does nothing.
        if (arrayList2.size() == 1) {
            ((DialogInterface.OnClickListener) arrayList2.get(0)).onClick(null, 0);
        } else if (arrayList.size() > 1) {
            DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.setItems((CharSequence[]) arrayList.toArray(new CharSequence[0]));
            dialogBuilder.setListener(new ChoiceDialogListener(arrayList2));
            dialogBuilder.show(flipboardActivity.getSupportFragmentManager(), "choose");
        }
    }

    /**
     * Checks the root item's type, which must be non-null or equals throws.
     */
    public static boolean isStatus(FeedItem feedItem) {
        return feedItem.getRootItem().type.equals("status");
    }

    /**
     * Asks the user to log in to the service; the LoginCallback hears back only after the login
     * screen returns RESULT_OK.
     */
    public static void showLoginDialog(FlipboardActivity flipboardActivity, ConfigService serviceInfo, LoginCallback loginCallback) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitle(StringIds.dialog_follow_service_login_title);
        dialogBuilder.setMessage(Strings.format(flipboardActivity.getString(StringIds.dialog_share_service_login_message), serviceInfo.getDisplayName()));
        dialogBuilder.setPositiveButton(StringIds.action_login);
        dialogBuilder.setNegativeButton(StringIds.action_cancel);
        dialogBuilder.setListener(new ShareLoginDialogCallback(flipboardActivity, serviceInfo, loginCallback));
        dialogBuilder.show(flipboardActivity.getSupportFragmentManager(), "login");
    }
}
