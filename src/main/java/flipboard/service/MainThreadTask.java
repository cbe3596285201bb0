/*
 * Runs on behalf of a ChannelRetryTask. If a user session exists, it fetches updates into the
 * owner's callback and clears that callback's dirty flag. Otherwise it calls the owner's fire()
 * again.
 */
package flipboard.service;

final class MainThreadTask implements Runnable {
    final ChannelRetryTask owner;

    MainThreadTask(ChannelRetryTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        UserSession channel = FlipboardManager.instance.getUser();
        if (channel != null) {
            channel.fetchUpdates(owner.callback);
            owner.callback.meta.dirty = false;
        }
        else
            owner.fire();
    }

}
