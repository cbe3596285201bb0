package flipboard.io;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

/**
 * The queue of usage events. Events are kept one JSON object a line in usage.json until the server
 * took them; an upload posts them as form field data=[event,...] to the usage endpoint
 * (FlapClient.getUsageUpUrl, /v1/usage/up/0). A full queue uploads by itself.
 */
public class Analytics {
    public static Analytics instance;
    static final Log log = Log.getLog("usage");
    static final int UPLOAD_COUNT = 50;
    static final int MAX_PENDING = 1000;

    final File file;
    private final List<String> pending = new ArrayList<String>();
    private boolean uploading;

    public Analytics(Context context) {
        instance = this;
        file = new File(context.getFilesDir(), "usage.json");
    }

    /**
     * Reads the events a former run left unsent.
     */
    public synchronized void start() {
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.length() > 0) {
                        pending.add(line);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            log.warning("cannot read %s: %s", file, e);
        }
    }

    /**
     * A one-off named event.
     */
    public void logEvent(String name) {
        UsageEvent.logEvent(name);
    }

    synchronized void add(UsageEvent event) {
        String json;
        try {
            json = event.toJson();
        } catch (RuntimeException e) {
            // JsonWriter gives no text for a value it cannot write
            log.warning("cannot write usage event %s: %s", event.name, e);
            return;
        }
        log.debug("usage %s", json);
        pending.add(json);
        // the oldest events go first when the server has been out of reach for long; not during an
        // upload, which removes the batch it sent from the front
        while (!uploading && pending.size() > MAX_PENDING) {
            pending.remove(0);
        }
        save();
        if (pending.size() >= UPLOAD_COUNT) {
            flush(false);
        }
    }

    private void save() {
        try {
            File tmp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                for (String line : pending) {
                    out.write(line.getBytes("UTF-8"));
                    out.write('\n');
                }
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp);
            }
        } catch (IOException e) {
            log.warning("cannot write %s: %s", file, e);
        }
    }

    public void upload() {
        flush(false);
    }

    /**
     * Posts the queued events, on this thread if wait is set, else on a new one. Nothing is sent
     * while offline or while an upload is under way.
     */
    public void flush(boolean wait) {
        final List<String> batch;
        synchronized (this) {
            if (uploading || pending.isEmpty() || Connectivity.instance == null || !Connectivity.instance.isOnline()
                    || FlipboardManager.instance == null) {
                return;
            }
            uploading = true;
            batch = new ArrayList<String>(pending);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    sent = post(batch);
                } finally {
                    synchronized (Analytics.this) {
                        uploading = false;
                        if (sent) {
                            pending.subList(0, batch.size()).clear();
                            save();
                        }
                    }
                }
            }
        };
        if (wait) {
            task.run();
        } else {
            new Thread(task, "usage-upload").start();
        }
    }

    boolean post(List<String> batch) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < batch.size(); i++) {
            if (i > 0) {
                json.append(',');
            }
            json.append(batch.get(i));
        }
        json.append(']');
        try {
            HttpPost post = new HttpPost(FlipboardManager.instance.getUsageUpUrl());
            post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            post.setEntity(new ByteArrayEntity(("data=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes("UTF-8")));
            HttpResponse response = Connectivity.instance.execute(post, null, false);
            Connectivity.instance.wrap(post, response).close();
            int status = response.getStatusLine().getStatusCode();
            if (status != 200) {
                log.warning("usage upload: %s", response.getStatusLine());
            }
            return status == 200;
        } catch (IOException e) {
            log.warning("usage upload failed: %s", e);
            return false;
        } catch (RuntimeException e) {
            // a bad base URL is refused by the HTTP client with an IllegalArgumentException
            log.warning("usage upload failed: %s", e);
            return false;
        }
    }
}
