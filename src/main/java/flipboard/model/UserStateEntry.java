package flipboard.model;

import java.util.List;

/**
 * One entry of a user's state: its named values and the items taken from them.
 */
public class UserStateEntry extends BaseModel {
    public UserStateMeta meta;
    public List items;

    public void setItems(List items) {
        this.items = items;
    }
}
