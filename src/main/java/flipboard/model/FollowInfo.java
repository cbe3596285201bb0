package flipboard.model;

/**
 * Who was followed (or replied to) on which service.
 */
public class FollowInfo extends BaseModel {
    public String serviceUserId;
    public String service;
    public String remoteId;
    public String socialKey;
}
