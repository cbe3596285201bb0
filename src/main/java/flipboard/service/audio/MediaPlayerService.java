/*
 * Plays one audio track at a time through a lazily created SongMediaPlayer, and keeps audio focus,
 * a wifi lock, the foreground notification and the lock-screen remote control in step with it.
 * Requests from playItem, playStream or resumeStream go through startPlayback and startTrack,
 * which post a prepare task to a handler thread; onPrepared then calls resumePlayback to start the
 * player. The preparing and stopped flags are guarded by synchronizing on the service, so a track
 * change or stop made mid-prepare takes effect when preparation ends. One Timer runs the
 * foreground task and at most one idle-timeout task, and each play span is timed into a "listen"
 * usage event.
 */
package flipboard.service.audio;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.app.Notification;

import flipboard.activities.AudioPlayerActivity;
import flipboard.app.DrawableRes;
import flipboard.app.StringIds;
import flipboard.io.Analytics;
import flipboard.io.FetchManager;
import flipboard.io.ImageError;
import flipboard.io.ImageLoader;
import flipboard.io.ImageRequest;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ObservableValue;
import flipboard.util.ObserverList;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Android service for playing audio items and streams. While the app is in the background,
 * playback controls are shown in a notification and, from API 14 on, on the lock screen.
 *
 * Call {@link #onAppBackground()} or {@link #onAppForeground()} when the UI goes to the
 * background or returns to the foreground.
 */
public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, Observer {

    /**
     * Shares the logger of AudioManager2, so service and receiver messages go to one log.
     */
    public static Log log = AudioManager2.log;

    /**
     * Points to the last created service instance.
     */
    public static MediaPlayerService instance;

    /**
     * Set by onStartCommand and cleared by stopService and onDestroy; it says whether the service
     * was started, not whether audio is playing.
     */
    public static boolean running = false;

    /**
     * Android service binder class.
     */
    private ServiceBinder binder;

    /**
     * Notifies service listeners when the service stops, the player state changes or the playing track changes.
     */
    private ObserverList observers;

    /**
     * The looper of this thread runs the prepare tasks posted by postPrepareTask, keeping
     * preparation off the main thread; both are quit in onDestroy.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * MediaPlayer instance for the player. Created when playback starts; notifies this service
     * when the player state changes.
     */
    SongMediaPlayer player;

    /**
     * Receiver of the media button events.
     */
    ComponentName mediaButtonReceiver;

    /**
     * Entity used for interaction with the Android remote control.
     */
    RemoteControlClient remoteClient;

    /**
     * Obtained in onCreate and used for audio focus and for the media button and remote control
     * registrations.
     */
    AudioManager audioManager;

    /**
     * Created in onCreate only when a WifiManager is available; acquired by startTrack and
     * released on stop or pause paths, but never discarded, so it can be held again.
     */
    private WifiManager.WifiLock wifiLock;

    /**
     * Current track played by the player.
     */
    Song currentTrack;

    /**
     * True while the app's UI is in the foreground; onAppBackground clears it and onAppForeground
     * sets it. When false, play and stop paths schedule the delayed foreground task, onError drops
     * the foreground at once, and stopAndRelease stops the whole service.
     */
    boolean keepForeground = true;

    /**
     * The feed item and section being played; both stay null for plain streams, which turns skipTo
     * into a full stop and makes onStartCommand ignore notification buttons.
     */
    private FeedItem currentItem;
    private Section currentSection;

    /**
     * True from the moment a prepare task is posted until onPrepared or onError; while set,
     * startTrack and resumePlayback only record the request. Read and written under the service
     * lock.
     */
    boolean preparing;

    /**
     * Tracks whether requestAudioFocus succeeded, so focus is requested only once and abandoned
     * only when held.
     */
    private boolean audioFocusHeld;

    /**
     * Set by stopWithReason so that a prepare already under way ends in stopAndRelease(true)
     * instead of starting playback; cleared when a track starts or resumes.
     */
    boolean stopped;

    /**
     * One timer thread runs the idle, pause, stop and error-recovery timeouts and the task from
     * scheduleStopForeground; it is cancelled in onDestroy.
     */
    private final Timer timer;

    /**
     * Timer task scheduled 10 minutes after the playback was paused, stopped or failed.
     */
    private TimerTask idleTimeoutTask;

    /**
     * Timer task scheduled by {@link #scheduleStopForeground(boolean)}.
     */
    private TimerTask delayedPlayTask;

    /**
     * Analytics state for one listening span: startTime is the wall-clock millis when playback
     * started (0 when not timing), accumulatedTime the millis already counted, and the two reasons
     * are attached when reportListenEvent submits the event.
     */
    private UsageEvent listenEvent;
    private long startTime;
    private long accumulatedTime;
    private String startReason;
    private String stopReason;

    /**
     * Pauses, stops or resumes the playback depending on the player state.
     */
    static void togglePlayPause(MediaPlayerService service, String reason) {
        // No-op without a player. STARTED pauses but keeps the foreground notification, PREPARED
        // (loaded but not started) stops, and any other state starts or resumes playback.
        if (service.player != null) {
            if (service.player.getState() == PlayerState.STARTED) {
                service.pauseOrStop(reason, false);
            } else if (service.player.getState() == PlayerState.PREPARED) {
                service.stopWithReason(reason);
            } else {
                service.playWithReason(reason);
            }
        }
    }

    /**
     * Shows the playback notification in the foreground and updates the remote control client.
     */
    static void updateNotification(MediaPlayerService service, boolean showTicker) {
        log.d("updateNotification %s", FlipboardManager.instance != null ? Boolean.valueOf(FlipboardManager.instance.isInBackground()) : null);
        // FLAG_CANCEL_CURRENT replaces any earlier content intent, so tapping the notification
        // opens AudioPlayerActivity with a fresh intent.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
                new Intent(service.getApplicationContext(), AudioPlayerActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(service.getApplicationContext());
        String text;
        if (service.currentTrack.artist != null) {
            text = service.currentTrack.artist + " - " + service.currentTrack.title;
        } else {
            text = service.currentTrack.title;
        }
        // Artwork is used only when its image is already ready in FetchManager; otherwise the
        // request is released at once and the default artwork drawable is shown.
        ArtworkImage artwork = new ArtworkImage(service.currentTrack.itemId);
        Bitmap bitmap;
        if (artwork.hasUrl()) {
            String url = artwork.url;
            ImageError image;
            if (url != null) {
                ImageRequest request = FetchManager.instance.get(url);
                if (request.isReady()) {
                    image = ImageLoader.instance.load(request);
                } else {
                    request.release();
                    image = null;
                }
            } else {
                image = null;
            }
            if (image != null) {
                // Scaled to 200 by 200 for both the large notification icon and the lock-screen
                // artwork.
                bitmap = image.getScaledBitmap(200, 200, false);
            } else {
                bitmap = BitmapFactory.decodeResource(service.getResources(), DrawableRes.defaultArtwork);
            }
        } else {
            bitmap = BitmapFactory.decodeResource(service.getResources(), DrawableRes.defaultArtwork);
        }
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(DrawableRes.notificationSmallIcon);
        builder.setLargeIcon(bitmap);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(service.currentTrack.title != null ? service.currentTrack.title : "");
        builder.setContentText(service.currentTrack.artist != null ? service.currentTrack.artist : "");
        if (showTicker) {
            builder.setTicker(text);
        }
        // The expanded style shows "artist - title", or just the title, followed by a blank line
        // and the description when the description is non-empty.
        new Notification.BigTextStyle(builder)
                .bigText(service.currentTrack.description != null && service.currentTrack.description.length() > 0
                        ? Strings.format("%s\n\n%s", text, service.currentTrack.description)
                        : text);
        // Decided under the service lock because startTrack and onPrepared change preparing and
        // stopped under that lock; a prepare that was not stopped counts as playing. Without a
        // player the method returns before any notification is posted.
        boolean playing;
        synchronized (service) {
            if (service.player == null) {
                return;
            }
            playing = service.preparing && !service.stopped
                    || service.player.getState() == PlayerState.STARTED
                    || service.player.getState() == PlayerState.PREPARED;
        }
        // Each button is a service intent carrying the audio_action code that onStartCommand
        // dispatches on. Intents that differ only in extras match as PendingIntents, so the
        // distinct request codes keep FLAG_UPDATE_CURRENT from overwriting one button's intent
        // with another's.
        Intent pauseIntent = new Intent(service, service.getClass());
        pauseIntent.putExtra("audio_action", 1001);
        PendingIntent pausePendingIntent = PendingIntent.getService(service, 62234, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent playIntent = new Intent(service, service.getClass());
        playIntent.putExtra("audio_action", 1004);
        PendingIntent playPendingIntent = PendingIntent.getService(service, 62237, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent nextIntent = new Intent(service, service.getClass());
        nextIntent.putExtra("audio_action", 1002);
        PendingIntent nextPendingIntent = PendingIntent.getService(service, 62235, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent previousIntent = new Intent(service, service.getClass());
        previousIntent.putExtra("audio_action", 1003);
        PendingIntent previousPendingIntent = PendingIntent.getService(service, 62236, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent stopIntent = new Intent(service, service.getClass());
        stopIntent.putExtra("audio_action", 1005);
        PendingIntent stopPendingIntent = PendingIntent.getService(service, 62238, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // While playing the buttons are previous, pause and next; otherwise stop, play and next.
        if (playing) {
            builder.addAction(DrawableRes.notificationPrevious, "", previousPendingIntent);
            builder.addAction(DrawableRes.notificationPause, "", pausePendingIntent);
            builder.addAction(DrawableRes.notificationNext, "", nextPendingIntent);
        } else {
            builder.addAction(DrawableRes.notificationStop, "", stopPendingIntent);
            builder.addAction(DrawableRes.notificationPlay, "", playPendingIntent);
            builder.addAction(DrawableRes.notificationNext, "", nextPendingIntent);
        }
        // Id 1 is reused, so each call replaces the previous notification while keeping the
        // service in the foreground.
        service.startForeground(1, builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Song track = service.currentTrack;
            // The remote control client is created and registered once, on API 14 and later; its
            // PendingIntent broadcasts ACTION_MEDIA_BUTTON to MusicIntentReceiver, the component
            // saved in onCreate.
            if (service.remoteClient == null) {
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(service.mediaButtonReceiver);
                service.remoteClient = new RemoteControlClient(PendingIntent.getBroadcast(service, 0, mediaButtonIntent, 0));
                service.audioManager.registerRemoteControlClient(service.remoteClient);
            }
            // States not listed in the switch keep this default of playing.
            int playState = RemoteControlClient.PLAYSTATE_PLAYING;
            switch (service.player.getState()) {
                case PREPARED:
                    playState = RemoteControlClient.PLAYSTATE_PLAYING;
                    break;
                case STARTED:
                    playState = RemoteControlClient.PLAYSTATE_PLAYING;
                    break;
                case PAUSED:
                    playState = RemoteControlClient.PLAYSTATE_PAUSED;
                    break;
                case STOPPED:
                    playState = RemoteControlClient.PLAYSTATE_PAUSED;
                    break;
                default:
                    break;
            }
            service.remoteClient.setPlaybackState(playState);
            service.remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
            // editMetadata(true) starts from empty metadata, so fields of the previous track do
            // not linger on the lock screen.
            service.remoteClient.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, track.artist)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.title)
                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap)
                    .apply();
        }
    }

    /**
     * Resets the flag and always returns false.
     */
    static boolean clearStopped(MediaPlayerService service) {
        service.stopped = false;
        return false;
    }

    /**
     * Same as clearStopped, for the preparing flag.
     */
    static boolean clearPreparing(MediaPlayerService service) {
        service.preparing = false;
        return false;
    }

    /**
     * Runs before onCreate. If an instance already exists it logs an error and asks the service to
     * stop, yet still becomes the static instance. The timer, observer list and handler thread are
     * created here, before any command arrives.
     */
    public MediaPlayerService() {
        if (instance != null) {
            Log.errorLogger.log("More than one MediaPlayerService instance!");
            stopSelf();
        }
        instance = this;

        timer = new Timer("mediaplayer-timer");
        observers = new ObservableValue(this);

        handlerThread = new HandlerThread("mediaplayer-tasks");
        handlerThread.start();
        handler = new ServiceHandler(this, handlerThread.getLooper());
    }

    @Override
    public void onCreate() {
        log.d("onCreate");
        super.onCreate();

        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);

        // Registers MusicIntentReceiver for media button events and creates, without acquiring, a
        // full-mode wifi lock for streaming.
        mediaButtonReceiver = new ComponentName(this, MediaPlayerService$MusicIntentReceiver.class);

        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaplayerservice-wifilock");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        log.d("onStartCommand %s %s %s", intent, flags, startId);
        // A null intent, as after a sticky restart, and intents without extras or without a
        // current section do nothing; the action codes match those set by updateNotification.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && currentSection != null) {
                switch (extras.getInt("audio_action")) {
                    case 1004:
                        log.d("remote play button");
                        playWithReason("remotePlayButton");
                        break;
                    // A pause while the player is prepared or still preparing becomes a stop;
                    // otherwise the player pauses and the foreground notification stays.
                    case 1001:
                        log.d("remote pause button");
                        if (isPausedByUser()) {
                            stopWithReason("remotePauseButton");
                        } else {
                            pauseOrStop("remotePauseButton", false);
                        }
                        break;
                    // Stop keeps the service alive while the UI is in the foreground; in the
                    // background stopAndRelease(false) stops the whole service.
                    case 1005:
                        log.d("remote stop button");
                        stopAndRelease(false);
                        break;
                    // Notification buttons pass isAutomatic false, the same as a user skip.
                    case 1002:
                        log.d("remote skip forward button");
                        skipTo(true, false, "remoteSkipForwardButton");
                        break;
                    case 1003:
                        log.d("remote back button");
                        skipTo(false, false, "remoteSkipBackButton");
                        break;
                }
            }
        }
        // START_STICKY has the system restart the service after it is killed, delivering a null
        // intent.
        return START_STICKY;
    }

    public final void playItem(final FeedItem item, Section section, final String reason) {
        if (item == null) {
            return;
        }

        // A stop reason is filled in only when none is pending, so a reason already set for the
        // previous item is kept for its listen event.
        if (stopReason == null) {
            stopReason = reason;
        }
        // The same item with an existing player resumes instead of restarting; a different item
        // must pass AudioManager2.isAudioItem before it becomes current.
        if (player != null && item.equals(this.currentItem)) {
            resumePlayback();
        } else if (!AudioManager2.isAudioItem(item)) {
            Log.errorLogger.log("Item played in MediaPlayerService is not an audio item: %s", item);
        } else {
            currentItem = item;
            currentSection = section;
            Song song = toSong(item);
            startPlayback(song, reason);
        }
    }

    /**
     * Start playing given audio stream
     */
    public final void playStream(final String url, final String title, final String artist, final String reason) {
        startPlayback(new Song(title, artist, url), reason);
    }

    private void startPlayback(final Song song, String reason) {
        // The player is created once and reused for later tracks; this service listens to its
        // callbacks and state changes, and the partial wake lock keeps the CPU awake while it
        // plays.
        if (player == null) {
            log.d("Create MediaPlayer");
            player = new SongMediaPlayer();
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);

            player.addListener(this);

            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        }

        this.startReason = reason;
        startTrack(song);
        // In the background the foreground task is scheduled right away.
        if (!keepForeground) {
            scheduleStopForeground(false);
        }
    }

    /**
     * Returns false only when audio focus is refused, after notifying observers with PLAYER_ERROR;
     * otherwise it records the track and starts preparing it unless a prepare is already running.
     */
    private boolean startTrack(final Song song) {
        log.d("Start track %s", song.url);
        if (delayedPlayTask != null) {
            delayedPlayTask.cancel();
            delayedPlayTask = null;
        }

        if (!audioFocusHeld) {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusHeld = true;
            } else {
                Log.errorLogger.log("Did not receive audio focus, can't start playing. Result from focus request %s", result);
                observers.notifyObservers(ServiceMessage.PLAYER_ERROR, null);
                return false;
            }
        }

        // If we have wifi lock, make sure it's held
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        synchronized (this) {
            currentTrack = song;

            // Notify of the song change even if the same track starts playing again
            observers.notifyObservers(ServiceMessage.SONG_CHANGED, song);

            // Starting a track overrides an earlier stop request.
            if (stopped) {
                stopped = false;
            }
            // Worked case: track A is preparing when B arrives; currentTrack becomes B and this
            // returns, and onPrepared for A then sees a different data source URL and prepares B
            // instead.
            if (preparing) {
                log.d("Already preparing, the track plays after preparing");
                return true;
            }

            log.d("Start preparing");

            preparing = true;
            postPrepareTask();
            return true;
        }
    }

    public final void resumeStream(String url, String reason) {
        startReason = reason;
        // The same URL as the current track resumes it, or prepares it again if the player was
        // released; any other URL starts a new stream with no title or artist.
        if (currentTrack != null && currentTrack.url.equals(url)) {
            if (player == null) {
                startPlayback(currentTrack, reason);
            } else {
                resumePlayback();
            }
        } else {
            playStream(url, null, null, "resumeStream");
        }
    }

    /**
     * Called to start resume playback
     */
    public final void playWithReason(String reason) {
        // A prepared or paused player resumes; the stop reason is filled in only when empty.
        if (player != null && (player.isPrepared() || player.isPaused())) {
            startReason = reason;
            if (stopReason == null) {
                stopReason = reason;
            }
            resumePlayback();
        } else {
            log.d("Not in prepared state");
            // Otherwise the cached track is prepared again from the start, the previous listen
            // event is sent, and a new one is opened with the start reason and, for feed items,
            // the source URL and section.
            if (currentTrack != null) {
                startPlayback(currentTrack, reason); // Play track again from the cached one
                reportListenEvent();
                listenEvent = new UsageEvent("listen");
                listenEvent.put("startReason", reason);
                if (currentItem != null) {
                    listenEvent.put("sourceURL", currentItem.sourceURL);
                    listenEvent.put("sectionIdentifier", currentSection != null ? currentSection.getSectionId() : currentItem.sectionId);
                }
            }
        }
    }

    private void postPrepareTask() {
        // The prepare work runs on the handler thread; callers set preparing before posting.
        PrepareTask prepareTask = new PrepareTask(this);
        handler.post(prepareTask);
    }

    public final void stopWithReason(String reason) {
        log.d("stopWithReason");
        stopReason = reason;
        // The player check and the stopped flag are under the lock that onPrepared holds, so a
        // stop during preparation is seen when preparation ends.
        synchronized (this) {
            if (player == null) {
                return;
            }
            stopped = true;
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (idleTimeoutTask != null) {
            idleTimeoutTask.cancel();
            idleTimeoutTask = null;
        }

        // Schedule the idle timeout 10 minutes after stopping.
        timer.schedule(idleTimeoutTask = new IdleTimeoutTask(this), 10 * 60 * 1000);
        player.setState(PlayerState.STOPPED);
        if (!keepForeground) {
            scheduleStopForeground(false);
        }
    }

    /**
     * Pause the player and leave the foreground state.
     */
    public final void pauseWithReason(String reason) {
        pauseOrStop(reason, true);
    }

    /**
     * A PREPARED player is stopped instead of paused. stopForeground true drops the foreground
     * state and notification at once; false leaves that to the scheduled task. After pausing, the
     * listen event is sent and a PauseTimeoutTask replaces any pending idle timeout.
     */
    private void pauseOrStop(String reason, boolean stopForeground) {
        stopReason = reason;
        if (player != null) {
            if (player.getState() == PlayerState.PREPARED) {
                stopWithReason(reason);
            } else {
                player.pause();

                if (stopForeground) {
                    stopForeground(true); // Sorry app, we're no longer holding onto you.
                } else {
                    scheduleStopForeground(false);
                }

                reportListenEvent();

                if (idleTimeoutTask != null) {
                    idleTimeoutTask.cancel();
                    idleTimeoutTask = null;
                }

                // Schedule the idle timeout 10 minutes after pausing.
                timer.schedule(idleTimeoutTask = new PauseTimeoutTask(this), 10 * 60 * 1000);
            }
        }
    }

    private void resumePlayback() {
        // Resuming cancels whichever idle, pause, stop or error-recovery timeout is pending.
        if (idleTimeoutTask != null) {
            idleTimeoutTask.cancel();
            idleTimeoutTask = null;
        }
        synchronized (this) {
            if (stopped) {
                stopped = false;
            }
            if (preparing) {
                // Still preparing; playback starts once the player is prepared
                return;
            }
        }
        player.start();

        int position = player.getCurrentPosition();
        long now = System.currentTimeMillis();
        // A listen event still being timed is sent before the new one starts, so each resume opens
        // its own event.
        if (listenEvent != null && startTime != 0) {
            reportListenEvent();
        }
        startTime = now;
        listenEvent = new UsageEvent("listen");
        if (currentItem != null) {
            listenEvent.put("sourceURL", currentItem.sourceURL);
            listenEvent.put("sectionIdentifier", currentSection != null ? currentSection.getSectionId() : currentItem.sectionId);
            listenEvent.put("startReason", startReason);
            // Positions of 300 ms or less count as a start from the beginning: 45000 ms is
            // reported as 45.0 seconds, 250 ms as 0.
            listenEvent.put("startTime", position > 300 ? ((double) position) / 1000 : 0);
            if (currentSection != null) {
                // Sections of a single service are tagged "service" with that service under the
                // "twitter" key; others are tagged "feed".
                if (currentSection.isSameService()) {
                    listenEvent.put("sectionType", "service");
                    listenEvent.put("twitter", currentSection.getService());
                } else {
                    listenEvent.put("sectionType", "feed");
                }
            }
        }

        if (!keepForeground) {
            scheduleStopForeground(false);
        }
    }

    public final void onAppBackground() {
        // Only a prepared or playing player gets the 350 ms delayed task; the flag is cleared
        // afterwards either way.
        if (player != null && (player.isPrepared() || player.isPlaying())) {
            scheduleStopForeground(true);
        }
        keepForeground = false;
    }

    private void scheduleStopForeground(boolean briefly) {
        // At most one task is pending, since an earlier one is cancelled first. briefly means a
        // 350 ms delay, otherwise the task runs at once; without a player nothing is scheduled.
        if (player != null) {
            if (delayedPlayTask != null) {
                delayedPlayTask.cancel();
                delayedPlayTask = null;
            }
            timer.schedule(delayedPlayTask = new ProgressTimerTask(this), briefly ? 350 : 0);
        }
    }

    /**
     * stoppedEarly is true when onPrepared finds that the track was stopped during preparation; it
     * keeps the service alive even in the background.
     */
    void stopAndRelease(boolean stoppedEarly) {
        log.d("Stop and release");

        // stop() is called only on a player that has content and is playing.
        if (player != null && !player.isEmpty() && player.isPlaying()) {
            player.stop();
        }

        reportListenEvent();

        // Below API 14 focus is abandoned here; from API 14 on it is kept until stopService.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && audioFocusHeld) {
            audioManager.abandonAudioFocus(this);
            audioFocusHeld = false;
        }
        // The lock is only released here and kept, so startTrack can acquire it again.
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        // With the UI in the foreground or after an early stop the service stays alive: the
        // foreground task runs now and a StopTask replaces any idle timeout. In the background the
        // service is stopped immediately.
        if (keepForeground || stoppedEarly) {
            if (idleTimeoutTask != null) {
                idleTimeoutTask.cancel();
                idleTimeoutTask = null;
            }

            scheduleStopForeground(false);

            // Schedule the idle timeout 10 minutes after stopping.
            timer.schedule(idleTimeoutTask = new StopTask(this), 10 * 60 * 1000);
        } else {
            stopService();
        }
    }

    /**
     * Release the player, notify the observers and stop the service
     */
    public final void stopService() {
        // Tears down in order: foreground state, idle timeout, audio focus, then the player, which
        // is released and set to null so the next play creates a new one. Observers get
        // STOP_SERVICE with a "reset" PlaybackRequest for the item or stream, or null when neither
        // is set.
        log.d("Stop service");
        stopForeground(true); // Sorry app, we're no longer holding onto you.

        if (idleTimeoutTask != null) {
            idleTimeoutTask.cancel();
            idleTimeoutTask = null;
        }

        if (audioFocusHeld) {
            audioManager.abandonAudioFocus(this);
            audioFocusHeld = false;
        }

        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }

        if (observers.getObserverCount() > 0) {
            PlaybackRequest info;
            if (currentItem != null) {
                info = new PlaybackRequest(currentItem, currentSection, "reset");
            } else if (currentTrack != null) {
                info = new PlaybackRequest(currentTrack.url, currentTrack.title, currentTrack.itemId, "reset");
            } else {
                info = null;
            }
            observers.notifyObservers(ServiceMessage.STOP_SERVICE, info);
        }

        stopSelf();
        // running is cleared after stopSelf; instance still points to this service.
        running = false;
    }

    /**
     * Called when the app returns to the foreground. Cancels the pending task and leaves the foreground state.
     */
    public final void onAppForeground() {
        if (delayedPlayTask != null) {
            delayedPlayTask.cancel();
            delayedPlayTask = null;
        }

        // Removes the notification while the app's UI is shown; the flag makes later stop paths
        // keep the service alive.
        keepForeground = true;
        stopForeground(true);
    }

    /**
     * Cleanup service on destroy
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onDestroy() {
        log.d("onDestroy");
        running = false;

        // stopService runs again here, and each of its steps checks for an already released
        // player, timeout or focus; reportListenEvent then sends any event still open.
        stopService();
        reportListenEvent();

        if (delayedPlayTask != null) {
            delayedPlayTask.cancel();
            delayedPlayTask = null;
        }

        if (binder != null) {
            binder.clearService();
            binder = null;
        }

        // Observers are dropped only after stopService has notified them.
        observers = null;

        // Pending prepare tasks are removed before the looper quits, so none runs after teardown.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
        handlerThread.quit();

        handler = null;
        handlerThread = null;
        // Cancelling the timer discards every scheduled task and ends its thread.
        timer.cancel();

        // Undoes the registrations made in onCreate and updateNotification.
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && remoteClient != null) {
            audioManager.unregisterRemoteControlClient(remoteClient);
        }

        super.onDestroy();
        log.d("Good Bye!   See you!   Have fun!");
    }

    public final void setItem(FeedItem item, Section section) {
        // Sets the current item without playing; currentTrack becomes null when the item has no
        // usable audio URL.
        currentItem = item;
        currentSection = section;
        currentTrack = toSong(item);
    }



    /**
     * Plays the prev or next audio item available in the current section.
     */
    public final void skipTrack(boolean skipToNext, final String reason) {
        skipTo(skipToNext, false, reason);
    }

    private void skipTo(boolean skipToNext, boolean isAutomatic, final String reason) {
        log.d("skipTo skipToNext=%s isAutomatic=%s feedSectionIdentifier=%s", skipToNext, isAutomatic, currentSection != null ? Integer.valueOf(currentSection.getId()) : "null");
        // A stop reason is recorded only when there is a current track.
        if (currentTrack != null) {
            stopReason = reason;
        }
        // if we have a section, we're playing a flipboard feed section
        if (currentSection != null) {
            // Looks for the neighbouring item of type "audio" in the section; a null result ends
            // playback with "playbackFinished" and leaves the foreground.
            FeedItem item = currentSection.findNeighbor(currentItem, "audio", skipToNext, !isAutomatic);
            log.d("found item %s", item);
            if (item != null) {
                reportListenEvent();
                playItem(item, currentSection, reason);
            } else {
                pauseOrStop("playbackFinished", true);
            }
        } else {
            // Streams have no neighbours, so a skip or the end of a stream stops and releases
            // playback.
            stopReason = "playbackFinished";
            stopAndRelease(false);
        }
    }



    // MediaPlayer callbacks below.

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs under the service lock so preparing, stopped and currentTrack are read as one
        // state. The cases in order: a stop that arrived during preparation, a player with no data
        // source, a prepared URL matching the current track (playback starts), and a mismatch
        // after a track change.
        synchronized (this) {
            log.d("onPrepared url: %s, dataSource: %s", currentTrack.url, player.getDataSourceUrl());

            // Always note we're not preparing anymore
            preparing = false;
            if (stopped) {
                stopped = false;
                stopAndRelease(true);
            } else if (player.getDataSourceUrl() == null) {
                stopAndRelease(false);
            } else if (player.getDataSourceUrl() != null && currentTrack.url.equals(player.getDataSourceUrl())) {
                resumePlayback();
            } else {
                // The track changed while this one was being prepared.
                // Start preparing the new track instead of playing the one that just finished.
                preparing = true;
                postPrepareTask();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The "reset" stop reason is recorded before the listen event is sent, and observers then
        // get PLAYER_ERROR with the extra code.
        stopReason = "reset";
        reportListenEvent();

        synchronized (this) {
            if (preparing) {
                preparing = false;
            }
        }

        observers.notifyObservers(ServiceMessage.PLAYER_ERROR, extra);

        // Per the MediaPlayer contract, true marks the error handled, while false lets the
        // completion callback run, which here skips ahead. Only the server-died and network cases
        // return true; 200 and any other code return false.
        boolean shouldRetry = false;
        switch (what) {
            case 100: // MEDIA_ERROR_SERVER_DIED
                log.d("Media server died. what: %s, extra: %s", what, extra);
                stopAndRelease(false);
                shouldRetry = true;
                break;
            case 200: // MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                log.d("Invalid media for streaming. what: %s, extra: %s", what, extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            case 8800001:
                log.d("Network error. what: %s, extra: %s", what, extra);
                // reset() returns the player to its idle state so it can take a data source again.
                if (player != null) {
                    player.reset();
                }
                shouldRetry = true;
                break;
        }

        // In the background the foreground state ends at once; otherwise it goes through the
        // scheduled task.
        if (!keepForeground) {
            stopForeground(true);
        } else {
            scheduleStopForeground(false);
        }

        if (idleTimeoutTask != null) {
            idleTimeoutTask.cancel();
            idleTimeoutTask = null;
        }
        // ErrorRecoveryTask replaces any pending idle timeout, ten minutes out.
        timer.schedule(idleTimeoutTask = new ErrorRecoveryTask(this), 10 * 60 * 1000);

        return shouldRetry;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only logs; returning false tells MediaPlayer the info was not handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                log.d("Unknown MediaPlayer info. what: %s, extra: %s", what, extra);
                break;
            case 703: // network bandwidth
                log.d("MEDIA_INFO_NETWORK_BANDWIDTH MediaPlayer info. what: %s, extra: %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                log.d("MEDIA_INFO_BUFFERING_START MediaPlayer info. what: %s, extra: %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                log.d("MEDIA_INFO_BUFFERING_END MediaPlayer info. what: %s, extra: %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                log.d("MEDIA_INFO_BAD_INTERLEAVING MediaPlayer info. what: %s, extra: %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                log.d("MEDIA_INFO_NOT_SEEKABLE MediaPlayer info. what: %s, extra: %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                log.d("MEDIA_INFO_METADATA_UPDATE MediaPlayer info. what: %s, extra: %s", what, extra);
                break;
            default:
                log.d("Unknown MediaPlayer info. what: %s, extra: %s", what, extra);
        }
        return false;
    }

    /**
     * Called when playback of a media file has completed; plays the next item automatically.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        skipTo(true, true, "autoPlayAfterPlaybackFinished");
    }



    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                log.d("AUDIOFOCUS_GAIN");
                // Regaining focus with no player but a known track plays it again, through
                // playItem for feed items so the item and section stay current.
                if (player == null && currentTrack != null) {
                    if (currentItem != null) {
                        playItem(currentItem, currentSection, "audioFocusGain");
                    } else if (currentTrack != null) {
                        startPlayback(currentTrack, "audioFocusGain");
                    }
                } else {
                    // With a player, full volume is restored after ducking, and playback resumes
                    // only if the last stop was a focus loss.
                    if (player != null) {
                        player.setVolume(1.0f, 1.0f);
                        if (!player.isPlaying() && stopReason != null && stopReason.equals("audioFocusLost")) {
                            playWithReason("audioFocusGain"); // Resume playback, if the previous stop reason was "audio focus lost"
                        }
                    } else {
                        stopAndRelease(false);
                    }
                }
                break;
            // Permanent loss stops and releases playback; in the background that stops the whole
            // service.
            case AudioManager.AUDIOFOCUS_LOSS:
                log.d("AUDIOFOCUS_LOSS");
                stopReason = "audioFocusLost";
                stopAndRelease(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                log.d("AUDIOFOCUS_LOSS_TRANSIENT");
                // pauseOrStop sends the listen event, which clears stopReason, so the reason is
                // set again afterwards for the AUDIOFOCUS_GAIN case to find.
                if (player.isPlaying()) {
                    pauseOrStop("audioFocusLost", false);
                    stopReason = "audioFocusLost";
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lower the volume, keep playing
                log.d("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (player.isPlaying()) {
                    // Ducking drops the volume to a tenth; AUDIOFOCUS_GAIN restores 1.0.
                    player.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Override
    public final void onEvent(Object originator, Object event, Object infoPackage) {
        // Called by the player's listener list with the new PlayerState as the event. Observers
        // see every state; ERROR is passed to onError with what and extra 0, which matches no case
        // and so returns false.
        SongMediaPlayer mp = (SongMediaPlayer) originator;
        final PlayerState state = (PlayerState) event;
        log.d("onEvent playerState=%s", state);

        observers.notifyObservers(ServiceMessage.PLAYERSTATE_CHANGED, state);
        if (state == PlayerState.ERROR) {
            onError(mp, 0, 0);
        }
    }

    // End MediaPlayer interfaces

    @Override
    public IBinder onBind(Intent intent) {
        log.d("onBind %s", intent);
        // One binder is created lazily and returned to every client; onDestroy clears it.
        if (binder == null) {
            binder = new ServiceBinder(this);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log.d("onUnbind %s", intent);
        return super.onUnbind(intent);
    }

    /**
     * Convenience method for getting the playing status of the service
     */
    public final boolean isPlaying() {
        // Only STARTED counts; a prepared or preparing player is not reported as playing.
        return player != null && player.getState() == PlayerState.STARTED;
    }


    /**
     * Convenience method for getting the paused status of the service
     */
    public final boolean isPaused() {
        return player != null ? player.isPaused() : false;
    }

    public final boolean isPausedByUser() {
        // True when a player exists and is either prepared but not started or still preparing;
        // onStartCommand turns a pause in this state into a stop.
        return player != null && (player.isPrepared() || preparing);
    }

    /**
     * Convenience method to get the current MediaPlayer playing position. Returns 0 if there is no player
     */
    public final int getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * Convenience method to get the duration of the current track. Returns 0 if there is no player
     */
    public final int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * Ignored without a player; msec is a position in milliseconds.
     */
    public final void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    /**
     * Add an observer to the Media Player service. Observer will be notified of the service events
     */
    public final void addObserver(Observer observer) {
        // More than one observer is accepted but logged as an error.
        observers.addObserver(observer);
        if (observers.getObserverCount() > 1) {
            Log.errorLogger.log("MediaPlayerService has more than 1 observers, this should not happen");
        }
    }

    public final void removeObserver(Observer observer) {
        observers.removeObserver(observer);
    }

    /**
     * @return the current track
     */
    public final Song getCurrentTrack() {
        return currentTrack;
    }

    public final FeedItem getCurrentItem() {
        return currentItem;
    }

    public final Section getCurrentSection() {
        return currentSection;
    }

    private Song toSong(FeedItem item) {
        // An item without its own audio URL falls back to its first child when that child has one;
        // otherwise the result is null. The artist is always null for items.
        if (item.audioUrl == null) {
            if (item.children != null && item.children.size() > 0 && item.children.get(0).audioUrl != null) {
                item = item.children.get(0);
            } else {
                return null;
            }
        }
        String title = item.title;
        // An empty title is replaced by the "by author" format string filled with the author; with
        // no author either, the title stays null or empty.
        if (title == null || title.isEmpty()) {
            if (item.author != null) {
                title = Strings.format(getResources().getString(StringIds.byAuthorFormat), item.author);
            }
        }
        Song song = new Song(title, null, item.audioUrl);
        song.description = item.description;
        song.itemId = item.id;
        return song;
    }

    /**
     * Resolves a single hop: redirects are not followed, so a redirect response's Location header
     * is returned, or the input URL when there is none. Connecting has a 3000 ms timeout, which
     * also returns the input URL; other I/O errors are thrown to the caller.
     */
    static String resolveRedirect(String url) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            URL newUrl = new URL(url);
            urlConnection = (HttpURLConnection) newUrl.openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setInstanceFollowRedirects(false);

            String newLocation;
            if (urlConnection.getHeaderField("Location") != null) {
                newLocation = urlConnection.getHeaderField("Location");
            } else {
                newLocation = url;
            }
            log.d("Follow redirect \"%s\": \"%s\"", url, urlConnection.getHeaderField("Location"));
            return newLocation;
        } catch (SocketTimeoutException e) {
            // Getting the new location timed out. Return the original location.
            return url;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * No-op without Analytics or an open event. Adds the running span to accumulatedTime, attaches
     * stopReason once and clears it, and reports the total in seconds: a span started at 10000 ms
     * and reported at 25500 ms gives 15.5. The event is then submitted and cleared, so it is sent
     * only once.
     */
    private void reportListenEvent() {
        if (Analytics.instance == null) {
            return;
        }
        if (listenEvent != null) {
            long now = System.currentTimeMillis();
            if (startTime != 0) {
                accumulatedTime += now - startTime;
                startTime = 0;
            }
            if (stopReason != null) {
                listenEvent.put("stopReason", stopReason);
                stopReason = null;
            }
            listenEvent.put("duration", ((double) accumulatedTime) / 1000);
            accumulatedTime = 0;
            listenEvent.submit();
            listenEvent = null;
        }
    }

}
