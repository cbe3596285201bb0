package flipboard.gui;

final class UpdateTask implements Runnable {
  final FLImageView owner;

  UpdateTask(final FLImageView owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Updates the owner's button, unless cancelButtonUpdate dropped this task.
    if (owner.pendingButtonUpdate == this) {
      owner.pendingButtonUpdate = null;
      owner.updateButton();
    }
  }
}
