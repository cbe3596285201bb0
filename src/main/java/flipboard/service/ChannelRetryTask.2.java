package flipboard.service;

/**
 * Fetches updates once a user exists; otherwise calls the owner's fire again.
 */
final class ChannelRetryTask implements Runnable {
    final MainThreadTask owner;

    ChannelRetryTask(MainThreadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        UserSession channel = Flipboard.instance.getUser();
        if (channel != null) {
            channel.fetchUpdates(owner.callback);
            owner.callback.setting.dirty = false;
        }
        else
            owner.fire();
    }

}
