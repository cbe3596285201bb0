package flipboard.gui;

/**
 * Told when a drawer has finished closing.
 */
public interface DismissActionListener {
    void onClosed();
}
