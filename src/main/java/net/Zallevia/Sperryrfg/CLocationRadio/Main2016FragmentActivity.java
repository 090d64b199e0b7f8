/*
 * Runs the radio player screen: a seven-page tabbed pager of station lists, a control bar for
 * favorite, play/pause, stop, share and more, a network warning view, a banner ad and interstitial
 * ads. Player state comes in as broadcasts, which playerReceiver turns into messages for mHandler,
 * and mHandler updates the views on the main thread. Playback, the lists and the player state live
 * in RadioApplication, so they outlive this activity. Share, more and execPlay2016 go through
 * execAdsAction, which may show an interstitial first and runs the continuation held in mC_Intent
 * when the ad closes, or at once when no ad is shown. onCreate must call createAdmobInterstitialAd
 * before any execAdsAction, because adsLoadedIndex reads interstitialAd.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.astuetz.PagerSlidingTabStrip.IconTabProvider;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import java.util.Timer;
import java.util.TimerTask;

import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.Constants;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.NotificationExtend;

public class Main2016FragmentActivity extends FragmentActivity{
	RelativeLayout mTopBannerLayout;
	private AdView adView;
	/**
	 * Built in onCreate; its getW() and screenTransformH(50) give the tab strip its width and
	 * height.
	 */
	protected AdaptScreen ads;
	
	private TextView mTitlePlayingTitle;
	private Button mFavButton;
	private Button mPlayButton;
	private Button mStopButton;
	private Button mShareButton;
	private Button mMoreButton;
	private ProgressBar mLoadingProgressBar;
	private LinearLayout mTitleLayout;
	private int mSeparatorLength;
	/**
	 * Never assigned in this class, so updateValues keeps the sweep interpolator that
	 * CircularProgressDrawable.Builder uses by default.
	 */
	private Interpolator mCurrentInterpolator;
	private View mNetworkStateView;
	
	private CircularProgressBar mCircularProgressBar;
	/**
	 * Stroke width in dp, converted by dpToPx; for example, 4 dp at a density of 2.0 gives 8 px.
	 */
	private int mStrokeWidth = 4;
	private LinearLayout mControlLayout;
	private float mFactor = 1.0f;
	/**
	 * Used for both the sweep speed and the rotation speed of the circular spinner.
	 */
	private float mSpeed = 1.0f;
	
    protected MyPagerAdapter adapter;
    protected ViewPager pager;
    protected PagerSlidingTabStrip tabs;
    
    
	protected RadioApplication mRadioApplication;
	public Context mC_Context;
	public Intent mC_Intent;   // activity to start once the interstitial flow is done, or null
	protected Resources mRes;
	
	/**
	 * Sleep ticker started by startSleepTimer; cancelled by cancelSleepTimer and in onDestroy.
	 */
	private Timer mTimer;
	private int mSectionsCount;
	
	RelativeLayout mMainRelLayout;
	public static String myAdmobBannerID = "ca-app-pub-0000000000000000/BANNER_UNIT_ID";
	
    /**
     * Static, so it is shared by every instance of this activity: the time in ms when an
     * interstitial was last shown or opened, starting at 0.
     */
    public static long mShowAds = 0L;
    /**
     * Position in the five-click cycle: -1 until the first addRequestClickAds call, then 0 to 4.
     */
    public static int mClickNum = -1;
    /**
     * Offset into the five-click cycle that picks which click may still show an ad inside the 240
     * s window.
     */
    public static int mShowAdsClickNum = -1;
    
    // AdMob interstitial
    
    public static String myAdmobInterstitialid = "ca-app-pub-0000000000000000/INTERSTITIAL_UNIT_ID";
    private InterstitialAd interstitialAd;
    /**
     * Return codes of adsLoadedIndex: IS_ADMOB when an interstitial is loaded, IS_NULL when none
     * is.
     */
    static final int IS_NULL = 0;
	static final int IS_ADMOB = 1;
    
	/**
	 * The float result is truncated by the int cast; for example, 4 dp at a density of 2.625 gives
	 * 10.5, which becomes 10 px.
	 */
	public int dpToPx(int dp) {
	     Resources r = getResources();
	     int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	     return px;
	}
	
	/**
	 * Sets up the circular progress drawable and hides the progress bar.
	 */
     private void updateValues() {
		// The colors come from the gplus_colors array resource, and mSpeed drives both the sweep
		// and the rotation.
		CircularProgressDrawable.Builder b = new CircularProgressDrawable.Builder(this)
		.colors(getResources().getIntArray(R.array.gplus_colors))
			.sweepSpeed(mSpeed)
			.rotationSpeed(mSpeed)
			.strokeWidth(dpToPx(mStrokeWidth))
			.style(CircularProgressDrawable.Style.ROUNDED);

		if (mCurrentInterpolator != null) {
			b.sweepInterpolator(mCurrentInterpolator);
		}

		CircularProgressDrawable mSmoothDrawable= b.build();
		mCircularProgressBar.setIndeterminateDrawable(mSmoothDrawable);
		mSmoothDrawable.setBounds(0,0 , mCircularProgressBar.getWidth(), mCircularProgressBar.getHeight());
		// Stays hidden until setGetDataViewCircularProDisplay makes it visible.
		mCircularProgressBar.setVisibility(View.INVISIBLE);
	}
			
   public void setGetDataViewCircularProDisplay(){
	   mCircularProgressBar.setVisibility(View.VISIBLE);
   }
   
   public void setGetDataViewCircularProUnDisplay(){
		mCircularProgressBar.setVisibility(View.INVISIBLE);
   }
   
   
	/**
	 * Plays the zoom-in animation on the main layout.
	 **/
    private void execMainRelLayoutAni(){
    	// Runs as the continuation of the ad flow when no intent is pending, as after
    	// execPlay2016.
    	YoYo.with(Techniques.ZoomInDown)
    						.duration(900)
    						.playOn(mMainRelLayout);
    }
	
    /**
     * Clears mC_Intent, so the zoom animation runs after the interstitial closes, or at once when
     * no ad is shown.
     */
    public void execPlay2016() {
		execAdsAction();
	}
	
    /**
     * Sets the play button icon from the current player state.
     */
    private void initPlayButtonIcon() {
		// Buffering shows the loading spinner instead of the button, playing shows the pause icon,
		// paused and stopped both show the play icon. Any other value leaves the views as they are.
		switch (RadioApplication.playerShowState) {

		case Constants.PLAYER_STATE_BUFFERING:
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			mPlayButton.setVisibility(View.INVISIBLE);
			break;
		case Constants.PLAYER_STATE_PLAYING:
			mLoadingProgressBar.setVisibility(View.INVISIBLE);
			mPlayButton.setVisibility(View.VISIBLE);
			mPlayButton.setBackgroundResource(R.drawable.player_pause_button);
			break;
		case Constants.PLAYER_STATE_PAUSED:
			mLoadingProgressBar.setVisibility(View.INVISIBLE);
			mPlayButton.setVisibility(View.VISIBLE);
			mPlayButton.setBackgroundResource(R.drawable.player_play_button);
			break;

		case Constants.PLAYER_STATE_STOPPED:
			mLoadingProgressBar.setVisibility(View.INVISIBLE);
			mPlayButton.setVisibility(View.VISIBLE);
			mPlayButton.setBackgroundResource(R.drawable.player_play_button);
			break;
		}
	}
	
    // back Dialog
    public void showExitDialog() {
		// Shown by the back key; only the positive button leaves through exit(), and the negative
		// button just dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(mRes.getString(R.string.dialog_title))
				.setMessage(mRes.getString(R.string.dialog_message))
				.setPositiveButton(mRes.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				})
				.setNegativeButton(mRes.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show(); 	}
	
	/**
	 * Playback is stopped on a timer thread 250 ms later, while finish() runs immediately. The
	 * stop goes through the application object, which outlives this activity. A playing stream
	 * is paused before it is stopped.
	 */
	public void exit() {
	  final Timer tmpTimer = new Timer();
	  tmpTimer.schedule(new TimerTask() {
		  
        @Override
        public void run() {
			if (RadioApplication.playerShowState == Constants.PLAYER_STATE_PLAYING) {
				mRadioApplication.pause();
			}
			mRadioApplication.stop();
			// One run only: the timer's thread ends with it.
			tmpTimer.cancel();
        }
      }, 250);
      // Runs right away, before the delayed stop on the timer thread.
      Main2016FragmentActivity.this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				showExitDialog();
				// the dialog decides whether to leave
				return true;

			default:
				break;
			}
		}
		// Keys other than back go to the default handling; volume keys act on the music stream set
		// in onCreate.
		return super.onKeyDown(keyCode, event);
	}
	
	
	public void favButtonImageStatus() {
		// The icon follows whether the application's favorite list holds playingItemString.
		if (mRadioApplication.isInFavoriteList(mRadioApplication.playingItemString)) {
			mFavButton.setBackgroundResource(R.drawable.player_fav_exist_);

		} else {
			mFavButton.setBackgroundResource(R.drawable.player_fav_button_);
		}
	}
	
	// hides the controls while the network state view is shown
	private void shareAndMoreBtnDisplay() {
        // The network warning takes priority: while it shows, the title, share and more stay
        // hidden whatever the player state is.
        if (mNetworkStateView.getVisibility() == View.VISIBLE) {
        	if (mControlLayout.getVisibility() == View.VISIBLE) {
        		mControlLayout.setVisibility(View.GONE);
        	}
            mShareButton.setVisibility(View.INVISIBLE);
            mMoreButton.setVisibility(View.INVISIBLE);
            mTitleLayout.setVisibility(View.INVISIBLE);
        } else {
            // The control bar is shown again only when something is playing; otherwise it keeps
            // the visibility displayTitleAndControl gave it.
            if (mRadioApplication.playingItemString != null &&
    			!mRadioApplication.playingItemString.isEmpty()) {
                mControlLayout.setVisibility(View.VISIBLE);
            }
            mTitleLayout.setVisibility(View.VISIBLE);
        	mShareButton.setVisibility(View.VISIBLE);
        	mMoreButton.setVisibility(View.VISIBLE);
        }
    }
	
	
	/**
	 * Shows the title and the playback controls.
	 */

	public void displayTitleAndControl() {
		// shareAndMoreBtnDisplay runs last, so a visible network warning overrides the control
		// visibility set here.
		favButtonImageStatus();
		if (mRadioApplication.playingItemString != null
				&& !mRadioApplication.playingItemString.isEmpty()) {
			mControlLayout.setVisibility(View.VISIBLE);
			mTitlePlayingTitle.setText(mRadioApplication.mPlayingItemStationName);
		} else {
			mControlLayout.setVisibility(View.GONE);
			if (mRadioApplication.mBaseDisplayName != null) {
				mTitlePlayingTitle.setText(mRadioApplication.mBaseDisplayName);
			} else {
				// Fallback title when nothing is playing and there is no base display name.
				mTitlePlayingTitle.setText("No radio is playing!");
			}
		}
		shareAndMoreBtnDisplay();
	}
	
	/**
	 * Pages 0 and 6 both hold FirstFragment instances, so both are refreshed. These indices and
	 * casts must match FRAGMENT_ARRAY's order, or the casts throw ClassCastException.
	 */
	public void onRefreshListFragment(){	
		((FirstFragment) adapter.getItem(0)).onlyRefreshFirstListView();
		((FirstFragment) adapter.getItem(6)).onlyRefreshFirstListView();
	}
	
	
	/**
	 * Pages 1 and 5 hold the two FavFragment instances.
	 */
	public void onRefreshFavFragment() {
		((FavFragment) adapter.getItem(1)).onlyRefreshFavoriteListView();
		((FavFragment) adapter.getItem(5)).onlyRefreshFavoriteListView();
	}
	
	
	/**
	 * Pages 2 and 4 hold the two CurrentFragment instances.
	 */
	public void onRefreshCurrentFragment() {
		((CurrentFragment) adapter.getItem(2)).onlyRefreshRecentlyListView();
		((CurrentFragment) adapter.getItem(4)).onlyRefreshRecentlyListView();
	}
	
	
	/**
	 * SearchFragment appears only once, at page 3.
	 */
	public void onRefreshSearchFragment() {
		((SearchFragment) adapter.getItem(3)).onlyRefreshSearchListView();
	}
	
	/**
	 * Refreshes the lists of all fragments.
	 */
	
	public void onRefreshAllFragment() {
		// Refreshes every page the adapter holds, one fragment type at a time.
		onRefreshListFragment();
		onRefreshFavFragment();
		onRefreshCurrentFragment();
		onRefreshSearchFragment();
	}
	
	/**
	 * Asks whether to add the playing station to the favorites.
	 */
	private void showAddFavoriteDialog() {
		// Opened from the favorite button only when the playing station is not yet a favorite; the
		// negative button does nothing.
		new AlertDialog.Builder(Main2016FragmentActivity.this)
				.setTitle(mRes.getString(R.string.add_favorite_dialog_title))
				.setMessage(mRes.getString(R.string.add_favorite_dialog_message))
				.setPositiveButton(mRes.getString(R.string.add_favorite_dialog_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addToFavorite();
						}
					})

				.setNegativeButton(mRes.getString(R.string.add_favorite_dialog_no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	

	/**
	 * Adds the playing station to the favorites.
	 */

	private void addToFavorite() {
		// Does nothing when no station is playing. The icon and the lists are updated only when
		// addToFavoriteWithString reports success.
		if (mRadioApplication.playingItemString != null
				&& !mRadioApplication.playingItemString.isEmpty()) {
			if (mRadioApplication.addToFavoriteWithString(
					mRadioApplication.playingItemString)) {
				mFavButton.setBackgroundResource(R.drawable.player_fav_exist_);
				onRefreshAllFragment();
			}
		}
	}
	
	private void initMainPlayStopFavAndOtherBtnsClicks() {
		// Favorite Button Click
		mFavButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A station that is already a favorite gets a toast instead of the dialog, so it
				// is never added twice from here.
				if (!mRadioApplication.isInFavoriteList(
						mRadioApplication.playingItemString)) {
					showAddFavoriteDialog();
				} else {
					Toast.makeText(mC_Context,
							"The radio station has been added to the favorites!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Stop Button Click
		mStopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stops in any state; the new state shows up through the broadcast path, not here.
				mRadioApplication.stop();
			}
		});
		// Play/Pause Button Click
		mPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors initPlayButtonIcon: playing pauses, paused and stopped play, and clicks in
				// any other state, such as loading, are ignored.
				switch (RadioApplication.playerShowState) {
				case Constants.PLAYER_STATE_PLAYING:
					mRadioApplication.pause();
					break;
				case Constants.PLAYER_STATE_PAUSED:
					mRadioApplication.play();
					break;
				case Constants.PLAYER_STATE_STOPPED:
					mRadioApplication.play();
					break;
				default:
					break;
				}
			}
		});

		// share Button Click
		mShareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});

		// More Button Click
		mMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moreSetting();
			}
		});
	}
	
	/**
	 * Builds a plain-text send intent whose text ends in a store link made from the package name.
	 * The chooser goes through the ad flow, so it opens once the interstitial closes, or at once
	 * when no ad is shown.
	 */
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "share");
		String text = "I would like to share this with you..."
				+ "https://play.google.com/store/apps/details?id="
				+ this.getPackageName();
		intent.putExtra(Intent.EXTRA_TEXT, text);
		execAdsAction(Intent.createChooser(intent, getTitle()));
	}

	private void moreSetting() {
		// Opens MoreActivity through the same ad flow as share.
		Intent intent = new Intent(this, MoreActivity.class);
		execAdsAction(intent);
	}
	
//  ==============================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: mC_Context is set before the interstitial uses it, mRes before any
		// dialog, and each view is found before the code that uses it, such as updateValues and
		// the click setup.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainf);
		mC_Context = this;
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mRes = getResources();
		// The cast assumes the manifest declares RadioApplication as the application class.
		mRadioApplication = (RadioApplication) getApplicationContext();
        /* Main Wide layout */        
		mMainRelLayout = (RelativeLayout) findViewById(R.id.mainlayoutfull);
		mTopBannerLayout = (RelativeLayout) findViewById(R.id.topBannerLayoutId);
		
        /* set notification for reopen the app */
		RadioApplication.notification = new NotificationExtend(this);  
        
		/* Load the lists from the preferences if they are not loaded yet */
		if (mRadioApplication.mFavList == null || mRadioApplication.mFavList.isEmpty()) {
			mRadioApplication.getFavoriteListFromPreferences();
		}
		if (mRadioApplication.mRecentlyList == null || mRadioApplication.mRecentlyList.isEmpty()) {
			mRadioApplication.getRecentlyListFromPreferences();
		}
		if (mRadioApplication.mFirstList == null || mRadioApplication.mFirstList.isEmpty()) {
			mRadioApplication.getFirstListFromPreferences();
		}
		// Must exist before the tab strip is sized below.
		ads = new AdaptScreen(this);
		
		mTitleLayout = (LinearLayout) findViewById(R.id.favlayout);
		mControlLayout = (LinearLayout) findViewById(R.id.contorllayout);
		mTitlePlayingTitle = (TextView) findViewById(R.id.player_title);
		mCircularProgressBar = (CircularProgressBar)findViewById(R.id.progressbar_circular);
		
		updateValues();
		
		mFavButton = (Button) findViewById(R.id.favbutton);
		mPlayButton = (Button) findViewById(R.id.playbutton);
		mStopButton = (Button) findViewById(R.id.stopbutton);
		mShareButton = (Button) findViewById(R.id.sharebutton);
		mMoreButton = (Button) findViewById(R.id.morebutton);
		
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.player_loading_progressbar);
		initMainPlayStopFavAndOtherBtnsClicks();
		
		// tapping the network state view opens the Wi-Fi settings
		mNetworkStateView = findViewById(R.id.network_state_view);
		// Starts hidden; playerReceiver shows it when a connectivity broadcast reports no usable
		// network.
		mNetworkStateView.setVisibility(View.INVISIBLE);
		mNetworkStateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main2016FragmentActivity.this.startActivity(
						new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
        
		// add ad_banner for admob
        initAd_Banner();
        
        // add ad_interstitial for admob
        createAdmobInterstitialAd();
        showAd_Banner();  

        
        // Initialize the PagerSlidingTabStrip
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The tab strip sits below R.id.image, with a width of ads.getW() and a height of
        // screenTransformH(50).
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ads
				.getW(), ads.screenTransformH(50));
        layoutParams1.addRule(RelativeLayout.BELOW, R.id.image);
		tabs.setLayoutParams(layoutParams1);
		
       pager = (ViewPager) findViewById(R.id.pager);
	   adapter = new MyPagerAdapter(getSupportFragmentManager());
	   pager.setAdapter(adapter);
	   // A 1 dp gap between pages, converted to pixels for the current density.
	   final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
	   pager.setPageMargin(pageMargin);
	   tabs.setViewPager(pager);
        
        // Every callback is empty, so page changes have no extra effect.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});
        
        
        /* Register All receivers */
        registerPlayerReceiver();

        /* is the sleep timer on */
        if (RadioApplication.isSleepOn) {
			startSleepTimer();
		}
        
		/* update all favorite state */  
		displayTitleAndControl();

		/* set playing station name */
		/* if there is no playing item, hide bar is ok. */
		/* if there is one playing, show playing station display name */
		if (mRadioApplication.playingItemString == null
				|| mRadioApplication.playingItemString.isEmpty()) {

			if (mRadioApplication.mBaseDisplayName != null) {
				mTitlePlayingTitle.setText(mRadioApplication.mBaseDisplayName);
			} else {
				mTitlePlayingTitle.setText("No radio is playing!");
			}

			mLoadingProgressBar.setVisibility(View.INVISIBLE);
			mPlayButton.setVisibility(View.VISIBLE);
		} else { 
			initPlayButtonIcon();
			mTitlePlayingTitle.setText(mRadioApplication.mPlayingItemStationName);
			}
		}

    /**
     * Sleep timer counter
     */
    public void startSleepTimer() {
		// Each call makes a new timer thread named "NowTime" and stores it in mTimer.
		mTimer = new Timer("NowTime");
		TimerTask mTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = Constants.MESSAGE_UPDATE_TIME;
				mHandler.sendMessage(message);
			}
		};
		// Ticks every second after a one-second delay. The TimerTask runs on the timer's own
		// thread, so it only posts MESSAGE_UPDATE_TIME and leaves view work to mHandler.
		mTimer.schedule(mTask, 1000, 1000);
	}
	
	/**
	 * Does nothing when the timer was never started.
	 */
	public void cancelSleepTimer() {
		if(mTimer != null) {
			mTimer.cancel();
		}
	}
	
	private void updateSleepTime() {
		if(RadioApplication.isSleepOn) {
		}
	}
	
	/**
	 * Turns seconds into m'ss, padding each part below 10 with a leading zero; for example, 125
	 * gives m 2 and s 5, so "02'05", and 754 gives "12'34".
	 */
	private String toTimeString(int time) {
		String timeStr = "";
		int m = time / 60;
		int s = time % 60;
		if (m / 10 == 0)
			timeStr = "0" + m + "'";
		else
			timeStr = m + "'";
		if (s / 10 == 0)
			timeStr = timeStr + "0" + s;
		else
			timeStr = timeStr + s;
		return timeStr;
	}
	
	/* Updates the player controls from the player state messages */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The sleep tick comes from the timer and the player states from playerReceiver. All
            // view changes run here, on the main thread.
            if (msg.what == Constants.MESSAGE_UPDATE_TIME) {
                updateSleepTime();
            } else if (msg.what == Constants.MESSAGE_PLAYER_BUFFERING) {
                // Buffering calls displayTitleAndControl and swaps the button for the spinner but
                // leaves the button's background as it was.
                displayTitleAndControl();
                mLoadingProgressBar.setVisibility(View.VISIBLE);
                mPlayButton.setVisibility(View.INVISIBLE);    
            } else if (msg.what == Constants.MESSAGE_PLAYER_PLAYING) {
                displayTitleAndControl();
                mPlayButton.setBackgroundResource(R.drawable.player_pause_button);
                mLoadingProgressBar.setVisibility(View.INVISIBLE);
                mPlayButton.setVisibility(View.VISIBLE);
            } else if (msg.what == Constants.MESSAGE_PLAYER_PAUSED) {
                displayTitleAndControl();
                mPlayButton.setBackgroundResource(R.drawable.player_play_button);
                mLoadingProgressBar.setVisibility(View.INVISIBLE);
                mPlayButton.setVisibility(View.VISIBLE);
            } else if (msg.what == Constants.MESSAGE_PLAYER_STOPPED) {
                displayTitleAndControl();
                mPlayButton.setBackgroundResource(R.drawable.player_play_button);
                mLoadingProgressBar.setVisibility(View.INVISIBLE);
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }
    };
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the banner and the receiver registered in onCreate; the timer cancel stops the
		// sleep ticks from reaching mHandler.
		destoryAd_am();
		unregisterReceiver(playerReceiver);
		
		/* cancel the timer task */
		if(mTimer != null) {
			mTimer.cancel();
		}
	}
	
	/**
	 * One receiver listens for the player's custom action and for the system connectivity change.
	 */
	public void registerPlayerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("player_control_action");
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		this.registerReceiver(playerReceiver, myIntentFilter);
	}
	
    /**
     * Forwards player states to mHandler as the MESSAGE_PLAYER_* codes. The sleep_on and sleep_off
     * extras are accepted but change nothing.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("player_control_action")) {
			    // The player_extra_name extra names the state; each known state becomes one
			    // MESSAGE_PLAYER_* code for mHandler.
			    String str = intent.getStringExtra("player_extra_name");
			    if (str.equals("buffering")) {
			    	Message message = mHandler.obtainMessage();
			    	message.what = Constants.MESSAGE_PLAYER_BUFFERING;
			    	mHandler.sendMessage(message);
			    } else if (str.equals("playing")) {
                    Message message = mHandler.obtainMessage();
                    message.what = Constants.MESSAGE_PLAYER_PLAYING;
                    mHandler.sendMessage(message);
                } else if (str.equals("paused")) {
                    Message message = mHandler.obtainMessage();
                    message.what = Constants.MESSAGE_PLAYER_PAUSED;
                    mHandler.sendMessage(message);
                } else if (str.equals("stopped")) {
                    Message message = mHandler.obtainMessage();
                    message.what = Constants.MESSAGE_PLAYER_STOPPED;
                    mHandler.sendMessage(message);
                } else if (str.equals("sleep_on")) {
				}
			    else if (str.equals("sleep_off")) {
				}
		    } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {			
				// With no active network, or one that is not available, the warning shows,
				// playback stops and the shared flag is cleared; otherwise the warning hides and
				// the flag is set.
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        	NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
	        	if (activeNetwork != null && activeNetwork.isAvailable()) {
	        		mNetworkStateView.setVisibility(View.INVISIBLE);
	        		RadioApplication.networkIsAvailable = true;
	       		} else {
	       			mNetworkStateView.setVisibility(View.VISIBLE);
	       			mRadioApplication.stop();
	       			RadioApplication.networkIsAvailable = false;
	       		}
           // Runs for every connectivity change, so the controls follow the warning view.
           shareAndMoreBtnDisplay();
        }
	  }	
	};
	
    // admob
    
    public void initAd_Banner() {
		// Created here but only placed in the layout and loaded by showAd_Banner.
		adView = new AdView(this);
		adView.setAdUnitId(myAdmobBannerID);
		adView.setAdSize(AdSize.BANNER);
	}
	
	public void showAd_Banner() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The banner is centered in the top banner layout before its request is sent.
		mTopBannerLayout.addView(adView, lp);
		adView.loadAd(new AdRequest.Builder().build());
	}
	
	public void destoryAd_am() {
		adView.destroy();
	}
	
	/*
	 * Add Admob Interstitial
	 */
	
	protected void addAdmobInterstitialAd() {
		// Needs mC_Context, which onCreate sets before createAdmobInterstitialAd runs.
		interstitialAd = new InterstitialAd(mC_Context);
		interstitialAd.setAdUnitId(myAdmobInterstitialid);
	}

	public void createAdmobInterstitialAd() {
		// The listener is attached only when the ad object is first made; loadAd runs on every
		// call to request a new ad.
		if (interstitialAd == null) {
			addAdmobInterstitialAd();
			interstitialAd.setAdListener(new NewRadioAdmobAdLister(mC_Context));		
		}
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	int adsLoadedIndex() {
		// Only reports whether an ad is loaded right now.
		int isAdmobInterstitial = interstitialAd.isLoaded() ? IS_ADMOB
					: IS_NULL;
		return isAdmobInterstitial;
	}

	// return = true need to wait
	boolean showInterstitialAds() {
		// Decides whether an interstitial is shown now. When it returns true, the pending
		// continuation (mC_Intent or the layout animation) waits for onAdClosed; when it returns
		// false, the caller continues at once. adRoll stays 0 (show) unless the last ad opened less
		// than 240 s ago, and an ad is only shown when one is loaded.
		boolean retStatus = false;
		// For example, on the first action after launch mClickNum is 0 and mShowAds is 0, so the
		// elapsed time is far above 240 s, adRoll stays 0 and a loaded ad is shown.
		int adRoll = 0;
		int tmpIndex = adsLoadedIndex();
		// within 240 s of the last ad, show again only sometimes
		if (mClickNum != -1 && (System.currentTimeMillis() - mShowAds) <= 240000) {
		
			// Within the 240 s window, a navigation intent shows an ad about half the time: adRoll
			// is 0..9 and only 0..4 pass. With no intent, adRoll = 10 blocks the ad except on one
			// click of each five. For example, with mShowAdsClickNum = -1, (−1 + 4) % 5 = 3, so
			// only mClickNum 3 can show.
			if (mC_Intent != null) {
				adRoll = (int) (Math.random() * 10);
			} else if (mClickNum != (mShowAdsClickNum + 4) % 5) {
				adRoll = 10;
			}
		}
		// mShowAds is stamped here and again in onAdOpened, and both restart the 240 s window.
		if (adRoll < 5 && tmpIndex == IS_ADMOB) {
			// The ad is consumed here; a new one is loaded from adsComAndContinueAction after it
			// closes.
			interstitialAd.show();
			mShowAds = System.currentTimeMillis();
			retStatus = true;
		}
		return retStatus;
	}
	
	 /**
	  * Runs the deferred step: it opens the pending intent, or plays the layout animation when
	  * there is none. It then loads a new interstitial only if none is loaded, so an ad that was
	  * loaded but not shown is kept.
	  */
	 private void adsComAndContinueAction() {
			if (mC_Intent != null) {
				mC_Context.startActivity(mC_Intent);
			} else {
				execMainRelLayoutAni();
			}
			int tmpIndex = adsLoadedIndex();
			if (tmpIndex == IS_NULL) {
				createAdmobInterstitialAd();
			}
		}
	 
	 /**
	  * Only onAdOpened and onAdClosed act. onAdClosed reads mC_Intent when the ad closes, not when
	  * it was shown.
	  */
	 protected class NewRadioAdmobAdLister extends AdListener {
         private Context mContext;
         public NewRadioAdmobAdLister(Context context) {
			mContext = context;
	     }
         @Override
         public void onAdLoaded() {
         
         }

         @Override
         public void onAdFailedToLoad(int errorCode) {
         }

         @Override
         public void onAdOpened() {
         	mShowAds = System.currentTimeMillis();
         }

         @Override
         public void onAdClosed() {
         	adsComAndContinueAction();
         }

         @Override
         public void onAdLeftApplication() {
         
         }
     }
	 
		/**
		 * Cycles through 0 to 4; for example, -1 becomes 0 and 4 wraps back to 0.
		 */
		public void addRequestClickAds() {
			mClickNum++;
			mClickNum %= 5;
		}
		
		/**
		 * mC_Intent must be set before showInterstitialAds, which reads it to pick the ad odds and
		 * to hold the continuation.
		 */
		public void execAdsAction(Intent intent) {
			addRequestClickAds();
			mC_Intent = intent;
			if (!showInterstitialAds()) {
				adsComAndContinueAction();
			}
		}

		/**
		 * Same flow as execAdsAction(Intent) but with no intent, so the continuation is the layout
		 * animation.
		 */
		public void execAdsAction() {
			mC_Intent = null;
			addRequestClickAds();
			if (!showInterstitialAds()) {
				adsComAndContinueAction();
			}
		}

        public int mShowInterstitialAd = 1;
	 
	 
	// =======================================
    public class MyPagerAdapter extends FragmentPagerAdapter implements
	IconTabProvider {
	/**
	 * getCount returns this length, so the other three arrays must have seven entries too.
	 */
	private final String[] TITLES = { "1", "2", "3", "4", "3", "2", "1"};
	private final int[] ICONS = { R.drawable.t_1, R.drawable.t_2,
			R.drawable.t_3, R.drawable.t_4, R.drawable.t_3, R.drawable.t_2,
			R.drawable.t_1 };
	
	private final int[] ICONS_DOWN = { R.drawable.t_1_down, R.drawable.t_2_down,
			R.drawable.t_3_down, R.drawable.t_4_down, R.drawable.t_3_down, R.drawable.t_2_down,
			R.drawable.t_1_down };
	/**
	 * The fragments are created once with the adapter, and getItem returns the same instances,
	 * which is what the onRefresh methods rely on when they cast by index.
	 */
	private final Fragment[] FRAGMENT_ARRAY = { FirstFragment.newInstance(),
			FavFragment.newInstance(), CurrentFragment.newInstance(),
			SearchFragment.newInstance(), CurrentFragment.newInstance(),
			FavFragment.newInstance(), FirstFragment.newInstance() };

	public MyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The pager passes positions 0 to getCount() - 1, so there is no range check.
		return TITLES[position ];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Fragment getItem(int position) {
		return FRAGMENT_ARRAY[position ];
	}
	
	@Override
	public int getPageIconResId(int index) {
		return ICONS[index];
	}
	
	@Override
	public int getPageIconDOWNResId(int index) {
		// Gives the icon from ICONS_DOWN at the same index as ICONS.
		return ICONS_DOWN[index];
	}

}
	
}
