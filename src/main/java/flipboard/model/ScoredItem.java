package flipboard.model;

/**
 * One search result shown in the drawer under its section, sorted by score.
 */
public class ScoredItem extends BaseDrawerItem {
    public String feedId;
    public String label;
    public float score;

    public ScoredItem(String feedId, String label) {
        this.feedId = feedId;
        this.label = label;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public String getTitle() {
        return label;
    }

    @Override
    public String getRemoteId() {
        return feedId;
    }
}
