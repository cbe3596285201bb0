package flipboard.model;

/**
 * A section's descriptor, kept in the sections table's descriptor column. lastUpdated is in
 * milliseconds.
 */
public class SectionItem extends SectionLink {
    public String ownerId;
    public boolean hidden;
    public long lastUpdated;
    public boolean enumerated;
    public boolean preserveOrder;
}
