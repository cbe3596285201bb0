/*
 * AdWebClient hands this task to postToMain with the full URL. It strips the
 * ad-section-slots-chosen prefix, URL-decodes the rest as UTF-8 and parses it as a JSON array. It
 * then notifies AdManager observers with ADSLOTS_RECEIVED and the result of parseSectionAds. JSON
 * or encoding failures are only logged, and no event is sent.
 */
package flipboard.service;

import flipboard.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;

final class AdSlotsTask implements Runnable {
  final AdWebClient owner;
  final String message;

  /**
   * Constructor.
   * @param owner instance of which is the owner of this task.
   * @param message a message string.
   */
  AdSlotsTask(AdWebClient owner, String message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public final void run() {
    try {
      // Only the prefix's length is used, so the message's first characters are dropped without
      // being checked.
      String substring = message.substring("//ad-section-slots-chosen?adSlots=".length());
      owner.log.d("Got ads for a section: %s", URLDecoder.decode(substring, "UTF-8"));
      JSONArray jsonObject = new JSONArray(URLDecoder.decode(substring, "UTF-8"));
      owner.service.notifyObservers(
          AdEvent.ADSLOTS_RECEIVED,
          AdManager.parseSectionAds(jsonObject));
    } catch (JSONException e) {
      Log.errorLogger.error(e);
    } catch (UnsupportedEncodingException e) {
      Log.errorLogger.error(e);
    }
  }
}
