/*
 * Decides, from the current user's account for a service and that service's config, which of three
 * layouts to fill in: a login prompt when there is no account, a subscribed or subscribe message
 * when an account exists but is not connected, or a bare label for a connected account when asked.
 * bind makes the view visible on every path that returns true; on its false paths it leaves
 * visibility as it was. hideIfUnavailable is a separate check that hides the view unless login is
 * enabled and no account exists. Child views are looked up in onFinishInflate, so both methods
 * must run after inflation.
 */
package flipboard.gui;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

/** Prompt to log in to or subscribe to a service, depending on the current account state.
 * For an already connected account it can show just the service label.
 */
public class ServicePromptView extends LinearLayout {
    /**
     * Service name label; hidden in the login prompt, set from the account in the other layouts.
     */
    TextTarget labelText;
    TextView bodyText;
    TextView detailText;
    FLButton secondaryButton;
    FLButton primaryButton;

    public ServicePromptView(Context context) {
        super(context);
    }

    public ServicePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primaryButton = (FLButton) findViewById(AppIds.service_prompt_primary_button);
        secondaryButton = (FLButton) findViewById(AppIds.service_prompt_secondary_button);
        bodyText = (TextView) findViewById(AppIds.service_prompt_body);
        detailText = (TextView) findViewById(AppIds.service_prompt_detail);
        labelText = (FLLabelTextView) findViewById(AppIds.service_prompt_label);
    }

    /** Helper that binds the account properties to the Views. Returns true if the view has been shown. */
    public final boolean bind(String identifier) {
        return bind(identifier, false);
    }

    /** Helper that binds the account properties to the Views. Returns true if the view has been shown.
     * For a connected account the view is only shown, as a label, if showLabelOnly is set. */
    public final boolean bind(String serviceName, boolean showLabelOnly) {
        // Installed on every call, before any early return, so even a bind that returns false
        // leaves this click handler on the view.
        setOnClickListener(new ServicePromptClickHandler(this));

        if (serviceName == null) {
            return false;
        }

        // Find the account and config needed to bind
        Account account = FlipboardManager.instance.getUser().findAccount(serviceName);

        // Passed to every prompt text getter below; true only when the platform flag is set and
        // there is either no account or the account info asks for the override.
        boolean useFirstPartyOverride = FlipboardManager.isNotKindleOrBarnes && (account == null || account.getInfo().firstPartyOverride);

        // Nothing to show if the service doesn't offer the prompt
        ConfigService prompt = FlipboardManager.instance.getConfigService(serviceName);
        // Both flags must be set; returning here does not change the view's visibility.
        if (!prompt.promptEnabled || !prompt.loginEnabled) {
            return false;
        }

        // Chooses the phone variants of the detail and description texts.
        final boolean isPhone = FlipboardApplication.instance.isPhone();
        // Covers both a missing account and an account that exists but is not connected.
        if (account == null || !account.isConnected()) {
            setVisibility(View.VISIBLE);
            // Lets links in the HTML parsed texts react to taps.
            bodyText.setMovementMethod(LinkMovementMethod.getInstance());
            detailText.setMovementMethod(LinkMovementMethod.getInstance());

            if (account != null) {
                // Show the service name and the user name
                ((FLImageView) findViewById(AppIds.service_prompt_icon)).setImageUrl(account.getIconUrl());
                labelText.setText(account.getService());
                ((TextView) findViewById(AppIds.service_prompt_title)).setText(account.getScreenName());

                bodyText.setVisibility(View.VISIBLE);

                // Subscribed accounts get only body and detail text; the buttons are not touched
                // in this branch.
                if (account.isSubscribed()) {
                    bodyText.setText(highlightMatch(prompt.getSubscribedText(useFirstPartyOverride), prompt.getSubscribedHighlight(useFirstPartyOverride)));
                    String subtitle = isPhone ? prompt.getSubscribedDetailPhone(useFirstPartyOverride) : prompt.getSubscribedDetail(useFirstPartyOverride);
                    // Detail is shown only for a non-null, non-empty string; otherwise it is
                    // removed from layout.
                    if (subtitle != null && subtitle.length() > 0) {
                        detailText.setVisibility(View.VISIBLE);
                        detailText.setText(Html.fromHtml(subtitle));
                        return true;
                    }
                    detailText.setVisibility(View.GONE);
                    return true;
                }

                // Otherwise, show the subscribe button
                bodyText.setText(highlightMatch(prompt.getUnsubscribedText(useFirstPartyOverride), prompt.getUnsubscribedHighlight(useFirstPartyOverride)));
                String subtitle = isPhone ? prompt.getUnsubscribedDetailPhone(useFirstPartyOverride) : prompt.getUnsubscribedDetail(useFirstPartyOverride);
                if (subtitle != null && subtitle.length() > 0) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(Html.fromHtml(subtitle));
                } else {
                    detailText.setVisibility(View.GONE);
                }

                // The subscribe button appears only when the config gives it non-empty text.
                String title = prompt.getSubscribeButtonText(useFirstPartyOverride);
                if (title != null && title.length() > 0) {
                    primaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(title);
                    primaryButton.setOnClickListener(new ServicePromptSubscribeListener(this, serviceName));
                    return true;
                }
                primaryButton.setVisibility(View.GONE);
                return true;
            }

            // No account yet: show the login prompt
            bodyText.setVisibility(View.GONE);
            ((FLImageView) findViewById(AppIds.service_prompt_icon)).setImageUrl(prompt.getIconUrl());
            // The label stays hidden in the login prompt; only the icon and highlighted title
            // identify the service.
            labelText.setVisibility(View.GONE);
            ((TextView) findViewById(AppIds.service_prompt_title)).setText(highlightMatch(prompt.getLoginTitle(useFirstPartyOverride), prompt.getLoginTitleHighlight(useFirstPartyOverride)));

            // Show a button only if it has a text
            String title = prompt.getLoginButtonText(useFirstPartyOverride);
            if (title != null && title.length() > 0) {
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText(title);
                secondaryButton.setOnClickListener(new ServicePromptLoginListener(this, serviceName));
            } else {
                secondaryButton.setVisibility(View.GONE);
            }

            // The alternative action reuses the primary button, looked up again by id; without alt
            // text its visibility is not changed here.
            title = prompt.getAltButtonText(useFirstPartyOverride);
            if (title != null && title.length() > 0) {
                FLButton button = (FLButton) findViewById(AppIds.service_prompt_primary_button);
                button.setVisibility(View.VISIBLE);
                button.setText(title);
                button.setOnClickListener(new ServicePromptSubscribeAltListener(this, serviceName));
            }

            String explanation = isPhone ? prompt.getLoginDescriptionPhone(useFirstPartyOverride) : prompt.getLoginDescription(useFirstPartyOverride);

            // Unlike the other texts, only null hides the body here, so an empty description still
            // makes the body visible.
            if (explanation != null) {
                bodyText.setText(explanation != null ? Html.fromHtml(explanation) : explanation);
                bodyText.setVisibility(View.VISIBLE);
                return true;
            }
            bodyText.setVisibility(View.GONE);
            return true;
        }

        // A connected account is shown as a label only
        if (showLabelOnly) {
            // Hide the secondary elements
            bodyText.setVisibility(View.GONE);
            // Clearing every secondary element keeps leftovers from an earlier login or subscribe
            // bind from showing beside the label.
            detailText.setVisibility(View.GONE);
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.GONE);

            // Show the primary element
            setVisibility(View.VISIBLE);
            // Re-shown explicitly because the login layout hides it.
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(account.getService());
            ((FLImageView) findViewById(AppIds.service_prompt_icon)).setImageUrl(account.getIconUrl());
            ((TextTarget) findViewById(AppIds.service_prompt_title)).setText(account.getScreenName());
            return true;
        }
        // A connected account without showLabelOnly returns false and leaves the view's visibility
        // unchanged.
        return false;
    }

    /**
     * Colors only the first occurrence of highlight in text. For "Sign in to read more" with
     * highlight "read", indexOf gives 11 and the span covers 11 to 15. If either argument is null
     * or the highlight is not found, text is returned as is, so a null text yields null.
     */
    private CharSequence highlightMatch(String text, String highlight) {
        if (highlight != null && text != null) {
            int hilightIndex = text.indexOf(highlight);
            if (hilightIndex >= 0) {
                Spannable spanText = new SpannableString(text);
                spanText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(ColorRes.service_prompt_highlight)), hilightIndex, hilightIndex + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanText;
            }
        }
        return text;
    }

    /** Returns true if the service can be logged in to and has no account yet; otherwise hides the view. */
    public final boolean hideIfUnavailable(String serviceName) {
        // A null service name returns false without hiding the view.
        boolean shown = false;
        if (serviceName != null) {
            Account account = FlipboardManager.instance.getUser().findAccount(serviceName);
            // Any existing account, connected or not, makes this false, as does a service with
            // login disabled.
            if (FlipboardManager.instance.getConfigService(serviceName).loginEnabled && account == null) {
                shown = true;
            }

            if (!shown) {
                setVisibility(View.GONE);
            }
        }

        return shown;
    }
}
