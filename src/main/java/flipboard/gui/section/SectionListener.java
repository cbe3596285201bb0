/*
 * Callbacks for a section refresh and for selecting a page by index.
 */
package flipboard.gui.section;

public interface SectionListener {
    void onRefresh();

    void onPageSelected(int i);
}
