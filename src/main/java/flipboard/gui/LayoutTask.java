package flipboard.gui;

final class LayoutTask implements Runnable {
  final FLImageView owner;

  LayoutTask(final FLImageView owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Refreshes the owner's busy indicator when posted.
    owner.updateBusyIndicator();
  }
}
