package flipboard.model;

/**
 * One section of the user state's section list.
 */
public class SectionData extends SectionLink {
}
