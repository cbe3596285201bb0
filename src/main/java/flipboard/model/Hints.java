package flipboard.model;

import java.util.List;

/**
 * The hints of hints.json.
 */
public class Hints extends BaseModel {
    public List<PromptInfo> hints;
}
