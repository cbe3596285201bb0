/*
 * Keeps the cookie list in memory under the object's lock, fills it once from the file at
 * construction, and rewrites the file only when flush finds the dirty flag set. Cookies are keyed
 * by name, domain and path, with domain and path compared ignoring case; a new cookie replaces any
 * stored one with the same key.
 */
package flipboard.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import flipboard.util.Log;

/**
 * The HTTP client's cookies, kept in memory and saved by {@link #flush} as a JSON array in the
 * given file. Session cookies (no expiry) are not saved.
 */
public class CookieStore implements org.apache.http.client.CookieStore {
    static final Log log = Log.getLog("cookies");

    private final File file;
    private final List<Cookie> cookies = new ArrayList<Cookie>();
    /**
     * Set by any addCookie call, by clear on a non-empty list and by clearExpired when it removed
     * something; only a successful write in flush resets it.
     */
    private boolean dirty;

    public CookieStore(File dir, String name) {
        this.file = new File(dir, name);
        load();
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            byte[] data;
            try {
                data = new byte[(int) file.length()];
                int off = 0;
                int n;
                // Loops because one read may return fewer bytes than asked; it stops when the
                // buffer is full or the stream ends.
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }
            JSONArray array = new JSONArray(new String(data, "UTF-8"));
            Date now = new Date();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Missing optional keys fall back to null for value, domain and path, false for
                // secure and 0 for version.
                BasicClientCookie c = new BasicClientCookie(o.getString("name"), o.optString("value", null));
                c.setDomain(o.optString("domain", null));
                c.setPath(o.optString("path", null));
                c.setSecure(o.optBoolean("secure"));
                c.setVersion(o.optInt("version"));
                if (o.has("domainAttr")) {
                    // a Domain attribute makes the cookie match the domain's hosts, not only one host
                    c.setAttribute(ClientCookie.DOMAIN_ATTR, o.getString("domainAttr"));
                }
                if (o.has("expiry")) {
                    c.setExpiryDate(new Date(o.getLong("expiry")));
                }
                // Cookies that expired since the last save are dropped here rather than loaded.
                if (!c.isExpired(now)) {
                    cookies.add(c);
                }
            }
        } catch (IOException e) {
            log.warning("cannot read %s: %s", file, e);
        } catch (JSONException e) {
            // A bad entry ends the load at that point, but cookies added from earlier entries stay
            // in the list.
            log.warning("bad cookie file %s: %s", file, e);
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        if (cookie == null) {
            return;
        }
        // Every stored cookie with the same key is removed first, so an already-expired cookie
        // deletes the stored one and is not added itself. For example, a cookie for domain
        // "Example.com", path "/" replaces one for "example.com", path "/".
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            Cookie c = it.next();
            if (c.getName().equals(cookie.getName()) && same(c.getDomain(), cookie.getDomain()) && same(c.getPath(), cookie.getPath())) {
                it.remove();
            }
        }
        if (!cookie.isExpired(new Date())) {
            cookies.add(cookie);
        }
        // The flag is set even when nothing was stored or removed.
        dirty = true;
    }

    private static boolean same(String a, String b) {
        // Two nulls match; null never matches a non-null string.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        // Returns a copy, so callers can iterate it while other threads change the store.
        return new ArrayList<Cookie>(cookies);
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            if (it.next().isExpired(date)) {
                it.remove();
                removed = true;
            }
        }
        dirty |= removed;
        return removed;
    }

    @Override
    public synchronized void clear() {
        // Clearing an empty store leaves the flag as it was.
        dirty |= !cookies.isEmpty();
        cookies.clear();
    }

    /**
     * Writes the lasting cookies to the file if anything changed since the last flush.
     */
    public synchronized void flush() {
        if (!dirty) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (Cookie c : cookies) {
                if (c.getExpiryDate() == null) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("name", c.getName());
                o.put("value", c.getValue());
                o.put("domain", c.getDomain());
                o.put("path", c.getPath());
                o.put("secure", c.isSecure());
                o.put("version", c.getVersion());
                o.put("expiry", c.getExpiryDate().getTime());
                if (c instanceof ClientCookie && ((ClientCookie) c).containsAttribute(ClientCookie.DOMAIN_ATTR)) {
                    o.put("domainAttr", ((ClientCookie) c).getAttribute(ClientCookie.DOMAIN_ATTR));
                }
                array.put(o);
            }
            // The JSON goes to a side file first, so the previous cookie file stays whole until
            // the rename.
            File tmp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(array.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp + " to " + file);
            }
            // Reached only after the rename worked; after any failure the flag stays set and the
            // next flush writes again.
            dirty = false;
        } catch (IOException e) {
            log.warning("cannot write %s: %s", file, e);
        } catch (JSONException e) {
            log.warning("cannot write %s: %s", file, e);
        }
    }
}
