/*
 * Callback interface whose single method runs when an action is triggered.
 */
package flipboard.gui;

public interface ActionListener {
    void onTriggered();
}
