/*
 * Tells the owning AdManager's web view that a section is being entered, by loading a JavaScript
 * URL that calls willEnterSection with the section's local id, its service, the device type and
 * its meta text.
 */
package flipboard.service;

import flipboard.util.Strings;

final class SectionEnterRunnable implements Runnable {
	final AdManager owner;
	final Section section;

	SectionEnterRunnable(AdManager owner, Section section) {
		super();
		this.owner = owner;
		this.section = section;
	}

	@Override
	public final void run() {
		owner.webView.loadUrl(Strings
				.format("javascript:FLDefaultAdManager.willEnterSection('%s', '%s', '%s', '%s');", jsString(section.getLocalId()),
						jsString(section.getMeta().service),
						jsString(owner.flipboardManager.deviceType), jsString(section.getMetaText())));
	}

	/**
	 * Keeps letters, digits, space, underscore, hyphen, dot and colon, and writes every other char
	 * as a backslash, u and four hex digits: an apostrophe becomes backslash u0027, so quotes and
	 * backslashes never appear raw in the script. A null value returns null.
	 */
	private static String jsString(Object value) {
		if (value == null) {
			return null;
		}
		String s = value.toString();
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == ' ' || c == '_' || c == '-' || c == '.' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
