package flipboard.model;

import java.util.Map;

/**
 * Named values of a user state entry (for example "tocSectionPages").
 */
public class UserStateMeta extends BaseModel {
    public Map<String, Object> values;
}
