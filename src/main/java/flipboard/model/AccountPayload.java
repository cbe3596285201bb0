package flipboard.model;

/**
 * The result of a login, account creation or profile update: the user id and the account
 * signed in with.
 */
public class AccountPayload extends BaseModel {
    public long id;
    public String serviceName;
    public String userId;
}
