package flipboard.model;

import flipboard.json.ApiResponse;

/**
 * A user's account on one service, as the server lists it (userInfo services) and as the
 * accounts table keeps it in its descriptor column. accessLevel is "none", "all", "smartphone",
 * "tablet" or "premium".
 */
public class AccountData extends BaseModel {
    public String service;
    public String serviceId;
    public String userId;
    public String name;
    public String screenName;
    public String email;
    public String image;
    public String profile;
    public String token;
    public String accessLevel;
    public String plan;
    public ApiResponse extra;
    public boolean trial;
    public boolean autoSync;
    public ApiResponse shareTargets;
    public boolean usePlatform;
    public boolean firstPartyOverride;
}
