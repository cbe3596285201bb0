/*
 * Keeps a FlapClient's baseUrl in step with the server_baseurl preference. Whenever that key
 * changes, it rereads the value, falling back to SettingsActivity.defaultServerUrl if the key is
 * gone.
 */
package flipboard.service;

import android.content.SharedPreferences;

import flipboard.activities.SettingsActivity;

final class BaseUrlListener implements SharedPreferences.OnSharedPreferenceChangeListener {
  final FlapClient client;

  BaseUrlListener(FlapClient client) {
    this.client = client;
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    if (key.equals("server_baseurl")) {
      client.setBaseUrl(prefs.getString("server_baseurl", SettingsActivity.defaultServerUrl));
    }
  }
}
