/*
 * Blocks a caller until the fetch for one item finishes, for about three seconds at most. The
 * constructor sets pendingCount to 1 for a non-null id. awaitLoaded observes that id's fetch
 * request and waits on this object's monitor, which onFetchChanged decrements and notifies once
 * the fetch moves past Loading.
 */
package flipboard.service.audio;

import flipboard.io.Connectivity;
import flipboard.io.FetchManager;
import flipboard.io.FetchState;
import flipboard.io.ImageObserver;
import flipboard.io.ImageRequest;

/**
 * in concept this a latch for when we're waiting for playitem to finish loading
 */
final class ItemLoadWaiter extends ImageObserver {
    final String itemId;
    /**
     * Starts at 1 with an id and at 0 without, so a waiter built with no id reports ready at once.
     */
    int pendingCount;

    @Override
    public final void onEvent(Object observable, Object state, Object data) {
        this.onFetchChanged((ImageRequest) observable, (FetchState) state);
    }

    ItemLoadWaiter(String itemId) {
        if(itemId != null) {
            this.itemId = itemId;
            ++this.pendingCount;
        } else {
            this.itemId = null;
        }
    }

    private synchronized void onFetchChanged(ImageRequest request, FetchState state) {
        request.getKey();
        // Any state after Loading counts as done, whether the fetch succeeded or not.
        if (state.ordinal() > FetchState.Loading.ordinal()) {
            --this.pendingCount;
            this.notify();
        }

    }

    final synchronized boolean awaitLoaded() {
        boolean ready = false;

        if (pendingCount == 0) {
            ready = true;

        } else {
            this.setPriority(50);
            ImageRequest request = null;
            if (itemId != null) {
                request = FetchManager.instance.getRequest(itemId);
                request.addObserver(this);
            }

            try {
                long timeout = System.currentTimeMillis() + 3000L;

                // Rechecks at least once a second and gives up early when the device goes offline.
                while (pendingCount > 0 && System.currentTimeMillis() < timeout
                        && Connectivity.instance.isOnline()) {
                    wait(1000);
                }

                // Ready means the request finished, not that it succeeded; a timeout, going
                // offline or an interrupt leaves it false.
                if (request == null || request.isFinished()) {
                    ready = true;
                }
            } catch (InterruptedException ex) {
                MediaPlayerService.log.logException(ex);
            } finally {
                // The observer is removed and the request released however the wait ended.
                if (request != null) {
                    request.removeObserver(this);
                    request.release();
                }
            }
        }

        return ready;
    }
}
