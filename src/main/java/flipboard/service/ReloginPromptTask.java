package flipboard.service;

/**
 * Asks on the main thread for a new login to a service.
 */
final class ReloginPromptTask implements Runnable {
    final String service;

    ReloginPromptTask(String service) {
        this.service = service;
    }

    @Override
    public final void run() {
        FlipboardManager.instance.promptRelogin(service);
    }
}
