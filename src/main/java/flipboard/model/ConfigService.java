/*
 * Keeps one configured service's settings and texts as public fields and shows it in the drawer as
 * a type-5 entry. Names fall back step by step: getName uses displayName, then title, then id, and
 * getService uses service, then id. Each getter that takes usePlatform goes through pick with the
 * JSON key matching its field, so the platform object can override any of those texts key by key.
 * The other getters return their field unchanged.
 */
package flipboard.model;

import flipboard.json.ApiResponse;

/**
 * One entry of services.json: a service a user can sign in to, or a built-in section source. It
 * holds the service's login settings, what its items may show, and its texts. The URLs and prompt
 * texts have a store-platform variant: with the flag set, the value of the same key in "platform"
 * is used when there is one.
 */
public class ConfigService extends BaseModel implements DrawerItem {
    public String id;
    public String serviceName;
    public String service;
    public String type;
    public String title;
    public String displayName;
    public String description;
    public String image;
    public String icon;
    public String imageUrl;
    public String iconUrl;
    public String usernameKey;
    public String loginPath;
    public String loginType;
    public String likeType;
    public String shareType;
    public String followStyle;
    public String color;
    public String imageFilter;
    public String linkFilter;
    public boolean enabled;
    public boolean supportsAccounts;
    public boolean browsable;
    public boolean mentionable;
    public boolean showSettings;
    public boolean hasAccountIcon;
    public boolean showShareIcon;
    public boolean subscriptionEnabled;
    public boolean hideLikes;
    public boolean promptEnabled;
    public boolean loginEnabled;
    public boolean hasEndOfArticle;
    public boolean allowMultiple;
    public boolean multipleShareTargets;
    public boolean showItems;
    public boolean showLinks;
    public boolean showImages;
    public boolean showAuthor;
    public boolean canFollow;
    /**
     * Widths and heights per orientation; nothing in this class reads them.
     */
    public int portraitWidth;
    public int portraitHeight;
    public int landscapeWidth;
    public int landscapeHeight;
    public String followLabel;
    public String actionLabel;
    public String likeMessage;
    public String likeText;
    public String shareText;
    public String shareMessage;
    public String composeText;
    public String shareCountSingular;
    public String shareCountPlural;
    public String reshareCountSingular;
    public String reshareCountPlural;
    public String phoneSignInUrl;
    public String tabletSignInUrl;
    public String phoneSubscribeUrl;
    public String tabletSubscribeUrl;
    public String phoneUpgradeUrl;
    public String tabletUpgradeUrl;
    public String subscribedText;
    public String subscribedHighlight;
    public String subscribedDetail;
    public String subscribedDetailPhone;
    public String unsubscribedText;
    public String unsubscribedHighlight;
    public String unsubscribedDetail;
    public String unsubscribedDetailPhone;
    public String subscribeButtonText;
    public String loginTitle;
    public String loginTitleHighlight;
    public String loginButtonText;
    public String loginDescription;
    public String loginDescriptionPhone;
    public String altButtonText;
    /**
     * Read only by pick, one key at a time; a key that is absent here or mapped to null leaves the
     * field's own value in use.
     */
    public ApiResponse platform;
    /**
     * Transient, so Serializer leaves both flags out when it writes this model as JSON.
     */
    public transient boolean fromSectionList;
    public transient boolean fromServiceList;

    /**
     * The service's name as shown to the user.
     */
    public String getName() {
        // Example: displayName null and title "News" gives "News". If all three are null it gives
        // null, so callers of getName and getDisplayName must allow for null.
        return displayName != null ? displayName : title != null ? title : id;
    }

    @Override
    public String getDisplayName() {
        // Uses the same chain as getName, so the drawer's display name always matches the service
        // name.
        return getName();
    }

    @Override
    public String getTitle() {
        // Prefers title over displayName, the reverse of getName: title null, displayName "A" and
        // id "b" gives "A".
        return title != null ? title : getName();
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int getItemType() {
        // Type 5, a service, in DrawerItem's numbering.
        return 5;
    }

    @Override
    public String getService() {
        // An entry without its own service key reports its id as the service.
        return service != null ? service : id;
    }

    @Override
    public String getRemoteId() {
        // The remote id is the entry's own id, with no fallback; getSectionId inherits this
        // through DrawerItem's default.
        return id;
    }

    /**
     * The method shares the field's name, which Java allows; it simply returns the flag.
     */
    public boolean canFollow() {
        return canFollow;
    }

    public String getFollowLabel() {
        return followLabel;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public String getLikeMessage() {
        return likeMessage;
    }

    public String getLikeText() {
        return likeText;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getComposeText() {
        return composeText;
    }

    public String getShareCountSingular() {
        return shareCountSingular;
    }

    public String getShareCountPlural() {
        return shareCountPlural;
    }

    public String getReshareCountSingular() {
        return reshareCountSingular;
    }

    public String getReshareCountPlural() {
        return reshareCountPlural;
    }

    /**
     * Each of these getters passes pick a key spelled like its own field, so renaming a field
     * without its key string would make it read a different platform value.
     */
    public String getPhoneSignInUrl(boolean usePlatform) {
        return pick("phoneSignInUrl", phoneSignInUrl, usePlatform);
    }

    public String getTabletSignInUrl(boolean usePlatform) {
        return pick("tabletSignInUrl", tabletSignInUrl, usePlatform);
    }

    public String getPhoneSubscribeUrl(boolean usePlatform) {
        return pick("phoneSubscribeUrl", phoneSubscribeUrl, usePlatform);
    }

    public String getTabletSubscribeUrl(boolean usePlatform) {
        return pick("tabletSubscribeUrl", tabletSubscribeUrl, usePlatform);
    }

    public String getPhoneUpgradeUrl(boolean usePlatform) {
        return pick("phoneUpgradeUrl", phoneUpgradeUrl, usePlatform);
    }

    public String getTabletUpgradeUrl(boolean usePlatform) {
        return pick("tabletUpgradeUrl", tabletUpgradeUrl, usePlatform);
    }

    /**
     * The subscribe and unsubscribe texts follow the same rule. The Phone variants are separate
     * keys and do not fall back to the plain ones.
     */
    public String getSubscribedText(boolean usePlatform) {
        return pick("subscribedText", subscribedText, usePlatform);
    }

    public String getSubscribedHighlight(boolean usePlatform) {
        return pick("subscribedHighlight", subscribedHighlight, usePlatform);
    }

    public String getSubscribedDetail(boolean usePlatform) {
        return pick("subscribedDetail", subscribedDetail, usePlatform);
    }

    public String getSubscribedDetailPhone(boolean usePlatform) {
        return pick("subscribedDetailPhone", subscribedDetailPhone, usePlatform);
    }

    public String getUnsubscribedText(boolean usePlatform) {
        return pick("unsubscribedText", unsubscribedText, usePlatform);
    }

    public String getUnsubscribedHighlight(boolean usePlatform) {
        return pick("unsubscribedHighlight", unsubscribedHighlight, usePlatform);
    }

    public String getUnsubscribedDetail(boolean usePlatform) {
        return pick("unsubscribedDetail", unsubscribedDetail, usePlatform);
    }

    public String getUnsubscribedDetailPhone(boolean usePlatform) {
        return pick("unsubscribedDetailPhone", unsubscribedDetailPhone, usePlatform);
    }

    public String getSubscribeButtonText(boolean usePlatform) {
        return pick("subscribeButtonText", subscribeButtonText, usePlatform);
    }

    /**
     * The login texts work the same way; loginDescriptionPhone is its own key and does not fall
     * back to loginDescription.
     */
    public String getLoginTitle(boolean usePlatform) {
        return pick("loginTitle", loginTitle, usePlatform);
    }

    public String getLoginTitleHighlight(boolean usePlatform) {
        return pick("loginTitleHighlight", loginTitleHighlight, usePlatform);
    }

    public String getLoginButtonText(boolean usePlatform) {
        return pick("loginButtonText", loginButtonText, usePlatform);
    }

    public String getLoginDescription(boolean usePlatform) {
        return pick("loginDescription", loginDescription, usePlatform);
    }

    public String getLoginDescriptionPhone(boolean usePlatform) {
        return pick("loginDescriptionPhone", loginDescriptionPhone, usePlatform);
    }

    public String getAltButtonText(boolean usePlatform) {
        return pick("altButtonText", altButtonText, usePlatform);
    }

    /**
     * Returns the platform value only when usePlatform is true, platform is set and get(key) is
     * non-null. Otherwise it returns the field, which may itself be null. Example: with
     * usePlatform false the field is returned even if platform holds the key.
     */
    private String pick(String key, String value, boolean usePlatform) {
        if (usePlatform && platform != null && platform.get(key) != null) {
            // get decides whether the key is present and getString supplies the value, so both
            // calls must use the same key.
            return platform.getString(key);
        }
        return value;
    }
}
