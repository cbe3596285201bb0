/*
 * Removes and cancels every pending FeedUpdateTask whose channel is the given session, holding the
 * pendingTasks lock for the whole scan.
 */
package flipboard.service;

import java.util.List;

final class CancelRequestsTask implements Runnable {
  final FlapClient client;
  final UserSession user;

  CancelRequestsTask(FlapClient client, UserSession user) {
    this.client = client;
    this.user = user;
  }

  @Override
  public final void run() {
    if (client.pendingTasks.size() > 0) {
      FlapClient.log.d("request cancel user=%s pending=%s", user, client.pendingTasks.size());
      List pendingTasks = client.pendingTasks;
      synchronized (pendingTasks) {
        // Walks from the end so that removing index i does not shift entries that have not been
        // visited yet.
        for (int i = pendingTasks.size() - 1; i >= 0; i = i - 1) {
          FeedUpdateTask pendingTask = (FeedUpdateTask)pendingTasks.get(i);
          // This is an identity comparison, so only the same UserSession object matches.
          if (pendingTask.channel == user) {
            pendingTasks.remove(i);
            FlapClient.log.d("cancel request %s", pendingTask);
            pendingTask.cancel();
          }
        }
      }
    }
  }
}
