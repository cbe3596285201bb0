package flipboard.widget;

import flipboard.io.Connectivity;
import flipboard.io.FetchManager;
import flipboard.io.FetchState;
import flipboard.io.ImageError;
import flipboard.io.ImageLoader;
import flipboard.io.ImageObserver;
import flipboard.io.ImageRequest;
import flipboard.model.FeedItem;

/**
 * An item with one URL selected for display in an app widget.
 */
final class WidgetItem extends ImageObserver {
	final FeedItem source;
	final FeedItem nestedItem;
	final String imageUrl;
	final String fallbackUrl;
	int pendingLoads;

	/**
	 * URLs are tried in this order: imageUrl, largeImageUrl, smallImageUrl, logoUrl. If none is
	 * set on a non-empty album, the search repeats on its first album item. pendingLoads ends at
	 * 0, 1 or 2, one for each URL found.
	 */
	WidgetItem(FeedItem item) {
		this.source = item;
		nestedItem = (item.children != null && item.children.size() > 0) ? item.children.get(0) : null;
		String url = null;
		FeedItem possibleImageSource = item;
		while (true) {
			if (possibleImageSource.imageUrl != null) {
				url = possibleImageSource.imageUrl;
				break;
			}
			if (possibleImageSource.largeImageUrl != null) {
				url = possibleImageSource.largeImageUrl;
				break;
			}
			if (possibleImageSource.smallImageUrl != null) {
				url = possibleImageSource.smallImageUrl;
				break;
			}
			if (possibleImageSource.logoUrl != null) {
				url = possibleImageSource.logoUrl;
				break;
			}
			if (!possibleImageSource.type.equals("album") || possibleImageSource.albumItems == null
					|| possibleImageSource.albumItems.size() <= 0) {
				url = null;
				break;
			}
			// Look for an image in the first item of the album
			possibleImageSource = possibleImageSource.albumItems.get(0);
		}
		if (url != null) {
			imageUrl = url;
			pendingLoads++;
		}
		else {
			imageUrl = null;
		}
		// The source's author image is used only when both authorImage and authorImageUrl are set.
		// Otherwise the nested item's URL is used.
		if (item.authorImage != null && item.authorImageUrl != null) {
			// Use the image of the source item
			fallbackUrl = item.authorImageUrl;
			pendingLoads++;
		}
		else if (nestedItem != null && nestedItem.authorImageUrl != null) {
			// Use the image of the nested item
			fallbackUrl = nestedItem.authorImageUrl;
			pendingLoads++;
		}
		else {
			// No author image
			fallbackUrl = null;
		}
	}

	/**
	 * Offline or restricted, this returns true only if the fetch cache already holds the image,
	 * and the peeked request is always released. Connected without restriction, it returns true
	 * without checking.
	 */
	static boolean isCached(String url) {
		boolean ready;
		if (Connectivity.instance.isRestricted() || !Connectivity.instance.isConnected()) {
			ImageRequest request = FetchManager.instance.peek(url);
			try {
				ready = request.isReady();
			}
			finally {
				request.release();
			}
		}
		else {
			// Connected without restrictions; treat the image as available.
			ready = true;
		}
		return ready;
	}

	/**
	 * Load an image that is already available, or return null.
	 */
	static ImageError loadImage(String imageUrl) {
		// A ready request is handed to ImageLoader. A request that is not ready is released here.
		if (imageUrl != null) {
			ImageRequest request = FetchManager.instance.peek(imageUrl);
			if (request.isReady()) {
				return ImageLoader.instance.load(request);
			}
			else {
				request.release();
			}
		}
		return null;
	}

	/**
	 * Track all loaded images to know when we're done.
	 */
	@Override
	public final void onEvent(Object image, Object state, Object response) {
		onLoadStateChanged((ImageRequest) image, (FetchState) state);
	}

	private synchronized void onLoadStateChanged(ImageRequest image, FetchState state) {
		// Any state ordered after Loading counts as a finished load. notify() wakes waitForImages.
		if (state.ordinal() > FetchState.Loading.ordinal()) {
			pendingLoads--;
			notify();
		}
	}

	/**
	 * Queue the images pointed to by this item for loading and block until
	 * they're available or the timeout expires.
	 */
	synchronized final boolean waitForImages(long timeoutMs) {
		// With no URLs, pendingLoads is 0 and the item is ready without fetching.
		boolean ready = (pendingLoads == 0);
		if (!ready) {
			// Short pause before the image requests are queued
			pause(50);

			ImageRequest imageRequest = null;
			ImageRequest fallbackRequest = null;

			if (imageUrl != null) {
				imageRequest = FetchManager.instance.fetch(imageUrl);
				imageRequest.addObserver(this);
			}
			if (fallbackUrl != null) {
				fallbackRequest = FetchManager.instance.fetch(fallbackUrl);
				fallbackRequest.addObserver(this);
			}
			try {
				long stopTime = System.currentTimeMillis() + timeoutMs;
				// Waiting in one-second slices rechecks the timeout and the connection at least
				// once a second, and the wait stops as soon as the connection drops.
				while (pendingLoads > 0 && System.currentTimeMillis() < stopTime && Connectivity.instance.isConnected()) {
					this.wait(1000);
				}
				// Readiness comes from the requests themselves, so a timeout with loads still
				// pending returns false. An interrupt also leaves it false.
				ready = true;
				if (imageRequest != null && !imageRequest.isReady()) ready = false;
				if (fallbackRequest != null && !fallbackRequest.isReady()) ready = false;
			}
			catch (InterruptedException e) {
				FlipboardWidgetManager.log.error(e);
			}
			finally {
				// On every path, observers are removed and requests released.
				if (imageRequest != null) {
					imageRequest.removeObserver(this);
					imageRequest.release();
				}
				if (fallbackRequest != null) {
					fallbackRequest.removeObserver(this);
					fallbackRequest.release();
				}
			}
		}

		return ready;
	}

}
