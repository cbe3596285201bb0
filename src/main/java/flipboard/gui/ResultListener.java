/*
 * Contract for reporting progress counts, intermediate updates and a final result.
 */
package flipboard.gui;

public interface ResultListener {
    public void onProgress(int total, int completed);

    public void onSuccess(Object result);

    public void onUpdate(Object progressInfo);
}
