/*
 * Shows a YouTube video inside the app through a player fragment, either for the current feed item
 * or for a video id passed as the "youtube_video_id" extra. onCreate builds an inverted detail
 * action bar with share, social and menu items, then attaches the fragment. a(f, boolean) later
 * stores the object it gets as player and, unless restored, hands it videoId. Fullscreen changes
 * hide or show the action bar, and the background color follows orientation. On tablets a
 * two-finger pinch that barely spreads closes the screen. finish returns result code 3 with the
 * active time, and onDestroy submits a "viewed" usage event.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import flipboard.app.AnimRes;
import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.DrawableRes;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.gui.actionbar.DisplayMode;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.ActionMenuItem;
import flipboard.gui.item.InflateableDetailView;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.TextUtil;
import flipboard.util.VideoType;
import flipboard.util.ItemUtil;
import flipboard.util.YouTubeHelper;

public class YouTubePlayerActivity extends FeedActivity implements com.google.android.youtube.player.g,
		com.google.android.youtube.player.h {
	private static Log youtubeLog;
	private View background;
	private com.google.android.youtube.player.f player;
	private com.google.android.youtube.player.j playerFragment;
	private String videoId;
	private UsageEvent usageEvent;
	private FLActionBar actionBar;
	/**
	 * Distance between the first two pointers at the pinch start and at the latest multi-pointer
	 * event. A start of 0 means no pinch is being tracked.
	 */
	private double pinchStartDistance;
	private double pinchDistance;
	private ConfigService itemSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log log = youtubeLog;
        // The item's config service is looked up only when both section and currentItem2 are set.
        // It feeds the share label, the icon and the social checks below.
        if (section != null && currentItem2 != null) {
            itemSection = FlipboardManager.instance.getConfigService(currentItem2.service);
        }

        // With neither an item nor any extras there is nothing to play, so the activity closes
        // before inflating its layout.
        if (currentItem2 == null && getIntent().getExtras() == null) {
            finish();
            return;
        }

        usageEvent = new UsageEvent("viewed");
        usageEvent.set("itemType", "video");
        usageEvent.set("videoType", ItemUtil.getVideoTypeName(VideoType.YOUTUBE_API));
        usageEvent.set("itemFlipCount", 1);
        if (currentItem2 != null) {
            usageEvent.set("partnerID", currentItem2.getPartnerId());
        }
        setContentView(LayoutRes.youtube_player);
        background = findViewById(AppIds.player_background);
        actionBar = (InflateableDetailView.DetailActionBar) findViewById(AppIds.action_bar);
        actionBar.setInverted(true, true);
        actionBar.setShowShadow(false, true);
        ((InflateableDetailView.DetailActionBar) actionBar).setDetailMode(true);
        actionBar = (InflateableDetailView.DetailActionBar) findViewById(AppIds.action_bar);
        if (actionBar != null) {
            ActionMenu menu = actionBar.getMenu();
            if (currentItem2 != null) {
            	// Tablets get the display-mode, article and overflow items. Phones get a share
            	// item, a social item for status items, and the standard item menu.
            	if(FlipboardApplication.instance.isTablet()){
                    menu.addDisplayModeItems(this, section, currentItem2, DisplayMode.INVERTED);
                    menu.addArticleItems(this, section, currentItem2, DisplayMode.INVERTED);
                    addOverflowMenuItems(menu, currentItem2, section, this);
            	} else {
            		if(currentItem2 != null) {
            			FeedItem item2 = currentItem2.getPrimaryItem();
            			((InflateableDetailView.DetailActionBar) actionBar).setDetailMode(true);
            			// The share item appears only when the primary item supports a social
            			// action for this service, and its checked state mirrors whether that
            			// action was already done.
            			if(item2.supportsSocialAction(itemSection)) {
            				ActionMenuItem l2 = menu.addItem(0, 1, 0, TextUtil.formatTitle(ActivitySummaryFormatter.getShareLabel(this, itemSection)), 0);
            					l2.setIconResource(AndroidUtil.getServiceIcon(itemSection, true)).markCheckable().setChecked(item2.isSocialActionDone())
                                .setVisible(true);
            					l2.setShowAsAction(1);
            					l2.setClickListener(new YouTubeMenuItemListener(this, item2, menu));
            			}
            			if (SocialHelper.isStatus(currentItem2)) {
                            FeedItem item = currentItem2;
                            menu.addItemFromTitleRes(3, StringIds.social_action).setIconResource(DrawableRes.social_action_icon)
                                    .setClickListener(new YouTubeShareMenuListener(this, item)).setVisible(true)
                                    .setShowAsAction(1);
                        }
            			setupItemMenu(menu, currentItem2, itemSection, true);
            		}
            		super.onCreateOptionsMenu(menu);
            	}
            }
            actionBar.setMenu(menu);
        }
        updateBackground();
        Bundle extras = getIntent().getExtras();
        // videoId is set only by an explicit youtube_video_id extra; otherwise it stays null.
        if (extras != null && extras.containsKey("youtube_video_id")) {
            videoId = extras.getString("youtube_video_id");
        }
        if (videoId == null && currentItem2 == null) {
            finish();
        }
        // The fragment is created only if absent, then committed into youtube_fragment_container.
        if (playerFragment == null) {
            playerFragment = YouTubeHelper.createFragment(this);
        }
        // Attach the player fragment
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(AppIds.youtube_fragment_container, playerFragment);
        fragmentTransaction.commit();
    }

	@Override
	public final void a(com.google.android.youtube.player.c result) {
		// When result.a() is true, the dialog from result.a(this) is shown. Otherwise a long toast
		// formats youtube_init_error with the result's text.
		if (result.a()) {
			result.a(this).show();
			return;
		} else {
			Toast.makeText(this, String.format(getString(StringIds.youtube_init_error), result.toString()), Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			Log log = Log.main;
		}
	}
	
	@Override
	public final void a(com.google.android.youtube.player.f player, boolean wasRestored) {
		// The player is kept for onPause and onDestroy. videoId is passed to it only when
		// wasRestored is false, so a restored player keeps its own state.
		this.player = player;
		player.a(8);
		player.a(4);
		player.a(this);
		if(!wasRestored) {
			player.a(videoId);
		}
	}

	@Override
	public final void a_(boolean isInFullscreen) {
		 // The action bar is hidden when isInFullscreen is true and shown otherwise; the
		 // background is refreshed in both cases.
		 if (isInFullscreen) {
			 if (actionBar != null) {
				 AndroidUtil.setVisibility(actionBar, View.GONE);
			 }
			 updateBackground();
		 } else {
			 if (actionBar != null) {
				 AndroidUtil.setVisibility(actionBar, View.VISIBLE);
			 }

			 updateBackground();
		 }
	}

	@Override
	protected void onPause() {
        // player.b() runs on pause only when player.c() returns false.
        if (player != null && !player.c()) {
            player.b();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // player.a() is called and the reference dropped before the usage event is submitted with
        // the video id and the active time.
        if (player != null) {
            player.a();
            player = null;
        }
        if (usageEvent != null) {
        	if (videoId != null) {
        		usageEvent.set("youtubeId", videoId);
        	}
        	usageEvent.activeDuration = activeTime;
            usageEvent.submit();
        }
        super.onDestroy();
    }

    /**
     * The View parameter matches the signature Android requires for a layout's onClick attribute.
     */
    public void closePlayer(View unused) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateBackground();
    }

    /**
     * Leaving after a back press uses no enter animation and exit_animation for the outgoing
     * screen.
     */
    @Override protected final void afterBackPressed() {
        overridePendingTransition(0, AnimRes.exit_animation);
    }

    private void updateBackground() {
        Configuration config = getResources().getConfiguration();
        // Landscape uses the video background color; any other orientation uses the portrait
        // player color.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            background.setBackgroundColor(getResources().getColor(ColorRes.video_background));
        }
        else {
            background.setBackgroundColor(getResources().getColor(ColorRes.player_background_portrait));
        }
    }

    // On tablets, lifting a two-finger touch that was not spread apart closes the player
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(FlipboardApplication.instance.isTablet()){
			int action = ev.getAction();
			if(ev.getPointerCount() >= 2) {
				float xDistance = Math.abs(ev.getX(0) - ev.getX(1));
				float yDistance = Math.abs(ev.getY(0) - ev.getY(1));
				// Straight-line distance between the first two pointers; points 300 px apart in x
				// and 400 px in y give 500.
				double distance = Math.sqrt(Math.pow(xDistance, 2) + Math.pow(yDistance, 2));
				pinchDistance = distance;
			}
			if(ev.getPointerCount() == 2 && action == 0 || action == 261) {
				pinchStartDistance = pinchDistance;
			}
			if(action == 1 || (action & 6) == 6) {
				// When the action matches the codes tested, the screen finishes if a start
				// distance was recorded and the current distance is at most 1.1 times it. A start
				// of 500 allows up to 550. A wider spread resets the start to 0.
				if(pinchStartDistance > 0 && pinchDistance <= 1.1 * pinchStartDistance) {
					finish();
					return true;
				}
				pinchStartDistance = 0;
			}
			// On tablets, events with more than one pointer are not passed on, so the views see
			// only single touches.
			if(ev.getPointerCount() > 1) return false;
			// An IllegalArgumentException from normal dispatch is logged, and the event is
			// reported as unhandled instead of propagating.
			try{
				return super.dispatchTouchEvent(ev);
			} catch(IllegalArgumentException exception) {
				Log.main.error(exception);
				return false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		Intent resultIntent = new Intent();
		// Same result contract as VideoActivity.finish: code 3 with extra_result_active_time set
		// to the active time plus the current resumed stretch. VideoActivity adds this value to
		// its childActiveTime when it launched this screen with request code 101.
		long activeTime1 = activeTime;
		if (resumeTime > 0)
			activeTime1 += System.currentTimeMillis() - resumeTime;
		resultIntent.putExtra("extra_result_active_time", activeTime1);
		setResult(3, resultIntent);
		super.finish();
	}

    static {
        // This class logs through YouTubeHelper's shared log.
        youtubeLog = YouTubeHelper.log;
    }
}
