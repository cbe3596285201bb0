/*
 * Callback that is told the new index whenever an index changes.
 */
package flipboard.gui;

public interface IndexListener {
    void onIndexChanged(int i);
}
