/*
 * Callbacks for a loaded bitmap and for each change of fetch state.
 */
package flipboard.gui;

public interface ImageStateListener {
  void onBitmapLoaded(flipboard.io.ImageError bitmap);

  void onLoadStateChanged(flipboard.io.FetchState state);
}
