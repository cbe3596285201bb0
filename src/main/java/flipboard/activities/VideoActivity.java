/*
 * Plays the video named by the "uri" extra, whose "url" query parameter holds the real address,
 * and picks the method by source. Embed HTML goes into a WebView. An "h264" host plays in an
 * in-app surface with media controls and audio focus. YouTube links go to the YouTube app,
 * YouTubePlayerActivity or a plain view intent, and any other link goes through a view intent. A
 * "viewed" usage event is built in onCreate and submitted in onDestroy. finish returns result code
 * 3 with this screen's active time plus the active time that child activities report back.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.io.UsageEvent;
import flipboard.json.ApiResponse;
import flipboard.util.Log;
import flipboard.util.YouTubeHelper;

import java.util.List;

public class VideoActivity extends FlipboardActivity implements
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
	MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {
    public static final Log videoLog = Log.getLog("video");
    public static final Log usageLog = Log.getLog("usage");
	/**
	 * Shared across instances; it is filled with the default display's metrics just before the
	 * embed size is computed.
	 */
	static DisplayMetrics displayMetrics = new DisplayMetrics();
	RelativeLayout container;
	Uri currentUri;
	private VideoSurfaceView videoView;
	MediaController mediaController;
	WebView webView;
	int videoWidth;
	int videoHeight;
	/**
	 * Lets the first onResume pass. On any later resume, a playback that never started ends the
	 * activity.
	 */
	private boolean firstResume = true;
	long startTime;
	private boolean playbackStarted;
	/**
	 * Sum of the extra_result_active_time values returned by child activities; finish adds it to
	 * this screen's own time.
	 */
	private long childActiveTime;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	private UsageEvent usageEvent;

	// 1 = portrait, 2 = landscape, 3 = square, as in Configuration.orientation
	static int access$000(VideoActivity activity) {
		// Example: a 1080x1920 display gives 1, a 1920x1080 display gives 2, and equal sides give
		// 3.
		Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		return defaultDisplay.getWidth() == defaultDisplay.getHeight() ? 3
				: defaultDisplay.getWidth() < defaultDisplay.getHeight() ? 1 : 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The event is filled in onStart and submitted in onDestroy. startTime marks the start of
		// the total duration reported there.
		usageEvent = new UsageEvent("viewed");
		usageEvent.set("itemType", "video");
		usageEvent.set("itemFlipCount",1);
		startTime = System.currentTimeMillis();
		// requestWindowFeature must run before any content view is set, so it comes before
		// super.onCreate and before the setContentView calls in onStart.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void applyOrientation() {
	}

    @Override
    public void onClick(View unused) {
		 // While an app update is pending, taps do nothing.
		 if (flipboardManager.hasUpdateAvailable()) {
			 return;
		 }

        if (this.mediaController != null) {
        	// No need to show the controller if we aren't resumed
        	if (!resumed || isFinishing()) {
        		return;
        	}
        	
            // Shows the controller for 5000 ms after a tap on the video.
            this.mediaController.show(5000);
        }
    }

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		// Gives up the audio focus that onStart requested for h264 playback. audioFocusListener is
		// null on the other paths, so nothing is abandoned there.
		AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audiomanager != null && audioFocusListener != null)
			audiomanager.abandonAudioFocus(audioFocusListener);
		finishPlayback();
	}

	@Override
	public boolean onError(MediaPlayer mediaplayer, int i2, int i3) {
		VideoActivity.videoLog.error("Error playing video: %d, %d", new Object[] { Integer.valueOf(i2), Integer.valueOf(i3) });
		finishPlayback();
		// Returning false tells MediaPlayer the error was not handled, so it also invokes
		// onCompletion.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoHeight = mp.getVideoHeight();
		videoWidth = mp.getVideoWidth();
		// The loading dialog (id 10) is removed only once both sizes are positive. A 0x0 report
		// keeps it shown until onVideoSizeChanged delivers real sizes.
		if (videoHeight > 0 && videoWidth > 0)
			removeDialog(10);
		// Registered after preparation so that later size changes resize the surface.
		mp.setOnVideoSizeChangedListener(this);
		mediaController.setEnabled(true);
		mp.setScreenOnWhilePlaying(true);
		if (videoView != null) {
			videoView.setVideoSize(videoWidth, videoHeight);
			videoView.start();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int i2, int i3) {
		videoHeight = i3;
		videoWidth = i2;
		if (videoHeight > 0 && videoWidth > 0)
			removeDialog(10);
		videoView.setVideoSize(i2, i3);
	}

	private void finishPlayback() {
		Log log = usageLog;
		finish();
	}

	@Override
	public void finish() {
		Intent resultIntent = new Intent();
		// Active time is activeTime plus the current resumed stretch if resumeTime is set. For
		// example, activeTime 10000, a resume 4000 ms ago and childActiveTime 6000 put 20000 in
		// the result.
		long activeTimeSoFar = activeTime;
		if (resumeTime > 0)
			activeTimeSoFar += System.currentTimeMillis() - resumeTime;
		resultIntent.putExtra("extra_result_active_time", activeTimeSoFar + childActiveTime);
		// Result code 3 carries the time back to the starting activity; onActivityResult below
		// reads the same extra from children.
		setResult(3, resultIntent);
		super.finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras, or without a "uri" extra, nothing is loaded and playbackStarted stays
		// false.
		if (extras != null) {
			Uri u = (Uri) extras.get("uri");
			String videoEmbed = extras.getString("videoEmbedHTML");
			String videoType = extras.getString("usageVideoType");
			String partnerID = extras.getString("partnerID");
			usageEvent.set("partnerID", partnerID);
			usageEvent.set("videoType", videoType);
			if (u != null) {
				// The video address is the URL-decoded "url" query parameter of the given uri,
				// while the uri's own host (for example "h264") selects the playback path.
				Uri embeddedVideo = Uri.parse(Uri.decode(u.getQueryParameter("url")));
				String videoSource = u.getHost();
				// onStart runs again after returning from another screen, and this comparison
				// keeps the same video from being set up twice.
				if (!embeddedVideo.equals(currentUri)) {
					currentUri = embeddedVideo;
					Uri videoUri = currentUri;
					ApiResponse map = new ApiResponse();
					map.put("sourceURL", videoUri.toString());
					// Embed HTML takes precedence over any host check.
					if (videoEmbed != null) {
						UsageEvent.submitEvent("Video Play", map);
						try {
							getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
							showDialog(10);
							webView = new WebView(this);
							webView.getSettings().setJavaScriptEnabled(true);
							webView.getSettings().setPluginsEnabled(true);
							webView.setWebViewClient(new VideoWebViewClient(this));
							webView.setWebChromeClient(new VideoChromeClient(this));
							setContentView(LayoutRes.video_player);
							container = (RelativeLayout) findViewById(AppIds.video_container);
							// Screen width in density-independent pixels, height at a 4:3 ratio
							int webviewWidth = (int) ((float) displayMetrics.widthPixels / displayMetrics.densityDpi * 160f);
							// Example: 1080 px at 480 dpi gives 1080 / 480 * 160 = 360 wide and
							// 360 * 480 / 640 = 270 high. These values replace the {width} and
							// {height} placeholders.
							int webviewHeight = webviewWidth * 480 / 640;
							webView.loadDataWithBaseURL(videoUri.toString(), videoEmbed.replace("{width}", Integer.toString(webviewWidth))
									.replace("{height}", Integer.toString(webviewHeight)), "text/html", "utf-8", null);
							// Marks playback as started so that a later onResume does not finish
							// the activity.
							playbackStarted = true;
						} catch (Exception exception) {
							VideoActivity.videoLog.error(exception);
						}
					} else {
						if ("h264".equals(videoSource)) {
							map.put("video type", "h264");
							UsageEvent.submitEvent("Video Play", map);
							showDialog(10);
							try {
								setContentView(LayoutRes.video_player);
								container = (RelativeLayout) findViewById(AppIds.video_container);
								container.setBackgroundColor(getResources().getColor(ColorRes.video_background));
								RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
								videoView = new VideoSurfaceView(this, this);
								container.addView(videoView, layoutparams);
								// Placing the surface on top makes it draw above the window's
								// other content.
								videoView.setZOrderOnTop(true);
								videoView.setOnCompletionListener(this);
								videoView.setOnErrorListener(this);
								videoView.setOnPreparedListener(this);
								videoView.setOnClickListener(this);
								// The controller is anchored to the surface and drives it; onClick
								// shows it when the video is tapped.
								mediaController = new VideoMediaController(this, this);
								mediaController.setAnchorView(videoView);
								mediaController.setMediaPlayer(videoView);
								videoView.setMediaController(mediaController);
								videoView.setVideoURI(videoUri);
								AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
								if (audioManager != null) {
									audioFocusListener = new VideoAudioFocusListener(this);
									// Focus is abandoned in onPause and onCompletion through this
									// same listener instance.
									audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
								}
								playbackStarted = true;
							} catch (Exception exception) {
								VideoActivity.videoLog.error(exception);
							}
						} else if (videoUri.getHost().indexOf("youtube.com") != -1) {
							map.put("video type", "youtube");
							UsageEvent.submitEvent("Video Play", map);
							// The YouTube id is the first "v" query parameter, and a URL without
							// one ends the activity.
							List<String> queryparams = videoUri.getQueryParameters("v");
							String youtubeId = null;
							if (queryparams != null && !queryparams.isEmpty()) {
								youtubeId = queryparams.get(0);
							}
							if (youtubeId == null) {
								finish();
							} else {
								try {
									// Mode 1 tries the YouTube app through the vnd.youtube scheme
									// and, if no app handles it, falls through to the plain view
									// intent below. Mode 2 opens YouTubePlayerActivity with
									// request code 101, so its active time comes back in
									// onActivityResult. Any other mode uses the view intent.
									switch (YouTubeHelper.getYouTubeMode()) {
									case 1:
										try {
											Intent youTubeIntent = new Intent("android.intent.action.VIEW",
													Uri.parse((new StringBuilder("vnd.youtube://")).append(youtubeId)
															.toString()));
											startActivity(youTubeIntent);
											return;
										} catch (ActivityNotFoundException e) {
											// No YouTube app: open the URL below instead
											break;
										}
									case 2: {
										Intent youTubeIntent = new Intent(this, YouTubePlayerActivity.class);
										youTubeIntent.putExtra("youtube_video_id", youtubeId);
										Log youtubelog = YouTubeHelper.log;
										startActivityForResult(youTubeIntent, 101);
										return;
									}
									default:
										break;
									}
									startActivity(new Intent("android.intent.action.VIEW", videoUri));
								} catch (Exception exception) {
									VideoActivity.videoLog.error(exception);
								}
							}
						} else {
							map.put("video type", "web view");
							UsageEvent.submitEvent("Video Play", map);
							// The hand-off paths leave playbackStarted false, so the next onResume
							// finishes this activity once the user comes back.
							Intent videoIntent = new Intent("android.intent.action.VIEW", videoUri);
							startActivity(videoIntent);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		Log log = usageLog;
		super.onResume();
		// The first resume follows onStart's setup. Any later resume without in-app playback means
		// the hand-off is over, and the activity closes.
		if (firstResume) {
			firstResume = false;
		} else if (!playbackStarted) {
			finish();
		}
		
		// Clears the forced non-fullscreen flag and sets fullscreen on every resume.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		// Only id 10 builds a dialog: a progress dialog whose cancel goes to VideoCancelListener.
		// Any other id yields null.
		switch (id) {
		default:
			break;
		case 10:
			FLProgressDialog progressDialog = new FLProgressDialog(this, StringIds.loading_video);
			progressDialog.setOnCancelListener(new VideoCancelListener(this));
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change, layout is redone for the content and the WebView, and the
		// last known video size is applied to the surface again.
		View contentView = getContentView();
		if (contentView != null) {
			contentView.requestLayout();
			contentView.invalidate();
		}
		if (webView != null) {
			webView.requestLayout();
			webView.invalidate();
		}
		if (videoView != null)
			videoView.setVideoSize(videoWidth, videoHeight);
	}

	@Override
	protected void onPause() {
		Log log = usageLog;
		AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audiomanager != null && audioFocusListener != null)
			audiomanager.abandonAudioFocus(audioFocusListener);
		// Only h264 playback is paused here; WebView content is left as is.
		if (videoView != null && videoView.isPlaying())
			videoView.pause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		Log log = usageLog;
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		if (mediaController != null && mediaController.isShowing()) {
			mediaController.hide();
		}
		// Total duration is the wall time since onCreate in seconds, so 90500 ms gives 90.5. The
		// event receives it together with activeTime and the source URL.
		float totalTime = (System.currentTimeMillis() - startTime) / 1000F;
		Log log = usageLog;
		(new Object[1])[0] = totalTime;
		log = usageLog;
		(new Object[1])[0] = activeTime / 1000.0;
		log = usageLog;
		(new Object[1])[0] = (System.currentTimeMillis() - resumeTime) / 1000.0;
		if (usageEvent != null) {
			if (currentUri != null)
				usageEvent.set("sourceURL", currentUri.toString());
			usageEvent.activeDuration = activeTime;
			usageEvent.set("totalDuration", Float.valueOf(totalTime));
			usageEvent.submit();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// Children report their active time through the same extra that finish writes, and
				// the values accumulate across several launches.
				childActiveTime += extras.getLong("extra_result_active_time", 0L);
			}
		}
	}
}
