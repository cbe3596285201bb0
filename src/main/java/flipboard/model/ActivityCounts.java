package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.service.Account;

/**
 * The social activity on one item (id): counts and the comments, likes and shares, newest first.
 */
public class ActivityCounts extends BaseModel {
    public String id;
    public int commentCount;
    public int likeCount;
    public int shareCount;
    public int repostCount;
    public int reshareCount;
    public int ageSeconds;
    public List<Comment> comments = new ArrayList<>();

    public static ActivityCounts create() {
        return new ActivityCounts();
    }

    /**
     * True when a like in the list was made by the account.
     */
    public boolean isLikedBy(Account account) {
        if (account == null) {
            return false;
        }
        for (Comment comment : comments) {
            if ("like".equals(comment.type) && account.matchesService(comment.service, comment.serviceId)) {
                return true;
            }
        }
        return false;
    }
}
