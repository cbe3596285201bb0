/*
 * Callback that receives a progress value as a float.
 */
package flipboard.gui;

public interface ProgressListener {
    public void onProgress(float progress);
}
