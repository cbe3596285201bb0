package flipboard.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.util.Log;

/**
 * One of the server's static files (config.json, services.json...), or a file at a full URL (such
 * as the article template). It is kept in a cache file, fetched from {base}/v1/static/{name} (or
 * the URL) with a conditional GET, and handed to its listeners each time new bytes arrive. A
 * listener added after the bytes are in gets them at once.
 */
public class RemoteResource implements FlapListener {
    final String name;
    private final List<ResourceLoadListener> listeners = new CopyOnWriteArrayList<>();
    private File cacheFile;
    private volatile byte[] data;
    private volatile boolean failed;
    private boolean downloading;

    public RemoteResource(String name) {
        this.name = name;
        FlipboardManager manager = FlipboardManager.instance;
        this.cacheFile = new File(manager.getContext().getFilesDir(), cacheKey(name));
        if (cacheFile.exists()) {
            data = readCacheFile();
        }
        download();
    }

    public final void addListener(ResourceLoadListener listener) {
        listeners.add(listener);
        byte[] bytes = data;
        if (bytes != null) {
            deliver(listener, bytes);
        }
    }

    public final void removeListener(ResourceLoadListener listener) {
        listeners.remove(listener);
    }

    public final boolean isAvailable() {
        return data != null;
    }

    public final boolean isLoaded() {
        return data != null;
    }

    /**
     * True when the last download failed and no bytes are available.
     */
    public final boolean hasFailed() {
        return failed && data == null;
    }

    public final byte[] getData() {
        return data;
    }

    /**
     * Asks the server again; the cache file's date makes this a conditional GET.
     */
    public final void refresh() {
        download();
    }

    /**
     * Drops the cached copy (for example after a locale or flipster change) and fetches it anew.
     */
    public final void reload() {
        synchronized (this) {
            data = null;
            cacheFile.delete();
            cacheFile = new File(FlipboardManager.instance.getContext().getFilesDir(), cacheKey(name));
            cacheFile.delete();
        }
        download();
    }

    /**
     * Waits at most timeout ms for the bytes to arrive.
     */
    public final synchronized void waitFor(long timeout) throws InterruptedException {
        if (data == null && !failed) {
            wait(timeout);
        }
    }

    private void download() {
        synchronized (this) {
            if (downloading) {
                return;
            }
            downloading = true;
        }
        FlipboardManager manager = FlipboardManager.instance;
        manager.getSelf().download(manager.getUser(), name, cacheFile, this, FlapClient.isStaticFile(name));
    }

    private static String cacheKey(String name) {
        return FlapClient.isStaticFile(name) ? FlipboardManager.instance.getStaticFileCacheKey(name)
                : "resource-" + Integer.toHexString(name.hashCode());
    }

    private byte[] readCacheFile() {
        try {
            FileInputStream in = new FileInputStream(cacheFile);
            try {
                byte[] bytes = new byte[(int) cacheFile.length()];
                int off = 0;
                int n;
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
                return bytes;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.main.warning("failed to read %s: %-E", cacheFile, e);
            return null;
        }
    }

    private void deliver(ResourceLoadListener listener, byte[] bytes) {
        try {
            listener.onLoad(name, bytes);
        } catch (IOException e) {
            listener.onError(name + ": " + e);
        }
    }

    private synchronized void finished() {
        downloading = false;
        notifyAll();
    }

    /**
     * changed is false for 304 Not Modified, when the cached bytes stay in use.
     */
    @Override
    public final void onResult(boolean changed) {
        failed = false;
        byte[] bytes = data;
        if (changed || bytes == null) {
            bytes = readCacheFile();
            data = bytes;
            finished();
            if (bytes != null) {
                for (ResourceLoadListener listener : listeners) {
                    deliver(listener, bytes);
                }
            }
        } else {
            finished();
        }
    }

    @Override
    public final void onFailure(String message) {
        failed = true;
        finished();
        for (ResourceLoadListener listener : listeners) {
            listener.onMaintenance(message);
        }
    }

    @Override
    public final void onNotice(String message) {
        failed = true;
        finished();
        for (ResourceLoadListener listener : listeners) {
            listener.onError(message);
        }
    }

    @Override
    public String toString() {
        return "RemoteResource[" + name + ", loaded=" + (data != null) + "]";
    }
}
