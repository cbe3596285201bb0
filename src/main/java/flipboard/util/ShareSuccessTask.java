/*
 * Posted by ShareCallback after a successful share: it shows the service's share message as a
 * success toast on the activity, then asks the shared item to refresh.
 */
package flipboard.util;

final class ShareSuccessTask implements Runnable {
    final ShareCallback shareCallback;
    final String message;

    ShareSuccessTask(ShareCallback shareCallback, String str) {
        this.shareCallback = shareCallback;
        this.message = str;
    }

    @Override
    public final void run() {
        this.shareCallback.activity.getToaster().showSuccess(this.message);
        this.shareCallback.item.requestRefresh();
    }
}
