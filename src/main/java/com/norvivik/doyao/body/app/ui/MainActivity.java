/*
 * Runs the app's main screen, where holding the start area begins an alarm countdown that ends by
 * opening PProtectActivity. When the CircleProgress countdown finishes, MyHandler receives
 * GET_SURPLUS_TIME and fetches the remaining service time. The CALL_START reply then passes
 * through checks on membership, camera, recording permission, remaining time, media parameters and
 * storage before the protect screen is launched. Any abort along the way calls recoverMainView,
 * which restores the idle layout and clears the started flag. onCreate loads an ad and logs in
 * from stored credentials. onResume refreshes account data, which drives one-time reminder dialogs
 * and a three-step guide mask, while the torch and preview sounds are released in onPause.
 */
package com.norvivik.doyao.body.app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvivik.doyao.body.app.R;
import com.norvivik.doyao.body.app.data.prefs.AppPrefs;
import com.norvivik.doyao.body.app.model.AdInfo;
import com.norvivik.doyao.body.app.ui.customview.CircleProgress;
import com.norvivik.doyao.body.app.ui.customview.CircleProgress.ResultCallback;
import com.norvivik.doyao.body.app.ui.customview.CustomDialog;
import com.norvivik.doyao.body.app.ui.customview.CustomToast;
import com.norvivik.doyao.body.i.activities.MySecurityInfoActivity;
import com.norvivik.doyao.body.i.activities.MyselfActivity;
import com.norvivik.doyao.body.i.activities.PersonalInfoActivity;
import com.norvivik.doyao.body.i.activities.RechargeActivity;
import com.norvivik.doyao.body.i.activities.VerificaPhoneActivity;
import com.norvivik.doyao.body.i.data.prefs.AlarmSettingPrefs;
import com.norvivik.doyao.body.i.data.prefs.LoginPrefs;
import com.norvivik.doyao.body.i.model.Account;
import com.norvivik.doyao.body.i.model.MyCostFee;
import com.norvivik.doyao.body.i.util.AccountCache;
import com.norvivik.doyao.body.i.util.ItemClickUtils;
import com.norvivik.doyao.body.i.util.LoadImageUtil;
import com.norvivik.doyao.body.i.util.MD5Util;
import com.norvivik.doyao.body.i.util.UrlCommand;
import com.norvivik.doyao.call.activity.GetMediaParamActivity;
import com.norvivik.doyao.call.activity.PProtectActivity;
import com.norvivik.doyao.call.data.prefs.MediaPrefs;
import com.norvivik.doyao.call.flashlight.FlashLightService;
import com.norvivik.doyao.call.uploadvideo.UploadDBHelper;
import com.norvivik.doyao.call.utils.CheckSDcard;
import com.norvivik.doyao.call.utils.PermissionsManager;
import com.norvivik.doyao.common.highlight.HighLight;
import com.norvivik.doyao.skeleton.Skeleton;
import com.asyn.android.http.AsyncHttpClient;
import com.asyn.android.http.AsyncHttpResponseHandler;
import com.asyn.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.majorkernelpanic.streaming.data.prefs.StreamPrefs;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Most UI state lives in fields shared between the touch listener, the click handlers, the HTTP
 * callbacks and MyHandler, so the order in which those callbacks run decides what the screen
 * shows.
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	/**
	 * Several helpers reassign customDialog, so each of its click handlers dismisses whatever
	 * dialog the field holds when the click happens. The other four fields let their own dialogs
	 * keep separate references.
	 */
	private CustomDialog customDialog, customDialog_SurplusTimeLeft, customDialog_noSurplusTime, customDialog_vip, customDialog_noEmergencyContact;
	Activity instance;

	private LinearLayout parentLayout;
	private LinearLayout progressLayout;
	private ScrollView scrollViewMain;
	private LinearLayout personal_center_layout, menuLayout, bottomLayout;
	private ImageView backBtnImg;
	private ImageView menuImg;
	private SeekBar seekBar;
	/**
	 * Recording length in minutes, normally 5, 10 or 20 after the seek bar snaps or a shortcut
	 * label is tapped. getAlarmSetting loads it from prefs, and goToProtectActivity passes it on
	 * as the recording_time extra.
	 */
	private int recordingTime;
	private TextView tv_5, tv_10, tv_20;
	private ToggleButton toggleButton;

	private View progressStarting;
	private CircleProgress startingProgressBar;
	private ImageView iv_progressbar, ajb_logo_view;

	/**
	 * Message codes for MyHandler. GET_SURPLUS_TIME starts the server check, and the
	 * getSurplusTime callbacks answer with CALL_START or FAIL_TO_GET_SURPLUS_TIME.
	 */
	private final int GET_SURPLUS_TIME = 1001;
	private final int CALL_START = 1002;
	private final int FAIL_TO_GET_SURPLUS_TIME = 1003;
	/**
	 * The initializer can use this because instance fields are set up after the object exists. The
	 * ad button's click handler uses the field to read a string resource.
	 */
	private Context context = this;
	/**
	 * Stops onResume from starting the guide mask again while a run is still on screen; only the
	 * final step of showTipMask3 clears it.
	 */
	private boolean isGuideShowing = false;
	private Vibrator vibrator = null;

	private ImageView iv_flashlight, iv_main_voice_one_choice, iv_main_voice_two_choice, iv_main_voice_one_state, iv_main_voice_two_state;
	private LinearLayout llyt_flashlight, llyt_voice_type_choice, llyt_voice_one_state, llyt_voice_two_state;

	/**
	 * Vibrator pattern: wait 0 ms, then vibrate 600 ms. MyHandler passes repeat index -1, so the
	 * pattern plays once.
	 */
	long[] pattern = new long[]{0, 600}; //等待时间和震动时间（毫秒）
	/**
	 * Set to true once the countdown has completed. From then on, ACTION_DOWN no longer starts a
	 * countdown and ACTION_UP no longer restores the screen, so the start flow can run on after
	 * the finger lifts. recoverMainView sets it back to false.
	 */
	private boolean started = false;
	private AnimationDrawable shinningAnim;
	private MyHandler myHandler;
	/**
	 * Remaining service time taken from the last cost-fee response; 0 until one arrives. It is
	 * checked against <= 0 in CALL_START and sent to PProtectActivity.
	 */
	private int surplusTime = 0;
	/**
	 * The latest seek bar value, stored by onProgressChanged and read when tracking stops to pick
	 * the snap position.
	 */
	private int progress = 0;

	/**
	 * Static, so it is shared by every instance in the process. actionView and actionTipGiveScore
	 * set it to true, and showDialog_bind_phoneNum clears it. While it is true, onResume may show
	 * the bind-phone dialog and the guide mask.
	 */
	public static boolean isLogin = false;
	private static String EXTRA_SCORE = "score";
	/**
	 * Object Booleans that are unboxed when stored as intent extras. isAlarmVoiceOn follows the
	 * toggle, and isFlashLightOn is reloaded from AlarmSettingPrefs on each resume.
	 */
	private Boolean isAlarmVoiceOn = false;
	private Boolean isFlashLightOn = false;
	/**
	 * VOICE_TYPE_ONE or VOICE_TYPE_TWO once prefs or a tap has chosen one; it stays 0 if the
	 * stored type matches neither.
	 */
	private int voiceType;

	private View safetyValueTip;

	/**
	 * Threshold compared with CheckSDcard.getSDFreeSize() before protection starts, in whatever
	 * unit that method returns.
	 */
	private static int SD_MIN_FREE_SIZE = 100;
	private UploadDBHelper dbhelper;
	private PopupWindow menu_pop;
	private PopupWindow ad_pop;
	private PopupWindow mask_pop;
	/**
	 * Makes sure the ad popup is shown at most once for each activity instance, even if the ad
	 * request succeeds again.
	 */
	private boolean isAdShow = false;

	/**
	 * Camera held open only while the torch is lit, between turnOnFlash and turnOff. turnOff
	 * releases it so other code can open the camera.
	 */
	private Camera mCamera;
	/**
	 * Torch state used by the flashlight button. turnOnFlash sets it and turnOff clears it.
	 */
	private boolean isLighting = false;
	private PlayingListener playingListener = new PlayingListener();
	/**
	 * Guards star_warnMedia and stop_warnMedia, so a new player is created only after the previous
	 * one has been released.
	 */
	private boolean isWarnVoicePlaying = false;
	private MediaPlayer warn_mMediaPlayer;
	private VoiceCompletionListener voiceCompletionListener = new VoiceCompletionListener();
	/**
	 * Track which preview row is playing. Starting one row clears the other's flag, so at most one
	 * is marked as playing.
	 */
	private boolean isOnePlaying = false;
	private boolean isTwoPlaying = false;

	private HighLight mHightLight;
	/**
	 * Package name of the running app. checkHasInstalled and the ad button compare it with two
	 * fixed names to choose which linked package to use.
	 */
	private String CurPackageName;
	private boolean loginFinished = false;
	private static final int VOICE_TYPE_ONE = 1;
	private static final int VOICE_TYPE_TWO = 2;
	/**
	 * Request code for the runtime-permission request made by checkHasPermissions;
	 * onRequestPermissionsResult matches on it.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	private SQLiteDatabase mdb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_main);
		instance = MainActivity.this;
		// The handler must exist before initView registers the countdown callback, because that
		// callback posts GET_SURPLUS_TIME to it.
		myHandler = new MyHandler();
		initView();
		// The ad request runs asynchronously and is not tied to login, so the popup can appear
		// while login is still in progress.
		getAdinfo();
		if (getIntent().getIntExtra(EXTRA_SCORE, 0) > 0) {

		}
		// Read before any ad button click or checkHasInstalled call, since both compare against
		// this value.
		CurPackageName = Skeleton.component().packageInfo().packageName;
		Timber.v(CurPackageName);
		// Runs last because on first run it starts the guide and finishes this activity.
		autoLogin();
	}

	/**
	 * Sets the static isLogin flag as a side effect, so the started activity's onResume runs the
	 * login-dependent prompts.
	 */
	public static Intent actionView(Context ctx) {
		isLogin = true;
		return new Intent(ctx, MainActivity.class);
	}

	/**
	 * Like actionView, but also adds the EXTRA_SCORE extra, which onCreate and onNewIntent read
	 * with a default of 0.
	 */
	public static Intent actionTipGiveScore(Context ctx, int giveScore) {
		isLogin = true;
		return new Intent(ctx, MainActivity.class).putExtra(EXTRA_SCORE, giveScore);
	}

	public void autoLogin() {

		// On first run the flag is cleared before the guide opens, so the next launch goes
		// straight to autologin. finish() keeps this screen off the back stack.
		if (AppPrefs.getInstance().isAppFirstRun()) {

			AppPrefs.getInstance().setAppFirstRun(false);     //第一次进来一定不是自动登录
			startActivity(GuideActivity.actionView(MainActivity.this, true));
			MainActivity.this.finish();
		} else {
			autologin();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the reminder checks are repeated each time. Each dialog is
		// limited by its own AppPrefs flag.
		getSafetyDegree();
		// Reloads the recording time and voice choice from AlarmSettingPrefs, so the controls show
		// the stored values on every resume.
		getAlarmSetting();
		isFlashLightOn = AlarmSettingPrefs.getInstance().getIsFlashLight();
		initUploadVideo();
		if (isLogin) {
			// Example: the guide has already been shown, an account is cached and its phone is
			// null, so the bind-phone dialog opens and isLogin becomes false.
			if (AppPrefs.getInstance().isShowMainGuide() && AccountCache.getInstance().getAccount() != null && AccountCache.getInstance().getAccount().getUser().getPhone() == null) {
				showDialog_bind_phoneNum();
			}
			// On a first visit after login, scrolls to the top so the views the mask highlights
			// are on screen, then starts the guide once.
			if (AccountCache.getInstance().getAccount() != null && !AppPrefs.getInstance().isShowMainGuide() && !isGuideShowing) {
				scrollViewMain.fullScroll(View.FOCUS_BACKWARD);
				showTipMask1();
				isGuideShowing = true;
			}
		}

		// Stops FlashLightService whenever this screen comes back to the foreground.
		Intent intent_ser = new Intent(MainActivity.this, FlashLightService.class);
		stopService(intent_ser);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent's extras.
		setIntent(intent);
		saveCooies();
		if (getIntent().getIntExtra(EXTRA_SCORE, 0) > 0) {

		}
	}

	private void initView() {
		parentLayout = (LinearLayout) findViewById(R.id.main_parent_layout);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		scrollViewMain = (ScrollView) findViewById(R.id.scrollView_main);
		personal_center_layout = (LinearLayout) findViewById(R.id.personal_center_layout);
		menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		seekBar = (SeekBar) findViewById(R.id.seekbar_recording_time);
		tv_5 = (TextView) findViewById(R.id.tv_5_min);
		tv_10 = (TextView) findViewById(R.id.tv_10_min);
		tv_20 = (TextView) findViewById(R.id.tv_20_min);

		toggleButton = (ToggleButton) findViewById(R.id.sound_switch);
		// The toggle starts checked with isAlarmVoiceOn set to match. Its listener is attached
		// only at the end of initView, so this call does not trigger it.
		toggleButton.setChecked(true);
		isAlarmVoiceOn = true;

		progressStarting = findViewById(R.id.view_main_starting);
		startingProgressBar = (CircleProgress) findViewById(R.id.starting_progressbar);
		iv_progressbar = (ImageView) findViewById(R.id.iv_progress_starting);
		ajb_logo_view = (ImageView) findViewById(R.id.ajb_logo_view);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		backBtnImg = (ImageView) findViewById(R.id.personal_center_img);
		menuImg = (ImageView) findViewById(R.id.menu_img);
		safetyValueTip = findViewById(R.id.view_top_metion);

		llyt_flashlight = (LinearLayout) findViewById(R.id.layout_flashlight);
		llyt_voice_type_choice = (LinearLayout) findViewById(R.id.layout_voice_type_choice);
		llyt_voice_type_choice.setVisibility(View.VISIBLE);

		iv_flashlight = (ImageView) findViewById(R.id.iv_flashlight);
		iv_main_voice_one_state = (ImageView) findViewById(R.id.iv_main_voice_one_state);
		iv_main_voice_one_choice = (ImageView) findViewById(R.id.iv_main_voice_one_choice);
		iv_main_voice_two_state = (ImageView) findViewById(R.id.iv_main_voice_two_state);
		iv_main_voice_two_choice = (ImageView) findViewById(R.id.iv_main_voice_two_choice);

		llyt_voice_one_state = (LinearLayout) findViewById(R.id.layout_voice_one_state);
		llyt_voice_two_state = (LinearLayout) findViewById(R.id.layout_voice_two_state);

		personal_center_layout.setOnClickListener(this);
		menuImg.setOnClickListener(this);
		tv_5.setOnClickListener(this);
		tv_10.setOnClickListener(this);
		tv_20.setOnClickListener(this);
		iv_flashlight.setOnClickListener(this);
		iv_main_voice_one_choice.setOnClickListener(this);
		iv_main_voice_two_choice.setOnClickListener(this);
		// The preview-sound rows use PlayingListener rather than onClick, so playback toggling is
		// kept separate from the choice buttons.
		llyt_voice_one_state.setOnClickListener(playingListener);
		llyt_voice_two_state.setOnClickListener(playingListener);

		// Builds the menu popup here so menu_pop is not null when onClick or onBackPressed read
		// it.
		initPopupMenu();
		// 按住启动按钮开始倒计时，松开则取消
		progressLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				// Stops the enclosing ScrollView from taking over the gesture, so the hold and the
				// release both reach this listener.
				view.getParent().requestDisallowInterceptTouchEvent(true);

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					// A second press soon after the first is consumed and ignored, so it cannot
					// start another countdown.
					if (ItemClickUtils.isFastDoubleClick())
						return true;

					// Needs a logged-in user (otherwise checkUserIsLoginShowDialog shows its
					// dialog) and no countdown already completed. The argument 1 is passed to
					// CircleProgress as is.
					if (checkUserIsLoginShowDialog() && !started) {
						startingProgressBar.startCartoom(1, new ResultCallback() {

							@Override
							public void onStart() {

							}

							@Override
							public void onFinished() {
								// The countdown ran to the end: the torch goes off and
								// GET_SURPLUS_TIME is posted to start the server check.
								turnOff();
								iv_flashlight.setImageResource(R.drawable.app__flashlight_dusky);
								Message msg = new Message();
								msg.what = GET_SURPLUS_TIME;
								myHandler.sendMessage(msg);

							}
						});
						// Switches to the alarm look: the countdown is shown, other controls are
						// hidden or made unclickable, and the background and logo change.
						progressStarting.setVisibility(View.VISIBLE);
						startingProgressBar.setVisibility(View.VISIBLE);
						personal_center_layout.setClickable(false);
						menuImg.setClickable(false);

						iv_progressbar.setVisibility(View.GONE);
						progressLayout.setVisibility(View.INVISIBLE);
						parentLayout.setBackgroundColor(Color.parseColor("#e53e52"));
						personal_center_layout.setVisibility(View.INVISIBLE);
						menuLayout.setVisibility(View.INVISIBLE);
						bottomLayout.setVisibility(View.INVISIBLE);
						ajb_logo_view.setImageResource(R.drawable.app__ajb_icon_red);
						llyt_flashlight.setVisibility(View.INVISIBLE);
					}

				}
				// Lifting the finger before the countdown completes cancels it. After started is
				// true, the release is ignored and the flow continues.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (checkUserIsLogin() && !started) {
						recoverMainView();
						startingProgressBar.stopCartoom();
					}
				}
				// Every event is consumed, so the view keeps getting the gesture and ACTION_UP is
				// delivered here.
				return true;
			}
		});
		// Called after all views are found, because it moves seekBar and sets the choice icons.
		getAlarmSetting();
		progress = 0;
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				progress = i;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snaps the released position to three stops. Example: releasing at 12 snaps to 10
				// and sets 10 minutes; 3 snaps to 0 and sets 5 minutes; 17 snaps to 20 and sets 20
				// minutes.
				if (progress <= 5) {
					//强制把进度转为5分钟的位置，并设为5分钟
					seekBar.setProgress(0);
					recordingTime = 5;
				} else if (progress > 5 && progress < 15) {
					//强制把进度转为10的进度，并设为10分钟
					seekBar.setProgress(10);
					recordingTime = 10;
				} else if (progress >= 15) {
					//强制把进度转为20的进度，并设为20分钟
					seekBar.setProgress(20);
					recordingTime = 20;
				}
			}
		});

		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// The voice-type choices are shown only while the alarm sound is on. The value is
				// sent to PProtectActivity as isAlarmVoiceOn.
				isAlarmVoiceOn = b;
				if (isAlarmVoiceOn) {
					llyt_voice_type_choice.setVisibility(View.VISIBLE);
				} else {
					llyt_voice_type_choice.setVisibility(View.GONE);
				}
			}
		});
	}

	private void checkPromptBox(int safetyDegree) {
		// Hides the box first, so a box left from an earlier call does not stay visible when the
		// conditions no longer hold.
		hidePromptBox();
		if (checkUserIsLogin()) {
			Account account = AccountCache.getInstance().getAccount();
			if (account != null) {
				// Evaluated only while the per-user flag in AppPrefs is set. The flag is cleared
				// at the end of this branch, so each setting of the flag leads to one check.
				if (AppPrefs.getInstance().isPromptedModifyUserInfo(account.getUser().getDyId())) {
					int loginCount = LoginPrefs.getInstance().getLoginCount(account.getUser().getDyId());
					// Shows the box on every fifth login when the safety degree is below 90.
					// Example: count 10 with degree 80 shows it; count 7 hides it.
					if (loginCount % 5 == 0 && safetyDegree < 90) {
						showPromptBox();
						safetyValueTip.findViewById(R.id.metion_tv_jump).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								hidePromptBox();
								Intent intent = new Intent(MainActivity.this, MySecurityInfoActivity.class);
								startActivity(intent);
							}
						});
						safetyValueTip.findViewById(R.id.metion_image_delete).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								hidePromptBox();
							}
						});
					} else {
						hidePromptBox();
					}
					AppPrefs.getInstance().setPromptedModifyUserInfo(account.getUser().getDyId(), false);
				}
			}
		} else {
			hidePromptBox();
		}

	}

	/**
	 * The prompt box takes the place of the header, so showing it hides the personal-center and
	 * menu areas, and hidePromptBox reverses this.
	 */
	private void showPromptBox() {
		safetyValueTip.setVisibility(View.VISIBLE);
		personal_center_layout.setVisibility(View.GONE);
		menuLayout.setVisibility(View.GONE);
	}

	private void hidePromptBox() {
		safetyValueTip.setVisibility(View.GONE);
		personal_center_layout.setVisibility(View.VISIBLE);
		menuLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.personal_center_layout) {
			if (ItemClickUtils.isFastDoubleClick()) {
			} else {
				Intent intent = new Intent(this, MyselfActivity.class);
				startActivity(intent);
			}
			return;
		} else if (viewId == R.id.menu_img) {
			// The menu icon toggles the popup: dismiss when it is showing, otherwise drop it down
			// below the tapped view.
			if (menu_pop.isShowing()) {
				menu_pop.dismiss();
			} else {
				menu_pop.showAsDropDown(view);
			}

		} else if (viewId == R.id.tv_5_min) {
			// The minute labels set the same positions the seek bar snaps to: 0, 10 and 20 for 5,
			// 10 and 20 minutes.
			seekBar.setProgress(0);
			recordingTime = 5;

		} else if (viewId == R.id.tv_10_min) {
			seekBar.setProgress(10);
			recordingTime = 10;

		} else if (viewId == R.id.tv_20_min) {
			seekBar.setProgress(20);
			recordingTime = 20;
		} else if (viewId == R.id.iv_flashlight) {
			// turnOn may only request permissions and leave the torch off, yet the icon switches
			// to lit here either way.
			if (!isLighting) {
				turnOn();
				iv_flashlight.setImageResource(R.drawable.app__flashlight_light);
			} else {
				turnOff();
				iv_flashlight.setImageResource(R.drawable.app__flashlight_dusky);
			}
		} else if (viewId == R.id.iv_main_voice_one_choice) {
			// A voice choice is saved to AlarmSettingPrefs right away, so getAlarmSetting restores
			// it on the next resume.
			iv_main_voice_one_choice.setImageResource(R.drawable.app__voice_choice_select);
			iv_main_voice_two_choice.setImageResource(R.drawable.app__voice_choice_normal);
			voiceType = VOICE_TYPE_ONE;
			AlarmSettingPrefs.getInstance().saveVoiceType(AlarmSettingPrefs.WARN_NOTICE_ONE);
		} else if (viewId == R.id.iv_main_voice_two_choice) {
			iv_main_voice_two_choice.setImageResource(R.drawable.app__voice_choice_select);
			iv_main_voice_one_choice.setImageResource(R.drawable.app__voice_choice_normal);
			voiceType = VOICE_TYPE_TWO;
			AlarmSettingPrefs.getInstance().saveVoiceType(AlarmSettingPrefs.WARN_NOTICE_TWO);
		}
	}

	private void goToProtectActivity() {

		// Launches protection only if every step from the cache to the user is non-null. Otherwise
		// nothing happens and the screen stays in alarm mode.
		if (AccountCache.getInstance() != null && AccountCache.getInstance().getAccount() != null
				&& AccountCache.getInstance().getAccount().getUser() != null) {
			Intent intent_guard = new Intent(this, PProtectActivity.class);
			intent_guard.putExtra("dyId", AccountCache.getInstance().getAccount().getUser().getDyId());
			intent_guard.putExtra("phone", AccountCache.getInstance().getAccount().getUser().getPhone());
			intent_guard.putExtra("name", AccountCache.getInstance().getAccount().getUser().getName());

			// Passes the recording length, the service base addresses, the alarm options and
			// surplusTime as extras.
			intent_guard.putExtra("recording_time", recordingTime);
			intent_guard.putExtra("BASE_URL", "http://guard.example:4405/guard_ws");
			intent_guard.putExtra("FILE_UPLOAD_BASE_URL", "http://guard.example:4405/guard_fs");
			intent_guard.putExtra("isAlarmVoiceOn", isAlarmVoiceOn);
			intent_guard.putExtra("alarmVoiceType", voiceType);
			intent_guard.putExtra("isFlashLightOn", isFlashLightOn);
			intent_guard.putExtra("surplusTime", surplusTime);

			// The emergency phone extra is added only when the user has one.
			if (AccountCache.getInstance().getAccount().getUser().getEmergencyPhone() != null) {
				intent_guard.putExtra("emegencyPhone", AccountCache.getInstance().getAccount().getUser().getEmergencyPhone());
			}
			// Request code 0, which is the same code used for GetMediaParamActivity;
			// onActivityResult does not tell them apart.
			startActivityForResult(intent_guard, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result from either launched screen restores the idle layout. Any other
		// result leaves the screen as it is.
		if (resultCode == RESULT_CANCELED) {
			recoverMainView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getSurplusTime() {
		// Reads the cached account without a null check. MyHandler calls this only after
		// checkUserIsLogin passes.
		String url = String.format(UrlCommand.getInstance().GET_MY_COST_FEE, AccountCache.getInstance().getAccount().getUser()
				.getDyId());
		Skeleton.component().asyncAndroidHttpClient().get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Timber.e("http content:" + content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					int result = jsonObject.getInt("result");
					// Only result 0 with a non-null parsed fee posts CALL_START. A non-zero
					// result, a null fee or a JSONException each post FAIL_TO_GET_SURPLUS_TIME so
					// the screen is restored.
					if (result == 0) {
						Gson gson = new Gson();
						MyCostFee myCostFee = gson.fromJson(jsonObject.getString("data"), new TypeToken<MyCostFee>() {
						}.getType());
						if (myCostFee != null) {
							// Stores the time before posting, so MyHandler's surplusTime check and
							// the protect intent see the new value.
							surplusTime = myCostFee.getTimeLength();
							Message msg = new Message();
							msg.what = CALL_START;
							msg.obj = myCostFee;
							myHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = FAIL_TO_GET_SURPLUS_TIME;
							myHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = FAIL_TO_GET_SURPLUS_TIME;
						myHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = FAIL_TO_GET_SURPLUS_TIME;
					myHandler.sendMessage(msg);
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Timber.e("http error:" + error.getMessage() + content);
				Message msg = new Message();
				msg.what = FAIL_TO_GET_SURPLUS_TIME;
				myHandler.sendMessage(msg);
				super.onFailure(error, content);
			}
		});
	}
	//恢复界面到开机前的状态

	private void recoverMainView() {
		// Reverses every change made on ACTION_DOWN and clears started, so a new hold can begin.
		parentLayout.setBackgroundColor(Color.parseColor("#50b1ff"));
		progressLayout.setVisibility(View.VISIBLE);
		progressStarting.setVisibility(View.GONE);
		personal_center_layout.setClickable(true);
		menuImg.setClickable(true);
		started = false;
		personal_center_layout.setVisibility(View.VISIBLE);
		menuLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		ajb_logo_view.setImageResource(R.drawable.app__ajb_icon);
		llyt_flashlight.setVisibility(View.VISIBLE);
	}

	private void initPopupMenu() {
		View menuView = getLayoutInflater().inflate(R.layout.app_main_menu_pupupwindow, null);
		menu_pop = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background drawable is dismissed by outside touches and the
		// back key.
		menu_pop.setFocusable(true);
		menu_pop.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout productLayout = (LinearLayout) menuView.findViewById(R.id.product_presentation_layout);
		LinearLayout forRecordLayout = (LinearLayout) menuView.findViewById(R.id.for_record_layout);

		productLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ItemClickUtils.isFastDoubleClick()) {
				} else {
					startActivity(GuideActivity.actionView(MainActivity.this, false));

					menu_pop.dismiss();
				}
			}
		});

		forRecordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ItemClickUtils.isFastDoubleClick()) {
				} else {
					// The record-history screen requires login. The popup is dismissed whether or
					// not it opens.
					if (checkUserIsLoginShowDialog()) {
						startActivity(new Intent(MainActivity.this, SeekHelpRecoderActivity.class));
					}

					menu_pop.dismiss();
				}
			}
		});

	}

	private void initPopupAdinfo(final AdInfo adInfo) {
		View adView = getLayoutInflater().inflate(R.layout.app_main_adview_popupwindow, null);
		// Full-screen ad popup. Each call builds a new popup and assigns it to ad_pop.
		ad_pop = new PopupWindow(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ad_pop.setFocusable(true);
		ad_pop.setBackgroundDrawable(new BitmapDrawable());
		ImageView closeIv = (ImageView) adView.findViewById(R.id.ad_close_icon);
		ImageView adIv = (ImageView) adView.findViewById(R.id.ad_image);
		Button adBtn = (Button) adView.findViewById(R.id.ad_btn);
		closeIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad_pop.dismiss();
			}
		});

		// The ad button gets a handler only when findUrl2 is non-empty; otherwise tapping it does
		// nothing.
		if (adInfo.getFindUrl2() != null && !adInfo.getFindUrl2().equals("")) {
			adBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// If the linked app is installed, its activity is opened by component name.
					// Otherwise findUrl2 is opened with ACTION_VIEW. checkHasInstalled returns
					// false when CurPackageName matches neither fixed name, so the component
					// branch always has a package.
					if (checkHasInstalled()) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						String packageName = "";
						if (CurPackageName.equals("com.doyao.bodyguard.test")) {
							packageName = getString(R.string.config_discount_interlinkage_packagename_exp);
						} else if (CurPackageName.equals("com.doyao.bodyguard")) {
							packageName = getString(R.string.config_discount_interlinkage_packagename);
						}
						ComponentName comp = new ComponentName(packageName, context.getString(R.string.config_discount_interlinkage_activity_name));
						intent.setComponent(comp);
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
						ad_pop.dismiss();
					} else {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(adInfo.getFindUrl2()));
						startActivity(intent);
						ad_pop.dismiss();
					}
				}
			});
		}

		// Loads the ad image from adInfo.getUrl(), with a default drawable as the placeholder.
		LoadImageUtil.downPicFromNetWork(this, adIv, R.drawable.app__main_default_ad, adInfo.getUrl());
	}

	private void getAdinfo() {
		Skeleton.component().asyncAndroidHttpClient().post(UrlCommand.getInstance().POST_GET_AD_INFO,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Timber.v(UrlCommand.getInstance().POST_GET_AD_INFO + "--" + statusCode + "--" + content);
						try {
							JSONObject response = new JSONObject(content);
							int result = response.getInt("result");
							if (result == 0) {
								Gson gson = new Gson();
								AdInfo adInfo = gson.fromJson(response.getString("data"), new TypeToken<AdInfo>() {
								}.getType());
								// An ad without an image URL is ignored. isAdShow limits the popup
								// to one showing.
								if (adInfo != null && adInfo.getUrl() != null && !adInfo.getUrl().equals("")) {
									initPopupAdinfo(adInfo);
									if (!isAdShow) {
										ad_pop.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
										isAdShow = true;
									}
								}
							}
						} catch (Exception e) {
							CustomToast.showToast(MainActivity.this, "获取广告信息失败!");
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Timber.v(UrlCommand.getInstance().POST_GET_AD_INFO + "--" + error.toString() + "--" + content);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu. Otherwise it asks to confirm exit, and confirming calls
		// Skeleton.shutdown.
		if (menu_pop.isShowing()) {
			menu_pop.dismiss();
		} else {
			customDialog = new CustomDialog(this);
			customDialog.setTitle("温馨提示");
			customDialog.setMessage("您确定要退出随身保镖？");
			customDialog.setPositiveButton("退出", new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					Skeleton.shutdown();
				}
			});
			customDialog.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			customDialog.show();
		}
	}

	/*
	  * 获取闹钟设置(录像时长，鸣笛声音)
	 */
	public void getAlarmSetting() {
		recordingTime = AlarmSettingPrefs.getInstance().getRecordingTime();
		// Maps the stored minutes 5, 10 and 20 to seek positions 0, 10 and 20. Any other value
		// leaves the seek bar where it is, but recordingTime still takes the stored value.
		switch (recordingTime) {
			case 5:
				seekBar.setProgress(0);
				break;
			case 10:
				seekBar.setProgress(10);
				break;
			case 20:
				seekBar.setProgress(20);
				break;
			default:
				break;
		}
		String v_type = AlarmSettingPrefs.getInstance().getVoiceType();
		// If the stored type matches neither constant, the icons and voiceType keep their earlier
		// state.
		if (v_type.equals(AlarmSettingPrefs.WARN_NOTICE_ONE)) {
			iv_main_voice_one_choice.setImageResource(R.drawable.app__voice_choice_select);
			iv_main_voice_two_choice.setImageResource(R.drawable.app__voice_choice_normal);
			voiceType = VOICE_TYPE_ONE;
		} else if (v_type.equals(AlarmSettingPrefs.WARN_NOTICE_TWO)) {
			iv_main_voice_two_choice.setImageResource(R.drawable.app__voice_choice_select);
			iv_main_voice_one_choice.setImageResource(R.drawable.app__voice_choice_normal);
			voiceType = VOICE_TYPE_TWO;
		}
	}

	//上传视频设置
	private void initUploadVideo() {
		// Runs only when video upload is enabled, and only logs when Wi-Fi is connected.
		// Exceptions are logged rather than thrown.
		if (AlarmSettingPrefs.getInstance().getIsUploadVideo()) {
			try {
				ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi.isConnected()) {
					Timber.v("开启WIFI网络");
				}

			} catch (Exception e) {
				Timber.v("在主页错误信息：" + e);
			}
		}
	}

	//未绑定手机号提示
	private void showDialog_bind_phoneNum() {
		customDialog = new CustomDialog(this);
		customDialog.setTitle("温馨提示");
		customDialog.setMessage("为了给您正常提供服务,请绑定手机号码!");
		// Not cancelable, so the user must use the button. Restoring the view matters because
		// CALL_START can open this dialog in the middle of a start.
		customDialog.setCancelable(false);
		customDialog.setPositiveButton("马上完善", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, VerificaPhoneActivity.class);
				startActivity(intent);
				customDialog.dismiss();
				recoverMainView();
			}
		});
		if (!customDialog.isShowing()) {
			customDialog.show();
		}
		// Clears the static flag so onResume does not show the prompt again.
		MainActivity.isLogin = false;
	}

	//登录
	private void autologin() {
		// Uses the stored user name and password and sends the password as its MD5 digest. The
		// wait dialog appears only if no account is logged in yet.
		String userName = LoginPrefs.getInstance().getUserName();
		String userPwd = LoginPrefs.getInstance().getUserPassword();
		if (!AccountCache.getInstance().isAccountLogin()) {
			waitDialog.show("正在初始化数据...");
		}
		AsyncHttpClient httpClient = Skeleton.component().asyncAndroidHttpClient();
		RequestParams params = new RequestParams();
		params.put("account", userName);
		params.put("password", MD5Util.string2MD5(userPwd));
		httpClient.post(UrlCommand.getInstance().POST_LOGIN, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				JSONObject response;
				try {
					response = new JSONObject(content);
					int result = response.getInt("result");
					Timber.v(MainActivity.class.getSimpleName() + "<<login<<onSuccess<<返回content：" + content);
					// On result 0 the account is cached and loginSuccess runs. The server message
					// is shown as a toast only when it differs from the fixed success text, and on
					// any non-zero result.
					if (result == 0) {
						Gson gson = new Gson();
						Account account = gson.fromJson(response.getString("data"), new TypeToken<Account>() {
						}.getType());
						AccountCache.getInstance().loginAccount(account);    //用于获取用户信息
						loginSuccess();
						if (!(response.getString("message")).equals("登录成功")) {
							CustomToast.showToastLong(MainActivity.this, response.getString("message"));
						}

					} else {
						CustomToast.showToastLong(MainActivity.this, response.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				waitDialog.dismiss();


			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				// onFinish marks login as finished and dismisses the wait dialog whatever the
				// outcome.
				loginFinished = true;
				waitDialog.dismiss();
			}

		});

	}

	//登陆成功的处理
	private void loginSuccess() {
		// Copies the session cookies to the WebView store before enabling auto-login. A positive
		// account score is passed to the user-center navigator.
		saveCooies();
		LoginPrefs.getInstance().setAutoLogin(true);
		if (AccountCache.getInstance().getAccount().getScore() > 0) {
			Skeleton.component().userCenterNavigator().addScoreForAccount(AccountCache.getInstance().getAccount().getScore());
		}
	}

	//保持cookies
	protected void saveCooies() {
		try {
			CookieSyncManager.createInstance(MainActivity.this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Copies each cookie from the shared HTTP client's store into CookieManager under
			// BASE_URL with Path=/, so pages loaded in a WebView send the same session. Any
			// exception leaves the cookies unchanged.
			List<Cookie> cookies = ((DefaultHttpClient) Skeleton.component().asyncAndroidHttpClient().getHttpClient()).getCookieStore().getCookies();
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					String cookieString = cookie.getName() + "=" + cookie.getValue() + "; Path=/; ";
					cookieManager.setCookie(UrlCommand.getInstance().BASE_URL, cookieString);
					CookieSyncManager.getInstance().sync();
				}
			}
		} catch (Exception e) {
		}
	}

	//获取用户安全度
	private void getSafetyDegree() {
		if (checkUserIsLogin()) {
			Account account = AccountCache.getInstance().getAccount();
			if (account != null) {
				String url = String.format(UrlCommand.getInstance().GET_USER_INFO, AccountCache.getInstance().getAccount().getUser().getDyId());
				// Fetches fresh user data and, on result 0, runs five checks in order: prompt box,
				// membership end date, surplus time, membership status and emergency contact. Each
				// can show its own dialog.
				Skeleton.component().asyncAndroidHttpClient().get(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Timber.v(UrlCommand.getInstance().GET_USER_INFO + " : " + content);
						try {
							JSONObject response = new JSONObject(content);
							int result = response.getInt("result");
							if (result == 0) {
								Gson gson = new Gson();
								Account account = gson.fromJson(response.getString("data"), new TypeToken<Account>() {
								}.getType());
								checkPromptBox(account.getSafetyDegree());
								checkVipEndDate(account.getVipEndDate());    //如果过期前一个月，弹出通知提醒
								checkSurplusTime(account.getSurplusTime());   //如果剩余时长等于1分钟则弹出通知提醒
								checkIsVip(account.isVip());                   //如果过期弹出通知提醒
								checkEmergencyContact(account.getUser().getEmergencyPhone());   //判断是否需要弹出要设置紧急联系人
							} else {
								CustomToast.showToastLong(MainActivity.this, "获取个人安全度失败");
							}
						} catch (JSONException e) {
							CustomToast.showToastLong(MainActivity.this, "获取个人安全度异常");
						}
					}

					@Override
					protected void sendFailureMessage(Throwable e, String responseBody) {
						super.sendFailureMessage(e, responseBody);
					}
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen turns off the torch and releases the preview player, then resets the
		// icons and play flags to match.
		turnOff();
		iv_flashlight.setImageResource(R.drawable.app__flashlight_dusky);
		stop_warnMedia();
		iv_main_voice_one_state.setImageResource(R.drawable.app__player_stopped);
		iv_main_voice_two_state.setImageResource(R.drawable.app__player_stopped);
		isOnePlaying = false;
		isTwoPlaying = false;
	}

	public boolean checkHasPermissions() {

		// Gathers location, camera and audio permissions that are not yet granted and requests
		// them in one call. It returns false when a request was made, and
		// onRequestPermissionsResult then continues.
		List<String> permissionsNeeded = new ArrayList<String>();
		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
			permissionsNeeded.add("CAMERA");
		if (!addPermission(permissionsList, android.Manifest.permission.RECORD_AUDIO))
			permissionsNeeded.add("RECORD_AUDIO");
		if (permissionsList.size() > 0) {
			ActivityCompat.requestPermissions(this,permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_PERMISSIONS);
			return false;
		}


		return true;
	}

	private boolean addPermission(List<String> permissionsList, String permission) {
		// Adds an ungranted permission to the list. It returns false only when the permission is
		// ungranted and no rationale should be shown, and that result only fills
		// permissionsNeeded.
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				return false;
		}
		return true;

	}


	public void turnOn() {

		// Lights the torch right away only when nothing needs requesting. Otherwise the permission
		// callback calls turnOnFlash.
		if (checkHasPermissions())
			turnOnFlash();
	}

	public void turnOnFlash() {

		if (!isLighting) {
			try {
				// Opens the default camera, sets torch mode and starts the preview. Errors are
				// swallowed, and isLighting becomes true either way.
				mCamera = Camera.open();
				Camera.Parameters mParameters;
				mParameters = mCamera.getParameters();
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

				mCamera.setParameters(mParameters);
				mCamera.startPreview();
			} catch (Exception ex) {
			}
			isLighting = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:

				// Camera, audio and storage start as granted and are then overwritten with the
				// real results. Example: a request for camera and audio with audio denied shows
				// the dialog. A permission left out of the request counts as granted.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initialize the map with all checked permissions
				perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
				perms.put(android.Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
				perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				// Fill with actual results from user
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);

				// The location result is stored in the map but is not part of this decision.
				if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
						&& perms.get(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
						&& perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// All Permissions Granted
					turnOnFlash();
				} else {
					// Permission Denied
					showPermissionDialog("无法使用\n请在设置-权限管理中，允许随身保镖使用所需权限，为您正常服务。");
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void turnOff() {

		// Turns the flash off, stops the preview and releases the camera so other code can open
		// it, then clears the reference.
		if (isLighting) {
			try {
				if (mCamera != null) {
					Camera.Parameters mParameters;
					mParameters = mCamera.getParameters();
					mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(mParameters);
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
			} catch (Exception ex) {
			}
			isLighting = false;
		}
	}


	private void star_warnMedia(int resid, View view) {
		// Creates a looping player for the given raw resource only when none is marked as playing.
		// Callers stop any current player first.
		if (!isWarnVoicePlaying) {
			warn_mMediaPlayer = MediaPlayer.create(this, resid);
			warn_mMediaPlayer.setLooping(true);
			warn_mMediaPlayer.start();
			isWarnVoicePlaying = true;
		}
	}

	private void stop_warnMedia() {
		// Releases the player but keeps the reference. The cleared flag is what prevents a second
		// release.
		if ((warn_mMediaPlayer != null) && isWarnVoicePlaying) {
			warn_mMediaPlayer.release();
			isWarnVoicePlaying = false;
		}
	}

	//会员在一个月内到期时弹出续费提醒
	private void checkVipEndDate(String end_date) {
		// Skips the check when there is no end date or the notice was already shown.
		if (end_date == null || AppPrefs.getInstance().isShowVipEndDateNotice()) {
			return;
		}
		Timber.v(end_date);
		// Expects the yyyy-MM-dd HH:mm:ss format. If parsing fails, vip_endDate stays at the
		// current time, which falls before the 30-day limit.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date vip_endDate = new Date();
		try {
			vip_endDate = sdf.parse(end_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DATE);
		day += 30;
		// Adds 30 to the day of the month and lets Calendar roll over. Example: the 20th becomes
		// day 50, which rolls into the following month. An end date before that moment triggers
		// the notice.
		c.set(Calendar.DATE, day);
		if (vip_endDate.before(c.getTime())) {
			// The notice waits until the main guide has been shown, and is then recorded so it
			// appears only once.
			if (AppPrefs.getInstance().isShowMainGuide()) {
				showVipEndDateDialog();
				AppPrefs.getInstance().setShowVipEndDateNotice(true);
			}
		}
	}

	//剩余时长等于1分钟时弹出提醒
	private void checkSurplusTime(int surplus_time) {
		if (AppPrefs.getInstance().isShowSurplusTimeNotice()) {
			return;
		}
		// Triggers only when exactly 1 minute is left (0 or 2 do not), and only once the guide has
		// been shown.
		if (surplus_time == 1) {
			if (AppPrefs.getInstance().isShowMainGuide()) {
				showSurplusTimeLeftDialog();
				AppPrefs.getInstance().setShowSurplusTimeNotice(true);
			}
		}
	}

	//判断用户是否处于非会员状态
	private void checkIsVip(boolean isVip) {
		// Runs only after the guide has been shown and before the not-member notice has been
		// recorded, so the notice appears at most once.
		if (!AppPrefs.getInstance().isShowMainGuide() || AppPrefs.getInstance().isShowNotVipNotice()) {
			return;
		}
		if (!isVip) {
			showNotVipDialog();
			AppPrefs.getInstance().setisShowNotVipNotice(true);
		}
	}

	private void showTipMask1() {
		// First guide step: highlights the recording-time area and places the tip one rect height
		// above it. A tap moves on to showTipMask2.
		mHightLight = new HighLight(this)//
				.addHighLight(R.id.default_recordingtime_layout, R.layout.app_main_intro_1, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
						marginInfo.rightMargin = 0;
						marginInfo.topMargin = rectF.top - rectF.height();
					}
				}).setClickCallback(new HighLight.OnClickCallback() {
					@Override
					public void onClick() {
						showTipMask2();
					}
				});
		mHightLight.show();
	}

	private void showTipMask2() {
		View maskView = getLayoutInflater().inflate(R.layout.app_main_intro_2, null);
		// Second guide step is a full-screen popup. Tapping it dismisses it and opens the third
		// step.
		mask_pop = new PopupWindow(maskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mask_pop.setFocusable(true);
		mask_pop.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout mainMask2 = (RelativeLayout) maskView.findViewById(R.id.main_mask2);
		mainMask2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mask_pop.dismiss();
				showTipMask3();
			}
		});
		mask_pop.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
	}

	private void showTipMask3() {
		mHightLight = new HighLight(this)//
				.addHighLight(R.id.view_main_start, R.layout.app_main_intro_3, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
						marginInfo.rightMargin = rightMargin;
						marginInfo.topMargin = rectF.top - rectF.height() / 3;
					}
				}).setClickCallback(new HighLight.OnClickCallback() {
					@Override
					public void onClick() {
						AppPrefs.getInstance().setShowedMainGuide(true);
						isGuideShowing = false;
					}
				});
		mHightLight.show();
	}

	//判断时候需要设置紧急联系人
	public void checkEmergencyContact(String emergencyPhone) {
		// Skipped once the notice has been shown, or when MediaPrefs reports the call guide flag
		// as false.
		if (AppPrefs.getInstance().hasShowCompleteEmergencyContactNotice() || !MediaPrefs.getInstance().isShowCallGuide()) {
			return;
		}

		if (StringUtils.isEmpty(emergencyPhone)) {
			customDialog_noEmergencyContact = new CustomDialog(this);
			customDialog_noEmergencyContact.setTitle("");
			customDialog_noEmergencyContact.setMessage("填写紧急联系人后，当您发出求助时，紧急联系人也将收到求助短信，为您的安全增加一份保障。");
			customDialog_noEmergencyContact.setCancelable(false);
			customDialog_noEmergencyContact.setPositiveButton("马上完善", new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(PersonalInfoActivity.actionInfo(MainActivity.this));
					customDialog_noEmergencyContact.dismiss();
				}
			});
			customDialog_noEmergencyContact.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialog_noEmergencyContact.dismiss();
				}
			});
			customDialog_noEmergencyContact.show();
			// The notice is recorded as shown as soon as the dialog opens, whichever button is
			// pressed.
			AppPrefs.getInstance().setShowCompleteEmergencyContactNotice(true);
		}

	}

	//过期通知
	private void showVipEndDateDialog() {
		customDialog = new CustomDialog(this);
		customDialog.setTitle("");
		customDialog.setMessage("您的会员还有1个月即将过期，请及时续费。");
		// Not cancelable; the button restores the idle layout, in case this appears over a start
		// in progress.
		customDialog.setCancelable(false);
		customDialog.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				recoverMainView();
			}
		});
		if (!customDialog.isShowing()) {
			customDialog.show();
		}
	}

	//剩余时长通知
	private void showSurplusTimeLeftDialog() {
		customDialog_SurplusTimeLeft = new CustomDialog(this);
		customDialog_SurplusTimeLeft.setTitle("");
		customDialog_SurplusTimeLeft.setMessage("您的摇一摇服务时长还剩1分钟，请及时充值。");
		customDialog_SurplusTimeLeft.setCancelable(false);
		customDialog_SurplusTimeLeft.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog_SurplusTimeLeft.dismiss();
				recoverMainView();
			}
		});
		if (!customDialog_SurplusTimeLeft.isShowing()) {
			customDialog_SurplusTimeLeft.show();
		}
	}

	//剩余时长等于0
	private void showNoSurplusTimeDialog() {
		customDialog_noSurplusTime = new CustomDialog(this);
		customDialog_noSurplusTime.setTitle("");
		customDialog_noSurplusTime.setMessage("您的摇一摇服务时长不足，无法享有客服服务。");
		customDialog_noSurplusTime.setCancelable(false);
		customDialog_noSurplusTime.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog_noSurplusTime.dismiss();
				recoverMainView();
			}
		});
		if (!customDialog_noSurplusTime.isShowing()) {
			customDialog_noSurplusTime.show();
		}
	}

	//非会员
	private void showNotVipDialog() {
		// Uses its own field, so it does not replace customDialog. The positive button opens
		// recharge with type 1.
		customDialog_vip = new CustomDialog(MainActivity.this);
		customDialog_vip.setTitle("");
		customDialog_vip.setMessage("您的会员已过期，开通会员后才可使用。");
		customDialog_vip.setCancelable(false);
		customDialog_vip.setPositiveButton("开通会员", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(RechargeActivity.actionViewType(MainActivity.this, 1));
				customDialog_vip.dismiss();
			}
		});
		customDialog_vip.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog_vip.dismiss();
			}
		});
		customDialog_vip.show();
	}

	/*判断当前渠道对应的关联应用是否已安装 */
	public boolean checkHasInstalled() {
		// Picks the linked package from CurPackageName. An unknown name leaves the package empty
		// and returns false, and NameNotFoundException also means not installed.
		boolean bFound = false;
		String packageName = "";
		if (CurPackageName.equals("com.doyao.bodyguard.test")) {
			packageName = getString(R.string.config_discount_interlinkage_packagename_exp);
		} else if (CurPackageName.equals("com.doyao.bodyguard")) {
			packageName = getString(R.string.config_discount_interlinkage_packagename);
		}
		if (!"".equals(packageName)) {
			try {
				getPackageManager().getApplicationInfo(packageName, 0);
				bFound = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return bFound;
	}

	/**
	 * Tapping a row plays that row's sound, or stops it if it is already playing. Starting one row
	 * stops the other first, so only one preview sounds at a time.
	 */
	class PlayingListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.layout_voice_one_state) {
				if (!isOnePlaying) {
					stop_warnMedia();
					star_warnMedia(R.raw.warn_voice_one, iv_main_voice_one_state);
					iv_main_voice_one_state.setImageResource(R.drawable.app__player_started);
					iv_main_voice_two_state.setImageResource(R.drawable.app__player_stopped);
					isOnePlaying = true;
					isTwoPlaying = false;
				} else {
					stop_warnMedia();
					iv_main_voice_one_state.setImageResource(R.drawable.app__player_stopped);
					isOnePlaying = false;
				}
			} else if (vId == R.id.layout_voice_two_state) {
				if (!isTwoPlaying) {
					stop_warnMedia();
					star_warnMedia(R.raw.warn_voice_two, iv_main_voice_two_state);
					iv_main_voice_two_state.setImageResource(R.drawable.app__player_started);
					iv_main_voice_one_state.setImageResource(R.drawable.app__player_stopped);
					isTwoPlaying = true;
					isOnePlaying = false;
				} else {
					stop_warnMedia();
					iv_main_voice_two_state.setImageResource(R.drawable.app__player_stopped);
					isTwoPlaying = false;
				}
			}
		}
	}

	class VoiceCompletionListener implements OnCompletionListener {

		View view;

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (view != null) {
				((ImageView) view).setImageResource(R.drawable.app__player_stopped);
			}
		}
	}


	/**
	 * Created in onCreate on the main thread, so every message case runs on the UI thread and can
	 * change views.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_SURPLUS_TIME:
					// Countdown done: started is set, the countdown is replaced by a flashing
					// animation and the phone vibrates once. The surplus-time fetch follows, or
					// the flow aborts if the user is logged out.
					started = true;
					startingProgressBar.setVisibility(View.INVISIBLE);
					iv_progressbar.setVisibility(View.VISIBLE);
					shinningAnim = (AnimationDrawable) iv_progressbar.getDrawable();
					shinningAnim.start();
					vibrator.vibrate(pattern, -1);
					if (checkUserIsLogin()) {
						getSurplusTime();
					} else {
						shinningAnim.stop();
						recoverMainView();
						CustomToast.showToast(MainActivity.this, "请登录后使用!");
					}
					break;
				case CALL_START:
					// Users without a phone number get the bind-phone dialog instead of
					// continuing.
					if (AccountCache.getInstance().getAccount().getUser().getPhone() != null) {
						MyCostFee myCostFee = (MyCostFee) msg.obj;
						if (myCostFee != null) {
							// Non-members get a dialog whose buttons both restore the view. Only a
							// vip value of 1 continues.
							if (myCostFee.getVip() != 1) {
								shinningAnim.stop();
								customDialog = new CustomDialog(MainActivity.this);
								customDialog.setTitle("");
								customDialog.setMessage("您的会员已过期，开通会员后才可使用。");
								customDialog.setCancelable(false);
								customDialog.setPositiveButton("开通会员", new OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivity(RechargeActivity.actionViewType(MainActivity.this, 1));
										customDialog.dismiss();
										recoverMainView();
									}
								});
								customDialog.setNegativeButton("取消", new OnClickListener() {

									@Override
									public void onClick(View v) {
										customDialog.dismiss();
										recoverMainView();
									}
								});
								customDialog.show();
							} else if (myCostFee.getVip() == 1) {
								// The camera must be granted and free, and audio recording
								// granted. Each failure shows a dialog, stops the animation and
								// restores the view.
								if (checkCameraPermission() && isCameraCanUse()) {
									if (!checkAudioRecordingPermission()) { //判断是否有录音权限
										shinningAnim.stop();
										showPermissionDialog("无法录音\n 请在设置-权限管理-录音中，允许随身保镖使用录音权限，为您正常服务。");
										shinningAnim.stop();
										recoverMainView();
									} else {
										// Zero time blocks only while the no-time notice has not
										// yet been recorded. Example: with surplusTime 0 and the
										// notice already shown, the flow continues.
										if (surplusTime <= 0 && !AppPrefs.getInstance().isShowNoSurplusTimeNotice()) {
											showNoSurplusTimeDialog();
											AppPrefs.getInstance().setShowNoSurplusTimeNotice(true);
											shinningAnim.stop();
											recoverMainView();
										} else {
											// If audio or video parameters are not ready,
											// GetMediaParamActivity opens with code 0, and a
											// cancelled result restores the view.
											if (!StreamPrefs.getInstance().getAudioParam() || !StreamPrefs.getInstance().getVideoParam()) {
												Timber.e(">>>>>>音视频参数未准备好");
												Intent intent = new Intent(MainActivity.this, GetMediaParamActivity.class);
												startActivityForResult(intent, 0);
											} else {
												{
													// Too little storage shows a dialog. Otherwise
													// protection starts.
													if (CheckSDcard.getSDFreeSize() < SD_MIN_FREE_SIZE) {
														shinningAnim.stop();
														showSDcardDialog();
													} else {
														goToProtectActivity();      //保护待机页面
													}
												}
											}
										}
									}
								} else {//无法使用摄像头
									showPermissionDialog("无法使用\n 请在设置-权限管理-摄像头中，允许随身保镖使用摄像头。");
									shinningAnim.stop();
									recoverMainView();
								}
							} else {
								CustomToast.showToast(MainActivity.this, "数据异常");
								recoverMainView();
							}
						}
					} else {
						showDialog_bind_phoneNum();
					}
					break;
				case FAIL_TO_GET_SURPLUS_TIME:
					// Any failed or unusable surplus-time response stops the animation, shows a
					// network toast and restores the idle layout.
					shinningAnim.stop();
					CustomToast.showToast(MainActivity.this, "网络异常");
					recoverMainView();
					break;
				default:
					break;
			}
		}
	}

	//判断相机权限是否开启
	public boolean checkCameraPermission() {
		return PermissionsManager.get().isCameraGranted();
	}

	//判断是否有录音权限
	public boolean checkAudioRecordingPermission() {
		return PermissionsManager.get().isAudioRecordingGranted();
	}

	//判断摄像头是否被其他应用占用
	public static boolean isCameraCanUse() {
		// Checks whether camera 0 can be opened. Any exception means it cannot be used, and a
		// camera that did open is released again.
		boolean canUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open(0);
			mCamera.setDisplayOrientation(90);
		} catch (Exception e) {
			canUse = false;
		}
		if (canUse) {
			mCamera.release();
		}
		Timber.v("isCameraCanuse=" + canUse);
		return canUse;
	}

	private void showPermissionDialog(String message) {
		// Shared permission-refusal dialog. Its only button restores the idle layout.
		customDialog = new CustomDialog(this);
		customDialog.setTitle("温馨提示");
		customDialog.setMessage(message);
		customDialog.setCancelable(false);
		customDialog.setPositiveButton("知道了", new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				recoverMainView();
				//把主页面恢复到开机前状态

			}
		});
		if (!customDialog.isShowing()) {
			customDialog.show();
		}
	}

	private void showSDcardDialog() {
		// Storage-shortage dialog. Confirming restores the idle layout.
		customDialog = new CustomDialog(this);
		customDialog.setTitle("温馨提示");
		customDialog.setMessage("存储空间不足，\n无法正常使用。");
		customDialog.setCancelable(false);
		customDialog.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				recoverMainView();
			}
		});
		if (!customDialog.isShowing()) {
			customDialog.show();
		}
	}

}
