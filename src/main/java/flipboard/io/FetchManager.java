package flipboard.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

import flipboard.util.Log;

/**
 * Downloads URLs into an on-disk cache and hands them out as shared {@link ImageRequest}s. Worker
 * threads take the queued request with the highest observer priority first. While the data-usage
 * setting holds back downloads on the current network, a request waits as Paused unless it was
 * asked for on any network or an observer wants it at priority 100 (a tap on retry).
 */
public class FetchManager {
    public static FetchManager instance;
    static final Log log = Log.getLog("fetch");

    static final int WORKERS = 3;
    static final int ON_DEMAND_PRIORITY = 100;

    final Context context;
    private File cacheDir;
    private final long maxCacheSize;
    private long cacheSize;
    private int cacheCount;
    private boolean disabled;
    private final Map<String, ImageRequest> requests = new HashMap<String, ImageRequest>();
    private final List<ImageRequest> queue = new ArrayList<ImageRequest>();
    private final List<Thread> workers = new ArrayList<Thread>();

    public FetchManager(Context context) {
        instance = this;
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        File base = null;
        if (!"internal".equals(prefs.getString("cache_location", "external"))) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        cacheDir = new File(base, "fetch");
        maxCacheSize = parseSize(prefs.getString("cache_size", "64MB"));
    }

    /**
     * "64MB" gives 64 * 2^20; a plain number is bytes.
     */
    static long parseSize(String size) {
        String s = size.trim().toUpperCase();
        long unit = 1;
        if (s.endsWith("GB")) {
            unit = 1L << 30;
        } else if (s.endsWith("MB")) {
            unit = 1L << 20;
        } else if (s.endsWith("KB")) {
            unit = 1L << 10;
        }
        try {
            return Long.parseLong(s.replaceAll("[^0-9]", "")) * unit;
        } catch (NumberFormatException e) {
            return 64L << 20;
        }
    }

    /**
     * Counts what the cache holds and starts the download threads.
     */
    public synchronized void start() {
        cacheDir.mkdirs();
        cacheSize = 0;
        cacheCount = 0;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".tmp")) {
                    f.delete();
                } else {
                    cacheSize += f.length();
                    cacheCount++;
                }
            }
        }
        for (int i = workers.size(); i < WORKERS; i++) {
            Thread t = new Worker(i);
            workers.add(t);
            t.start();
        }
    }

    /**
     * The URL of the ad manager script: the config value itself when it is a string, else its
     * "url" entry.
     */
    public static String getAdManagerUrl(Object adConfig) {
        if (adConfig instanceof Map) {
            Object url = ((Map) adConfig).get("url");
            return url != null ? url.toString() : null;
        }
        return adConfig != null ? adConfig.toString() : null;
    }

    public ImageRequest fetch(String url) {
        return fetch(url, false, false);
    }

    /**
     * @param refresh    download again even if the cache has the URL
     * @param anyNetwork download even where the data-usage setting would hold it back
     */
    public ImageRequest fetch(String url, boolean refresh, boolean anyNetwork) {
        ImageRequest request;
        synchronized (this) {
            request = requests.get(url);
            if (request != null && !refresh) {
                request.refs++;
                // an earlier attempt that failed is tried again
                if (!request.isFinished() || request.isReady() || queue.contains(request)) {
                    return request;
                }
            } else {
                String key = keyOf(url);
                request = new ImageRequest(this, url, key, new File(cacheDir, key), refresh, anyNetwork);
                request.registered = true;
                requests.put(url, request);
                if (!refresh && request.file.exists()) {
                    // nobody observes the new request yet, so this notifies no one
                    request.file.setLastModified(System.currentTimeMillis());
                    request.setState(FetchState.Ready, new LoadResponse(request.file));
                    return request;
                }
            }
            if (disabled || !Connectivity.instance.isOnline()) {
                request.changeState(FetchState.Failed, null);
            } else {
                request.changeState(FetchState.Loading, null);
                queue.add(request);
                notifyAll();
            }
        }
        // observers are told outside the lock, as they may call back into the manager
        request.notifyState();
        return request;
    }

    public ImageRequest fetchImage(String url) {
        return fetch(url, false, false);
    }

    public ImageRequest get(String url) {
        return fetch(url, false, false);
    }

    public ImageRequest getRequest(String url) {
        return fetch(url, false, false);
    }

    public ImageRequest load(String url) {
        return fetch(url, false, false);
    }

    /**
     * A request for what the cache already holds; it is Ready when the URL is cached and nothing is
     * downloaded either way.
     */
    public synchronized ImageRequest peek(String url) {
        ImageRequest active = requests.get(url);
        if (active != null && active.isReady()) {
            active.refs++;
            return active;
        }
        String key = keyOf(url);
        ImageRequest request = new ImageRequest(this, url, key, new File(cacheDir, key), false, false);
        request.setState(request.file.exists() ? FetchState.Ready : FetchState.NotFound,
                request.file.exists() ? new LoadResponse(request.file) : null);
        return request;
    }

    synchronized void release(ImageRequest request) {
        if (--request.refs <= 0 && request.registered) {
            request.registered = false;
            if (requests.get(request.url) == request) {
                requests.remove(request.url);
            }
            queue.remove(request);
        }
    }

    /**
     * Makes the workers look at the queue again, after a priority or the network changed.
     */
    final synchronized void wakeUp() {
        notifyAll();
    }

    private boolean mayLoad(ImageRequest request) {
        Connectivity net = Connectivity.instance;
        if (!net.isRestricted() || request.anyNetwork) {
            return true;
        }
        return net.isMetered() && request.getPriority() >= ON_DEMAND_PRIORITY;
    }

    /**
     * Blocks until a request may be downloaded and takes it off the queue. Requests held back by
     * the data-usage setting are marked Paused, outside the lock.
     */
    ImageRequest next() throws InterruptedException {
        while (true) {
            List<ImageRequest> paused = new ArrayList<ImageRequest>();
            ImageRequest best = null;
            synchronized (this) {
                if (!disabled && Connectivity.instance.isOnline()) {
                    for (ImageRequest r : queue) {
                        if (!mayLoad(r)) {
                            paused.add(r);
                        } else if (best == null || r.getPriority() > best.getPriority()) {
                            best = r;
                        }
                    }
                }
                if (best != null) {
                    queue.remove(best);
                } else {
                    wait(1000);
                }
            }
            for (ImageRequest r : paused) {
                r.setState(FetchState.Paused, null);
            }
            if (best != null) {
                best.setState(FetchState.Loading, null);
                return best;
            }
        }
    }

    /**
     * Downloads one request into the cache and reports the outcome to its observers.
     */
    void download(ImageRequest request) {
        File tmp = new File(cacheDir, request.key + "." + Thread.currentThread().getId() + ".tmp");
        try {
            HttpGet get = new HttpGet(request.url);
            HttpResponse response = Connectivity.instance.execute(get, null, true);
            int status = response.getStatusLine().getStatusCode();
            InputStream in = Connectivity.instance.wrap(get, response);
            try {
                if (status == 404 || status == 410) {
                    request.setState(FetchState.NotFound, null);
                    return;
                }
                if (status != 200) {
                    log.warning("fetch %s: %s", request.url, response.getStatusLine());
                    request.setState(FetchState.Failed, null);
                    return;
                }
                Header type = response.getFirstHeader("Content-Type");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    out.write(((type != null ? type.getValue() : "") + "\n").getBytes("UTF-8"));
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            long oldLength = request.file.exists() ? request.file.length() : -1;
            if (!tmp.renameTo(request.file)) {
                throw new IOException("cannot rename " + tmp + " to " + request.file);
            }
            synchronized (this) {
                if (oldLength >= 0) {
                    cacheSize -= oldLength;
                    cacheCount--;
                }
                cacheSize += request.file.length();
                cacheCount++;
                if (cacheSize > maxCacheSize) {
                    trim(maxCacheSize * 3 / 4);
                }
            }
            request.setState(FetchState.Ready, new LoadResponse(request.file));
        } catch (SocketTimeoutException e) {
            request.setState(FetchState.Timeout, null);
        } catch (ConnectTimeoutException e) {
            request.setState(FetchState.Timeout, null);
        } catch (InterruptedIOException e) {
            request.setState(FetchState.Timeout, null);
        } catch (IOException e) {
            log.warning("fetch %s failed: %s", request.url, e);
            request.setState(FetchState.Failed, null);
        } catch (RuntimeException e) {
            // a malformed URL is refused with an IllegalArgumentException
            log.warning("fetch %s failed: %s", request.url, e);
            request.setState(FetchState.Failed, null);
        } finally {
            tmp.delete();
        }
    }

    /**
     * Deletes the least recently used files until the cache holds at most the given size.
     */
    private void trim(long target) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (cacheSize <= target) {
                break;
            }
            if (f.getName().endsWith(".tmp")) {
                continue;
            }
            long length = f.length();
            if (f.delete()) {
                cacheSize -= length;
                cacheCount--;
            }
        }
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public synchronized long getCacheSize() {
        return cacheSize;
    }

    public synchronized int getCacheCount() {
        return cacheCount;
    }

    /**
     * Deletes every cached file.
     */
    public synchronized void resetCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        cacheSize = 0;
        cacheCount = 0;
    }

    /**
     * Disabling stops all downloads, fails what is queued and clears the cache (the clear-cache menu
     * disables the manager and restarts the app).
     */
    public void setDisabled(boolean disabled) {
        List<ImageRequest> dropped;
        synchronized (this) {
            this.disabled = disabled;
            if (!disabled) {
                notifyAll();
                return;
            }
            dropped = new ArrayList<ImageRequest>(queue);
            queue.clear();
            resetCache();
        }
        for (ImageRequest r : dropped) {
            r.setState(FetchState.Failed, null);
        }
    }

    /**
     * The MD5 of the URL in hex, used as the cache file name.
     */
    static String keyOf(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    final class Worker extends Thread {
        Worker(int n) {
            super("fetch-" + n);
            setDaemon(true);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    download(next());
                } catch (InterruptedException e) {
                    return;
                } catch (Throwable t) {
                    Log.errorLogger.logError(t);
                }
            }
        }
    }
}
