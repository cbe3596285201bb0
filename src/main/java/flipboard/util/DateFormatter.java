package flipboard.util;

import android.text.Html;
import android.text.format.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Encoding helpers for URLs, HTML and JavaScript, the plain text of HTML, domains, and the
 * relative date of a timestamp.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /** URL-encodes a query value as UTF-8 (form encoding: a space becomes "+"). */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static String urlEncode(String s) {
        return encode(s);
    }

    public static String format(String s) {
        return encode(s);
    }

    public static String decodeUrl(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Escapes text for HTML element content and quoted attribute values. */
    public static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Escapes text for the inside of a JavaScript string literal in either kind of quotes. */
    public static String escapeJavaScript(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\\\");
                break;
            case '"':
                sb.append("\\\"");
                break;
            case '\'':
                sb.append("\\'");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '/':
                // keeps "</script>" inside a literal from closing the script element
                sb.append(i > 0 && s.charAt(i - 1) == '<' ? "\\/" : "/");
                break;
            default:
                if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                    sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    public static String escapeForJavascript(String s) {
        return escapeJavaScript(s);
    }

    /**
     * The plain text of s: markup taken out, entities decoded. An item's texts that come as HTML
     * (its title, excerpt and link title) are shown and measured in this form.
     */
    public static String hash(String s) {
        return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /** The host of a URL, lower case, e.g. "www.example.com" for "http://www.example.com:80/a?b". */
    public static String extractDomain(String url) {
        String s = url.trim();
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        } else if (s.startsWith("//")) {
            s = s.substring(2);
        }
        int end = s.length();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        s = s.substring(0, end);
        int at = s.lastIndexOf('@');
        if (at >= 0) {
            s = s.substring(at + 1);
        }
        int port = s.indexOf(':');
        if (port >= 0) {
            s = s.substring(0, port);
        }
        return s.toLowerCase(Locale.US);
    }

    public static String getDomain(String url) {
        return extractDomain(url);
    }

    /** The URL trimmed, with scheme and host in lower case and without its #fragment. */
    public static String normalizeUrl(String url) {
        String s = url.trim();
        int hash = s.indexOf('#');
        if (hash >= 0) {
            s = s.substring(0, hash);
        }
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            int hostEnd = s.indexOf('/', scheme + 3);
            int query = s.indexOf('?', scheme + 3);
            if (query >= 0 && (hostEnd < 0 || query < hostEnd)) {
                hostEnd = query;
            }
            if (hostEnd < 0) {
                hostEnd = s.length();
            }
            s = s.substring(0, hostEnd).toLowerCase(Locale.US) + s.substring(hostEnd);
        }
        return s;
    }

    /** How long ago a timestamp in seconds was ("5 minutes ago"); null when it is not a number. */
    public static String formatDate(String timestampSeconds) {
        try {
            long millis = Long.parseLong(timestampSeconds.trim()) * 1000L;
            return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
