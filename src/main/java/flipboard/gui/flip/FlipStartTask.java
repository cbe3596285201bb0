package flipboard.gui.flip;

/** Helper class that prepares the renderer while the host is active
 and not paused, and otherwise clears the pending request count */
final class FlipStartTask implements Runnable {

  FlipStartTask(FlipContainer animationutil) {
    super();
    this.host = animationutil;
  }

  @Override
  public final  void run() {
    // Preparation runs only while active and not paused; otherwise the pending count is zeroed
    // instead.
    if (!host.attached || host.paused)
      host.scheduled.set(0);
    else
      host.prepareRenderer();
  }

  private final FlipContainer host;
}
