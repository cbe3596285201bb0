package flipboard.service;

import android.content.res.Configuration;
import android.graphics.RectF;

import flipboard.io.ImageRequest;
import flipboard.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds asset information about ad images for each orientation.
 */
public final class AdSlotImages {
  /** {@link flipboard.io.ImageRequest} for the portrait image */
  public ImageRequest portraitImageRequest;
  /** {@link flipboard.io.ImageRequest} for the landscape image */
  public ImageRequest landscapeImageRequest;
  public String portraitAsset;
  public String landscapeAsset;
  public RectF portraitBounds;
  public RectF landscapeBounds;

  /** A json object to hold the image information */
  public JSONObject json;

  public String portraitImageKey = "portraitImage";
  public String portraitBoundsKey = "portraitBounds";
  public String landscapeImageKey = "landscapeImage";
  public String landscapeBoundsKey = "landscapeBounds";
  public String portraitKey = "portrait";
  public String landscapeKey = "landscape";
  public String assetKey = "asset";
  public String hotspotKey = "hotspot";

  /**
   * Constructor.
   * @param data A JSONObject containing image information.
   * @throws JSONException if JSON data is not valid.
   */
  public AdSlotImages(JSONObject data) throws JSONException {
    json = data;
    if (data.has(portraitKey)) {
      portraitAsset = data.getJSONObject(portraitKey).getString(assetKey);
      portraitBounds = toRectF(data.getJSONObject(portraitKey).getJSONArray(hotspotKey));
    }
    if (data.has(landscapeKey)) {
      landscapeAsset = data.getJSONObject(landscapeKey).getString(assetKey);
      landscapeBounds = toRectF(data.getJSONObject(landscapeKey).getJSONArray(hotspotKey));
    }
  }

  /** Reads x, y, width and height from the array into a rectangle. */
  private static RectF toRectF(JSONArray boundsData) throws JSONException {
    int x = boundsData.getInt(0);
    int y = boundsData.getInt(1);
    int w = boundsData.getInt(2);
    int h = boundsData.getInt(3);
    return new RectF(x, y, x+w, y+h);
  }

  /**
   * Returns asset name of image for this orientation.
   * @param orientation ORIENTATION_LANDSCAPE for landscape, any other value for portrait.
   * @return The asset name, or null if none is set.
   */
  public final String getAsset(int orientation) {
    return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeAsset : portraitAsset;
  }

  /**
   * Returns the page number of the ad.
   * @return The page if specified, -1 if not found.
   */
  public final int getPage() {
    try {
      return json.has("page") ? json.getInt("page") : -1;
    } catch (JSONException e) {
      Log.errorLogger.error(e);
      return -1;
    }
  }

  /**
   * Returns the target of the ad, or null if not found.
   */
  public final String getTarget() {
    try {
      return json.has("target") ? json.getString("target") : null;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Returns the link of the ad for an orientation (ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE), or the ad's own link
   * when that orientation has none.
   */
  public final String getLink(int orientation) {
    JSONObject side = json.optJSONObject(orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeKey : portraitKey);
    String link = side == null ? null : side.optString("link", null);
    return link != null ? link : getLink();
  }

  /**
   * Returns the link of the ad.
   * @return The link URL as String, or null if not found.
   */
  public final String getLink() {
    try {
      return json.has("link") ? json.getString("link") : null;
    } catch (JSONException e) {
      Log.errorLogger.error(e);
      return null;
    }
  }

  /**
   * Returns the hotspot bounds of the ad image for this orientation.
   *
   * @param orientation ORIENTATION_LANDSCAPE for landscape, any other value for portrait.
   * @return The bounds, or null if none are set.
   */
  public final RectF getBounds(int orientation) {
    return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeBounds : portraitBounds;
  }

  /**
   * Checks if an asset is set for this orientation.
   * @param orientation ORIENTATION_LANDSCAPE for landscape, any other value for portrait.
   * @return Returns true if an asset name is set, false if it is not.
   */
  public final boolean hasAsset(int orientation) {
    return (orientation == Configuration.ORIENTATION_LANDSCAPE ? (landscapeAsset != null) : (portraitAsset != null));
  }

  @Override public final String toString() {
    return json.toString();
  }
}
