package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.DetailTabletActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.io.AnalyticsService;
import flipboard.remoteservice.ContentType;
import flipboard.remoteservice.SectionLookup;
import flipboard.util.Log;

import org.apache.commons.lang3.LocaleUtils;

public class FlipboardUrlHandler extends Activity {
	private static Log log = Log.getLog("urlhandler");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleUrl(this, getIntent().getData());
		AnalyticsService.trackIntent(getIntent());
		finish();
	}

	/**
	 * Returns true only for a known host whose checks passed. A null uri or host, another scheme,
	 * an unknown host or a failed parameter check give false.
	 */
	public static boolean handleUrl(Context context, Uri uri) {
		if (uri == null || uri.getHost() == null) {
			Log.main.error("missing or invalid uri: %s", uri);
			return false;
		}

		if (!"flipboard".equalsIgnoreCase(uri.getScheme())) {
			Log.main.error("not a flipboard:// scheme; %s", uri);
			return false;
		}

		boolean handled = false;
		String host = uri.getHost();
		if (host.equalsIgnoreCase("showsection")) {
			handled = true;
			String message = "Launching section from flipboard:// link: " + uri;
			String path = uri.getPath();
			if (path.length() <= 1) {
				Log.main.error("Bad flipboard URI: uri=%s", uri);
				return false;
			}

			// The first character in path is a '/'.
			String sectionId = path.substring(1, path.length());
			Section section = FlipboardManager.instance.getUser().findSection(sectionId);
			// An unknown section is built from the title, imageURL and private query parameters,
			// with service twitter, and added to the user before it opens. private is true only
			// for the exact lowercase string true.
			if (section == null) {
				String title = uri.getQueryParameter("title");
				String imageURL = uri.getQueryParameter("imageURL");
				String privateStr = uri.getQueryParameter("private");
				section = new Section(sectionId, title, "twitter", imageURL, "true".equals(privateStr) ? true : false);
				FlipboardManager.instance.getUser().addSection(section);
			}
			context.startActivity(section.getIntent(context));
			if (LaunchActivity.isFirstLaunch()) {
				FlipboardManager.instance.prefs.edit().putBoolean("show_firstlaunch_smartlink_message", true).commit();
			}

		} else if (host.equalsIgnoreCase("showSignIn")) {
			String serviceName = uri.getQueryParameter("service");
			if (serviceName == null) {
				Log.main.error("No service launching sign in activity: uri=%s", uri);
				return false;
			}
			boolean subscribe = false;
			// Unlike private, subscribe accepts true in any case, and the extra is added only when
			// it is set.
			String subscribeString = uri.getQueryParameter("subscribe");
			if ("true".equalsIgnoreCase(subscribeString)) {
				subscribe = true;
			}

			Intent intent = new Intent(context, ServiceLoginActivity.class);
			intent.putExtra("service", serviceName);
			if (subscribe) {
				intent.putExtra("subscribe", subscribe);
			}
			// A nytimes sign-in whose from parameter is flipmagEndOfArticleHTML, started from a
			// detail activity, finishes that activity first.
			if ("nytimes".equalsIgnoreCase(serviceName) && "flipmagEndOfArticleHTML".equalsIgnoreCase(uri.getQueryParameter("from")) &&
					(context instanceof DetailActivity || context instanceof DetailTabletActivity)) {
				((Activity) context).finish();
			}
			context.startActivity(intent);

			handled = true;
		} else if (host.equalsIgnoreCase("showContentGuide")) {
			String selectionPath = uri.getQueryParameter("selectionPath");

			// From a TOC or section screen the guide opens over the current activity. Otherwise
			// TOCActivity starts in a new task that clears the old one, and it receives the
			// selection path, which may be null.
			if (context instanceof TOCActivity || context instanceof SectionActivity) {
				ContentDrawerActivity.openContentGuide((Activity) context, selectionPath);
			} else {
				Intent i = new Intent(context, TOCActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.putExtra(ContentDrawerActivity.selectionPathExtra, selectionPath);
				context.startActivity(i);
			}

			handled = true;
		} else if (host.equalsIgnoreCase("showLibraryItem")) {
			String category = uri.getQueryParameter("category");
			String locale = uri.getQueryParameter("locale");
			String contentType = uri.getQueryParameter("contentType");
			String itemId = uri.getQueryParameter("itemId");

			if (category == null || locale == null || contentType == null || itemId == null) {
				Log.main.error("Can't open item, parameters are not valid: category: %s, locale: %s, contentType: %s, itemId: %s",
						category, locale, contentType, itemId);
				return false;
			} else {
				// LocaleUtils.toLocale and ContentType.valueOf both throw IllegalArgumentException
				// on text they can't parse, which the catch below turns into false; valueOf needs
				// the exact constant name.
				try {
					String sectionId = SectionLookup.resolveSectionId(category, LocaleUtils.toLocale(locale), ContentType.valueOf(contentType));
					if (sectionId != null) {
						// Tablets use DetailTabletActivity and phones DetailActivity, each given
						// the resolved section id and the item to show.
						Class<? extends Activity> detailActivityMode = FlipboardApplication.instance.isTablet() ?
								DetailTabletActivity.class : DetailActivity.class;
						Intent intent = new Intent(context, detailActivityMode);
						intent.putExtra("sid", sectionId);
						intent.putExtra("extra_current_item", itemId);
						context.startActivity(intent);
						handled = true;
					} else {
						Log.main.error("Could not find the feed this item belongs to. The parameters are invalid or there is a configuration issue on the Flipboard servers. category: %s, locale: %s, contentType: %s, itemId: %s",
								category, locale, contentType, itemId);
						return false;
					}
				} catch (IllegalArgumentException exc) {
					Log.main.error("Can't open item, not a valid ContentType: %s or Locale: %s", contentType, locale);
					return false;
				}
			}
		}

		return handled;
	}
}
