/*
 * Funnels errors and maintenance into onStatus with code 1100. Subclasses implement onStatus and
 * may override onMaintenance.
 */
package flipboard.service;

public abstract class FlapCallback implements ResultCallback {
  public abstract void onStatus(int statusCode, String statusText);

  @Override
  public final void onError(String statusText) {
    onStatus(1100, statusText);
  }

  public void onMaintenance() {
    onStatus(1100, "Down for maintenance");
  }
}
