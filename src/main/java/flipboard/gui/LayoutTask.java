package flipboard.gui;

final class LayoutTask implements Runnable {
  final FLImageView owner;

  LayoutTask(final FLImageView owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Refreshes the owner's busy indicator, unless cancelLayout dropped this task.
    if (owner.pendingLayout == this) {
      owner.pendingLayout = null;
      owner.updateBusyIndicator();
    }
  }
}
