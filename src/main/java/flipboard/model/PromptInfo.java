package flipboard.model;

/**
 * One hint of hints.json and how it is shown (delays in seconds, sizes in dp).
 */
public class PromptInfo extends BaseModel {
    public String id;
    public String title;
    public String body;
    public float showDelay;
    public float autoDismissDelay;
    public float minTouchDelay;
    public float cardOffset;
    public float pulseSize;
    public float pulseAlpha;
    public float backgroundDim;
    public boolean pulseDisabled;
    public boolean modal;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
