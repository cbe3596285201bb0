package flipboard.model;

import java.util.List;

/**
 * The answer of commentary and activity requests: one ActivityCounts per item asked for.
 */
public class ActivityFeed extends BaseModel {
    public List<ActivityCounts> counts;
}
