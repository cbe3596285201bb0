package flipboard.model;

import java.util.List;

/**
 * The answer of userInfo and of a login: the user id, the accounts and the state entries.
 */
public class UserInfo extends BaseModel {
    public long uid;
    public List<AccountData> services;
    public List<AccountData> otherServices;
    public List<UserStateEntry> entries;
    public List tocSectionPages;

    public void setTocSectionPages(List pages) {
        this.tocSectionPages = pages;
    }
}
