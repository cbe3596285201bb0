/*
 * ServiceCallback that adds onDone, a third notification beside success and error.
 */
package flipboard.service;

public interface CompletionListener extends ServiceCallback {
	void onDone();
}
