package flipboard.gui;

final class UpdateTask implements Runnable {
  final FLImageView owner;

  UpdateTask(final FLImageView owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Updates the owner's button when run.
    owner.updateButton();
  }
}
