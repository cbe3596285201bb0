package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.AbortableHttpRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import flipboard.util.Log;
import flipboard.util.ObserverList;

/**
 * Network state and the HTTP client every request goes through. Observers hear (this, Boolean
 * connected, Boolean previous) when the connection comes or goes. The data-usage setting (pref
 * "data_usage": "enabled", "ondemand" or "wifionly") decides what may be downloaded on a mobile
 * network: "ondemand" loads only what the user asks for, anything else but "enabled" waits for
 * wifi.
 */
public class Connectivity extends ObserverList {
    public static Connectivity instance;
    static final Log log = Log.getLog("network");
    static final String DATA_USAGE_PREF = "data_usage";

    final Context context;
    final ConnectivityManager manager;
    private final CloseableHttpClient client;
    private final BroadcastReceiver receiver;
    private boolean listening;
    private volatile boolean connected;
    private volatile boolean available;
    private volatile boolean wifi;
    private volatile boolean paused;

    public Connectivity(Context context) {
        instance = this;
        this.context = context;
        this.manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // the platform carries an older org.apache.http.conn.ssl that the client's default https
        // factory can't load against, so https sockets come from TlsSocketFactory
        PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory()).build());
        pool.setMaxTotal(16);
        pool.setDefaultMaxPerRoute(6);
        // bodies are inflated by wrap, so the client leaves Content-Encoding alone
        client = HttpClientBuilder.create()
                .setConnectionManager(pool)
                .disableContentCompression()
                .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(20000).setSocketTimeout(30000).build())
                .build();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                update();
            }
        };
        readState();
    }

    /**
     * Starts watching the network.
     */
    public static void init() {
        instance.startListening();
    }

    private synchronized void readState() {
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        connected = info != null && info.isConnected();
        available = info != null && info.isConnectedOrConnecting();
        wifi = connected && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * Reads the network state again and tells the observers if the connection came or went.
     */
    final void update() {
        boolean previous = connected;
        readState();
        if (previous != connected) {
            log.info("connected: %s -> %s", previous, connected);
            notifyObservers(Boolean.valueOf(connected), Boolean.valueOf(previous));
            if (FetchManager.instance != null) {
                FetchManager.instance.wakeUp();
            }
        }
    }

    public synchronized void startListening() {
        if (!listening) {
            listening = true;
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        update();
    }

    public synchronized void stopListening() {
        if (listening) {
            listening = false;
            context.unregisterReceiver(receiver);
        }
    }

    public void onBackground() {
        stopListening();
    }

    public void onForeground() {
        startListening();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * True while a network is up or coming up.
     */
    public boolean hasNetwork() {
        return available;
    }

    /**
     * Connected and not paused.
     */
    public boolean isOnline() {
        return connected && !paused;
    }

    public boolean isAvailable() {
        return isOnline();
    }

    public boolean isWifi() {
        return wifi;
    }

    public boolean isPaused() {
        return paused;
    }

    public String getDataUsageSetting() {
        return context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString(DATA_USAGE_PREF, "enabled");
    }

    /**
     * True on a mobile network when the data-usage setting is not "enabled".
     */
    public boolean isRestricted() {
        return connected && !wifi && !"enabled".equals(getDataUsageSetting());
    }

    /**
     * True when restricted to loading on demand.
     */
    public boolean isMetered() {
        return isRestricted() && "ondemand".equals(getDataUsageSetting());
    }

    public boolean canAutoRefresh() {
        return isOnline() && !isRestricted();
    }

    /**
     * While paused, execute refuses every request.
     */
    public void pauseNetwork() {
        paused = true;
    }

    public void resumeNetwork() {
        paused = false;
        if (FetchManager.instance != null) {
            FetchManager.instance.wakeUp();
        }
    }

    /**
     * Runs one request. With compressed set the server may gzip the body; {@link #wrap} undoes it.
     */
    public HttpResponse execute(HttpRequest request, HttpContext httpContext, boolean compressed) throws IOException {
        if (paused) {
            throw new IOException("network paused");
        }
        if (compressed && !request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
        // the shared context holds the cookie store; each request writes its own attributes into
        // a child, so that concurrent requests do not see each other's
        return client.execute((HttpUriRequest) request, new BasicHttpContext(httpContext));
    }

    /**
     * The body of a response as a stream, inflated as its Content-Encoding says. Closing the stream
     * before the end aborts the request, so the connection is not drained.
     */
    public InputStream wrap(final HttpRequest request, HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        try {
            InputStream in = entity.getContent();
            Header encoding = response.getFirstHeader("Content-Encoding");
            if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                in = new GZIPInputStream(in);
            } else if (encoding != null && "deflate".equalsIgnoreCase(encoding.getValue())) {
                in = new InflaterInputStream(in, new Inflater());
            }
            return new FilterInputStream(in) {
                private boolean ended;

                @Override
                public int read() throws IOException {
                    int c = super.read();
                    ended |= c < 0;
                    return c;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    ended |= n < 0;
                    return n;
                }

                @Override
                public void close() throws IOException {
                    if (!ended && request instanceof AbortableHttpRequest) {
                        ((AbortableHttpRequest) request).abort();
                    }
                    super.close();
                }
            };
        } catch (final IOException e) {
            // the failure reaches the reader, whose IOException handling reports it
            if (request instanceof AbortableHttpRequest) {
                ((AbortableHttpRequest) request).abort();
            }
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    throw e;
                }
            };
        }
    }
}
