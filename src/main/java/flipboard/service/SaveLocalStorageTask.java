package flipboard.service;

import flipboard.util.Log;

import java.io.IOException;

final class SaveLocalStorageTask implements Runnable {
  final AdWebClient owner;
  final String message;

  /**
   * Constructor.
   * @param owner     instance of which is the owner of this task.
   * @param message  a message string.
   */
  SaveLocalStorageTask(AdWebClient owner, String message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public final void run() {
    try {
      owner.service.writeLocalStorage(message.substring("save-localstorage?localstorage=".length()));
    } catch (IOException e) {
      Log.errorLogger.error(e);
    }
  }
}
