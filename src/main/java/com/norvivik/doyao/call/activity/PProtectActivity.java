/*
 * Runs a full-screen guarded-recording screen that streams camera video and microphone audio
 * through a Session, saves the audio to local files and reports to a server. onCreate reads URLs
 * and user data from the intent, builds the Session and starts location polling; once streaming
 * begins, onSessionStarted calls getHttpSession, whose success posts message 100 to mHandler to
 * start a one-second timer for the clock, heartbeats and time limit. Audio frames pass through
 * writeAudioFileFromBytes into a full file and rolling chunks that are uploaded through message
 * 108, while pictures go through a queue drained by messages 110 and 103. Shaking, the back key,
 * the end button or the time limit all lead into control_off.
 */
package com.norvivik.doyao.call.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivik.doyao.call.R;
import com.norvivik.doyao.call.activity.customview.CustomDialog;
import com.norvivik.doyao.call.activity.customview.CustomDialogOff;
import com.norvivik.doyao.call.data.prefs.MediaPrefs;
import com.norvivik.doyao.call.flashlight.FlashLightService;
import com.norvivik.doyao.call.http.NorvivikAsyncHttpClient;
import com.norvivik.doyao.call.http.BodyGuardApi;
import com.norvivik.doyao.call.listener.ShakeListener;
import com.norvivik.doyao.call.model.BodyGuardSession;
import com.norvivik.doyao.call.model.FileInfo;
import com.norvivik.doyao.call.model.MediaInfo;
import com.norvivik.doyao.call.model.OfflineFileInfo;
import com.norvivik.doyao.call.model.PostInfo;
import com.norvivik.doyao.call.utils.CheckSDcard;
import com.norvivik.doyao.common.app.WaitDialog;
import com.norvivik.doyao.common.highlight.HighLight;
import com.norvivik.doyao.common.http.ResultData;
import com.norvivik.doyao.common.http.ResultDataResponseHandler;
import com.norvivik.doyao.common.http.ResultNoData;
import com.norvivik.doyao.common.http.ResultNoDataResponseHandler;
import com.norvivik.doyao.skeleton.Skeleton;
import com.norvivik.doyao.skeleton.location.Geolocation;
import com.norvivik.doyao.skeleton.location.LocationFacade;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import net.majorkernelpanic.streaming.Session;
import net.majorkernelpanic.streaming.SessionBuilder;
import net.majorkernelpanic.streaming.audio.AudioQuality;
import net.majorkernelpanic.streaming.filesystem.FileOutputInterface;
import net.majorkernelpanic.streaming.gl.SurfaceView;
import net.majorkernelpanic.streaming.streamdecode.H264Decode;
import net.majorkernelpanic.streaming.video.VideoQuality;

import org.apache.http.Header;

import timber.log.Timber;

/**
 * The activity is itself the listener for shakes, clicks, Session events, encoder file output and
 * preview surface changes, so all of these callbacks share the fields below without any locking.
 */
public class PProtectActivity extends Activity implements ShakeListener.OnShakeListener, ShakeListener.OnAutoFocusListener, View.OnClickListener, Session.Callback, FileOutputInterface, SurfaceHolder.Callback {

	private final String TAG = PProtectActivity.class.getName();

	/**
	 * The what code put on messages sent to the H264Decode handler in decodeIFrameFromBytes.
	 */
	private static final int DECODE_MSG = 1;
	public static final String WARN_NOTICE_ONE = "warn_voice_one";
	public static final String WARN_NOTICE_TWO = "warn_voice_two";
	/**
	 * Chooses the raw sound that star_warnMedia loads; the intent extra "alarmVoiceType" picks
	 * one, and VOICE_TYPE_ONE is used when it is absent.
	 */
	private static final int VOICE_TYPE_ONE = 1;
	private static final int VOICE_TYPE_TWO = 2;

	/**
	 * Scratch values used by the timer tick to build the zero-padded clock text.
	 */
	String hour, min;
	long sec = 0;
	boolean is_wait = false;
	/**
	 * onShake acts only while this is true; both shake branches clear it, so any later shakes are
	 * ignored.
	 */
	boolean isFirstShake = true;
	boolean hasTenSecond = false;//是否倒计时10秒过
	boolean isBlankScreenAtTen = true;//是否是在倒计时10秒时进入的黑屏

	private final String FAIL_TO_CONNECT_CAMERA = "Fail to connect to camera service";
	private final String SET_AUDIOSOURCE_FAILED = "setAudioSource failed.";
	/**
	 * Final and created with the activity; control_off and onDestroy cancel it, and a cancelled
	 * java.util.Timer cannot be scheduled again, so location polling cannot be restarted in this
	 * instance.
	 */
	private final Timer locationTimer = new Timer();

	/**
	 * Set only by a successful start response; heartbeat, exit and both uploads return early while
	 * it has no session id.
	 */
	private BodyGuardSession bodyGuardSession;
	/**
	 * Holds the ids read from the intent plus the latest coordinates written by the location
	 * callback; the start and heartbeat requests read it when they build their parameters.
	 */
	private PostInfo postInfo = new PostInfo();


	TextView tv_wait;
	RelativeLayout rl_body;
	LinearLayout layout_camera, layout_hide, layout_wait;
	private FrameLayout layoutNetworkState;
	private ImageView imgNetworkState;
	private TextView tv_count_on, tv_count_off, tv_totalTime, tv_remainingTime;
	private TextView title;
	private TextView btn_record, tv_selector, tv_alarm_voice, tv_alarm_voice_off, tv_cancel_on, tv_cancel_off, tv_ok_on, tv_ok_off, isVisibilityView;
	private TextView record_permission_deny;
	private Button know_btn;
	/**
	 * Last seek bar value; both extension popups write it from onProgressChanged and read it in
	 * onStopTrackingTouch.
	 */
	private int progress;

	/**
	 * Seconds left on the extension popup; the timer reloads it to 10 when the popup appears and
	 * calls control_off once it reaches 0.
	 */
	private int count_time = 10;

	private SeekBar seekBar_recording_time_on, seekBar_recording_time_off;

	private LinearLayout content, title_layout, tipmsg, layout_alarm_voice_on, layout_alarm_voice_off;
	private LinearLayout black_layout;
	private LinearLayout layout_blank_screen;
	private LinearLayout layout_dialog_record_permission;
	private LinearLayout layout_dialog_location_permission;
	private Button record_ok_btn;
	private Button location_ok_btn;
	private View view, view_on, view_off;
	private PopupWindow mask_pop, popupWindow_screen_on, popupWindow_screen_off;
	private ProgressBar progressBar;

	private AnimationDrawable networkExceptionTransition;
	private AnimationDrawable networkNormalTransition;
	private FrameLayout layout_count_time;

	/**
	 * Holds the "blank_screen_first" flag; it is cleared when the blank-screen tip is dismissed or
	 * the screen first goes black, so the tip is shown only once.
	 */
	private SharedPreferences blank_screen_sp;

	private CustomDialog customDialog;
	private CustomDialogOff customDialogOff;
	private HighLight mHightLight;
	/**
	 * Set in onCreate only when an intent is present; checkPermission passes it as the context and
	 * activity.
	 */
	public static PProtectActivity instance = null;

	/**
	 * Number dialled by onShake when the server session carries no duty phone.
	 */
	private String customer_service_phone = "4000000000";
	private Toast mToast = null;
	private ShakeListener mShakeListener;
	private Vibrator mVibrator;

	/**
	 * Queue of pictures waiting for upload, capacity 20; message 110 polls one when more than 3
	 * are queued before adding, so at most 4 wait at a time.
	 */
	private LinkedBlockingQueue<FileInfo> fileInfos;
	/**
	 * Handed to mSession.setAutoFocus by onAutoFocus; the result of the focus attempt is not used.
	 */
	private Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};
	/**
	 * Clock text written by the timer each second and shown in the end dialogs; it stays empty
	 * when the timer never ticked.
	 */
	private CharSequence recordTimeText = "";
	Handler blackScreen_handler;
	Runnable blackScreen_runnable;
	private AudioManager audioManager;
	private ArrayList<MediaInfo> mediaInfoArrayList;
	/**
	 * Seconds since the server session started, counted by the timer; exit sends it as
	 * serviceSeconds and control_off resets it to 0.
	 */
	private long time = 0;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Set once the user dismisses the matching permission dialog, after which screen changes no
	 * longer bring it back.
	 */
	private Boolean isLocationPermissionDialogShowed = false;
	private Boolean isRecodPermissionDialogShowed = false;
	protected WaitDialog waitDialog;

	/**
	 * Seconds remaining before the limit; 0 means not yet loaded, so the first tick reloads it
	 * from default_recording_time before counting down.
	 */
	private int recordingTime = 0;
	/**
	 * Seconds granted by the last extension popup (300, 600 or 1200), or 0 after cancel.
	 */
	private int addRecordingTime = 0;
	private int totaltime_min = 0;
	private int remaining_time_min = 0;
	private int remaining_time_sec = 0;
	/**
	 * Allowed session length in seconds, taken as minutes from the "recording_time" extra (default
	 * 5, so 300) and raised by each extension.
	 */
	private int default_recording_time = 0;
	/**
	 * Number of one-second ticks of blackScreen_runnable; the screen goes black at the tenth.
	 */
	private int blank_screen_timecount = 0;
	/**
	 * Set by onShake so control_off skips the end dialog while the phone call is being placed.
	 */
	private boolean is_shake_now = false;
	private boolean isFirstBlankScreen = true;
	private boolean isShaked = false;
	/**
	 * Makes control_off stop the Session and close the output streams only on its first call; the
	 * rest of control_off runs on every call.
	 */
	private boolean isExit = false;
	/**
	 * Once true, control_off shows no further end dialog.
	 */
	private boolean isCloseAct = false;
	private boolean isUploadAudioFileSuccess;
	/**
	 * True from message 100 until control_off or onDestroy; messages 103, 108 and 110 do nothing
	 * without it, and onSessionStarted uses it to run its setup once.
	 */
	private boolean isSetup = false;
	private boolean isAlarmVoiceOn;
	private boolean isCallGuideShow = false;
	private boolean isNetworkNormal = false;
	/**
	 * Tells message 110 whether a chain of picture uploads is already running, so it only starts
	 * one with message 103 when none is.
	 */
	private boolean isStartUploadJPEG;
	private boolean isFlashLightOn;

	MediaPlayer warn_mMediaPlayer;

	private boolean isLocationEnabled = true;
	private boolean isHide = true;
	/**
	 * Music volume saved in onCreate and restored by control_off after the alarm raised it to
	 * maximum.
	 */
	private int current_volume;
	private int voiceType;
	/**
	 * Threshold compared against CheckSDcard.getSDFreeSize() before files are created; below it
	 * message 31 is posted.
	 */
	private static int SD_MIN_FREE_SIZE = 100;
	/**
	 * Per-run folders made by createDirectory under one time-stamped root, which control_off
	 * deletes recursively.
	 */
	private File root_dir, video_dir, audio_dir, jpeg_dir, adts_dir;
	private Session mSession;
	private H264Decode h264Decode;
	/**
	 * h264Bos is the video file, audioBos the full audio file and adtsBos the current upload
	 * chunk; each is replaced when its file is rotated.
	 */
	private BufferedOutputStream h264Bos = null, audioBos = null, adtsBos = null;
	/**
	 * Seven-byte header buffer reused for every audio frame; addADTStoPackage overwrites it, so it
	 * must be written before the next call.
	 */
	private byte[] audioPacketHeader = new byte[7];
	/**
	 * Frames written to the current chunk file; the chunk is closed and uploaded at 21.
	 */
	private int countAACNum;
	/**
	 * Path of the chunk file that adtsBos is writing, sent with message 108 when that chunk
	 * closes.
	 */
	private String aacFilePath = null;
	private String aacFileOfflinePath = null;
	private String h264FileOfflinePath = null;
	/**
	 * Offline records for created video files; onDestroy stores them with the audio record in
	 * MediaPrefs.
	 */
	private List<OfflineFileInfo> videoFilePath;
	private OfflineFileInfo audioFilePath;
	private SurfaceView mSurfaceView;

	private FileInfo fileInfo;

	private String emegencyPhone = "";
	private boolean isSessionExpired;
	private boolean getrecordPermission = true;
	boolean isMediaParamPrepred = true;
	private boolean isCanSplit = false;
	private long oldSplitTime = 0;

	/**
	 * Writes JPEG bytes to a new file and hands its path to mHandler with message 110; when
	 * getJPEGSavePath returns null the picture is dropped.
	 */
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Timber.e(">>>>>>>>>>onPictureTaken");
			try {
				String filePath = getJPEGSavePath();
				if (filePath != null) {
					FileOutputStream fos = new FileOutputStream(filePath);
					fos.write(data);
					fos.close();
					Message message = new Message();
					message.what = 110;
					message.obj = filePath;
					mHandler.sendMessage(message);
				}
			} catch (FileNotFoundException e) {
				Log.d(TAG, "File not found: " + e.getMessage());
			} catch (Exception e) {
				Log.d(TAG, "Error accessing file: " + e.getMessage());
			}
		}
	};

	Context context = null;


	/**
	 * The picture queue is bounded at 20; the offline media list is loaded later in onCreate.
	 */
	public PProtectActivity() {
		fileInfos = new LinkedBlockingQueue<>(20);
		mediaInfoArrayList = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen and keep-screen-on keep the preview visible without the device locking
		// during the session.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_pprotect);
		removeMessage();

		context = this;
		// Runs before the intent check because it binds every view used below, and it already
		// reads "recording_time" from the intent itself.
		initView();
		// With no intent the screen goes straight to the shutdown path.
		if (getIntent() == null) {
			control_off();
		} else {
			// The static base URLs used by the HTTP client are replaced from the intent before any
			// request is made.
			BodyGuardApi.BASE_URL = getIntent().getStringExtra("BASE_URL");
			BodyGuardApi.FILE_UPLOAD_BASE_URL = getIntent().getStringExtra("FILE_UPLOAD_BASE_URL");
			// Assigned before checkPermission, which uses it as both context and activity.
			instance = this;
			checkPermission();
			// Offline media records from earlier runs; onDestroy appends this run's record to the
			// same list.
			mediaInfoArrayList = MediaPrefs.getInstance().getOfflineMediaInfo();

			// The wait dialog stays up until onSessionConfigured, onSessionStarted or
			// onSessionError dismisses it.
			waitDialog = new WaitDialog(this, 180, 180, R.layout.app__wait_dialog, R.style.body_app__wait_dialog);
			waitDialog.setCancelable(true);
			waitDialog.show("正在初始化摄像头...");
			//==============获取定位经纬度信息===============================
			isLocationEnabled = isLocationEnabled(context);

			// The location dialog appears only when the system location switch is off, the screen
			// is not blacked out and the user has not dismissed it yet.
			if (!isLocationEnabled && isHide && !isLocationPermissionDialogShowed) {
				layout_dialog_location_permission.setVisibility(View.VISIBLE);
			}
			startLocation();


			if (postInfo == null) {
				postInfo = new PostInfo();
			}
			postInfo.setDyId(getIntent().getStringExtra("dyId"));
			postInfo.setPhone(getIntent().getStringExtra("phone"));
			postInfo.setName(getIntent().getStringExtra("name"));
			// Shake-to-call only dials when this is above 0; otherwise a shortage dialog is shown
			// once.
			surplusTime = getIntent().getIntExtra("surplusTime", 0);
			emegencyPhone = getIntent().getStringExtra("emegencyPhone");

			// Both extension popups are built here so the timer can show them later without null
			// checks.
			initPopupWindowScreenOn();
			initPopupWindowScreenOff();
			mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
			mShakeListener = new ShakeListener(this);
			mShakeListener.setOnShakeListener(this);
			mShakeListener.setOnAutoFocusListener(this);

			// For device models whose name contains one of these prefixes the video is configured
			// at 25 frames per second; every other setting matches the 15 frames per second
			// branch.
			if (Build.MODEL.contains("PLK-") || Build.MODEL.contains("PE-") || Build.MODEL.contains("NXT-")) {
				Timber.v(Build.MODEL);
				mSession = SessionBuilder.getInstance().setContext(getApplicationContext()).setFileOutputInterface(PProtectActivity.this).setAudioEncoder(SessionBuilder.AUDIO_AAC)
						.setAudioQuality(new AudioQuality(8000, 16000)).setVideoEncoder(SessionBuilder.VIDEO_H264).setVideoQuality(new VideoQuality(640, 480, 25, 8388608))
						.setSurfaceView(mSurfaceView).setPreviewOrientation(90).setCallback(PProtectActivity.this).build();
			} else {
				mSession = SessionBuilder.getInstance().setContext(getApplicationContext()).setFileOutputInterface(PProtectActivity.this).setAudioEncoder(SessionBuilder.AUDIO_AAC)
						.setAudioQuality(new AudioQuality(8000, 16000)).setVideoEncoder(SessionBuilder.VIDEO_H264).setVideoQuality(new VideoQuality(640, 480, 15, 8388608))
						.setSurfaceView(mSurfaceView).setPreviewOrientation(90).setCallback(PProtectActivity.this).build();
			}


			// The current music volume is saved before the alarm may raise it, so control_off can
			// put it back.
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			current_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			voiceType = getIntent().getIntExtra("alarmVoiceType", VOICE_TYPE_ONE);
			// Without external storage, the files, the saved alarm setting and the blank-screen
			// countdown are not set up, and blackScreen_handler and blackScreen_runnable stay null;
			// the alarm button still sounds the chosen voice.
			if (createDirectory()) {
				// The decoder is sized 640 by 480 to match the video quality set on the Session.
				h264Decode = new H264Decode(640, 480);
				// Order matters: the video file, the full audio file and the first chunk file must
				// exist before the encoder starts delivering frames, which writeAudioFileFromBytes
				// writes without opening anything.
				h264FileOfflinePath = getSaveVideoFile();
				aacFileOfflinePath = initSaveAudioFile();
				aacFilePath = getAdtsFileOutputStream();
				isAlarmVoiceOn = getIntent().getBooleanExtra("isAlarmVoiceOn", false);
				// With the alarm on, the music stream is set to its maximum before the looping
				// sound starts, and the layout shows the button that turns it off.
				if (isAlarmVoiceOn) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
					Log.d("onCreate", "star_warnMedia(voiceType)");
					star_warnMedia(voiceType);
					layout_alarm_voice_on.setVisibility(View.GONE);
					layout_alarm_voice_off.setVisibility(View.VISIBLE);
				} else {
					stop_warnMedia();
					layout_alarm_voice_on.setVisibility(View.VISIBLE);
					layout_alarm_voice_off.setVisibility(View.GONE);
				}
				// When this is true, onShake starts FlashLightService after the session has been
				// stopped.
				isFlashLightOn = getIntent().getBooleanExtra("isFlashLightOn", false);

				blackScreen_handler = new Handler();
				blackScreen_runnable = new Runnable() {

					@Override
					public void run() {
						// 每秒倒计时一次，10秒后进入黑屏
						blank_screen_timecount++;
						// Ticks 1 to 9 show 9 down to 1 on the button and title; on tick 10 the
						// screen goes black only if isBlankScreenAtTen is still true, and the
						// runnable stops reposting itself.
						if (blank_screen_timecount < 10) {
							int timetip = 10 - blank_screen_timecount;
							know_btn.setText("知道了(" + String.valueOf(timetip) + ")");
							if (isBlankScreenAtTen) {
								title.setText(String.valueOf(timetip) + "秒后黑屏，摇一摇可连线客服");
							}
							blackScreen_handler.postDelayed(blackScreen_runnable, 1000);
						} else {
							if (isBlankScreenAtTen) {
								screen_off(true);
								layout_blank_screen.setVisibility(View.INVISIBLE);
								SharedPreferences.Editor blank_screen_editor = blank_screen_sp.edit();
								blank_screen_editor.putBoolean("blank_screen_first", false);
								blank_screen_editor.commit();
								hasTenSecond = true;
							}
						}
					}
				};
				// saveTime is set only when storage was available.
				saveTime = System.currentTimeMillis();
			}
		}

	}

	/**
	 * isSessionStart is set before the request so that later onSessionStarted calls do not start a
	 * second server session.
	 */
	public void getHttpSession() {
		isSessionStart = true;
		RequestParams params = new RequestParams();
		params.put("dyId", postInfo.getDyId());
		params.put("phone", postInfo.getPhone());
		// Coordinates are whatever the location callback has stored by now, which may be none if
		// no fix arrived yet.
		params.put("lat", postInfo.getLat());
		params.put("lng", postInfo.getLng());
		params.put("name", postInfo.getName());
		params.setUseJsonStreamer(true);
		Timber.e("getHttpSession()>>>>>>>>>>>>>>>>>>> post :" + params.toString());

		NorvivikAsyncHttpClient.post(String.format("/session/%s/start", postInfo.getDyId()), params, new ResultDataResponseHandler<BodyGuardSession>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResultData<BodyGuardSession> response) {
				Timber.e("getHttpSession()>>>>>>>>>>>>>>>>>>> onSuccess :" + rawJsonResponse);
				// A reply is a success only when it is OK and carries data; message 100 then
				// starts the timer, and any other reply leads to message 105.
				if (response != null && response.resultOk() && response.data != null) {
					bodyGuardSession = response.data;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(100);
					}
				} else {
					Message message = new Message();
					message.what = 105;
					message.obj = response != null ? response.message : null;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(105);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResultData<BodyGuardSession> errorResponse) {
				Timber.e("getHttpSession()>>>>>>>>>>>>>>>>>>> onFailure :" + throwable.getMessage());
				// All pending messages are dropped before message 104, so no earlier scheduled
				// work runs after the failure.
				removeMessage();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(104);
				}
			}

			@Override
			protected TypeToken<ResultData<BodyGuardSession>> responseTypeToken(boolean isFailure) {
				return new TypeToken<ResultData<BodyGuardSession>>() {
				};
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Sends the latest coordinates under the current session id; the timer calls this on every
	 * even second and message 100 once at start.
	 */
	public void heartbeat() {
		if (bodyGuardSession == null || bodyGuardSession.getSessionId() == null || TextUtils.isEmpty(bodyGuardSession.getSessionId())) {
			Timber.e("heartbeat()>>>>>>>>>>>>>>>>>>> return ");
		} else {
			RequestParams params = new RequestParams();
			params.put("lat", postInfo.getLat());
			params.put("lng", postInfo.getLng());
			params.setUseJsonStreamer(true);

			NorvivikAsyncHttpClient.post(String.format("/session/%s/heartbeat", bodyGuardSession.getSessionId()), params, new ResultNoDataResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResultNoData response) {
					Timber.e("heartbeat()>>>>>>>>>>>>>>>>>>> onSuccess :" + rawJsonResponse);
					if (response != null && response.resultOk()) {
					} else {
						// A result of -1 posts message 106, which marks the session expired; other
						// failed results and network failures are ignored.
						if (response != null && response.result == -1) {
							if (mHandler != null) {
								mHandler.sendEmptyMessage(106);
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResultNoData errorResponse) {
				}
			});
		}
	}

	/**
	 * Reports the end of the session with the elapsed seconds; control_off sends type "0" unless a
	 * shake already sent type "1".
	 */
	public void exit(String type) {
		if (bodyGuardSession == null || bodyGuardSession.getSessionId() == null || TextUtils.isEmpty(bodyGuardSession.getSessionId())) {
			Timber.e("exit()>>>>>>>>>>>>>>>>>>> return ");
			return;
		} else {
			RequestParams params = new RequestParams();
			// time is read here, before control_off resets it to 0, so the server gets the full
			// count.
			params.put("serviceSeconds", time);
			if (emegencyPhone != null) {
				params.put("emegencyPhone", emegencyPhone);
			}
			params.put("phone", postInfo.getPhone());
			NorvivikAsyncHttpClient.post(String.format("/session/%s/end/%s", bodyGuardSession.getSessionId(), type), params, new ResultNoDataResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResultNoData response) {
					Timber.e("exit()>>>>>>>>>>>>>>>>>>> onSuccess :" + rawJsonResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResultNoData errorResponse) {
					Timber.e("exit()>>>>>>>>>>>>>>>>>>> onFailure :" + "statusCode:" + statusCode + throwable.getMessage() + " rawJsonData:" + rawJsonData + " errorResponse:" + errorResponse);
				}

				@Override
				public void onFinish() {
					Timber.e("exit()>>>>>>>>>>>>>>>>>>> onFinish :");
					// The HTTP client is torn down once this final request completes, whatever its
					// outcome.
					NorvivikAsyncHttpClient.destory();
				}
			});
		}
	}

	/**
	 * Used for queued pictures, which message 110 tags with type "video"; such files under 2 KiB
	 * (2048 bytes) are skipped.
	 */
	public void uploadFile(File file, String fixfileName, String fileType) throws Exception {
		if (bodyGuardSession == null || bodyGuardSession.getSessionId() == null || TextUtils.isEmpty(bodyGuardSession.getSessionId())) {
			Timber.e("uploadFile()>>>>>>>>>>>>>>>>>>> return ");
			return;
		}

		if (fileType.equals("video") && (file.length() < 2 * 1024)) {
			Timber.e("uploadFile()文件大小小于1>>>>>>>>>>>>>>>>>" + "fileType:" + fileType + "file.length():" + file.length() + " file:" + file.getPath());
			return;
		}
		// Marks an upload in flight so message 103 does not start another; onFinish clears it.
		isJPEGSending = true;
		Timber.e("uploadFile()>>>>>>>>>>>>>>>>>" + "fileType:" + fileType + "file Length:" + file.length() + " file:" + file.getPath());
		RequestParams params = new RequestParams();
		params.put("fileName", file.getName());
		params.put("fileType", fixfileName);
		params.put("file", file, "application/octet-stream", file.getName());
		params.put("dyId", postInfo.getDyId());
		params.put("phone", postInfo.getPhone());
		params.setHttpEntityIsRepeatable(true);
		params.setUseJsonStreamer(false);
		// The URL segment strips the first five and last five characters of the file name, for
		// example "jpeg-123.jpeg" becomes "123".
		NorvivikAsyncHttpClient.uploadFile(PProtectActivity.this, String.format("/file/%s/upload/%s/%s", bodyGuardSession.getSessionId(),
				file.getName().substring(5, file.getName().length() - 5), fileType), params, new ResultNoDataResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResultNoData response) {
				if (response != null && response.resultOk()) {
					if (fileType.equals("video")) {
						Timber.e("uploadFile()>>>>>>>>>>>>>>>>>>> onSuccess :" + rawJsonResponse);
					}
				} else {
					// A result of -100 posts message 107 and -1 posts 106 for an expired session;
					// each reply also switches the network icon back to normal.
					if (response != null && response.result == -100) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(107);
						}
					} else if (response != null && response.result == -1) {
						Timber.e(">>>>>>>>>>>SESSION_EXPIRED");
						if (mHandler != null) {
							mHandler.sendEmptyMessage(106);
						}

					}
				}
				if (!isNetworkNormal) {
					startNetworkNormalAnimation();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResultNoData errorResponse) {
				Timber.e("uploadFile()>>>>>>>>>>>>>>>>>>>" + "fileType:" + fileType + " onFailure :" + throwable.getMessage());
				// The error animation is started only when the icon currently shows normal, so
				// repeated failures do not restart it.
				if (isNetworkNormal) {
					startNetworkExceptionAnimation();
				}
			}

			@Override
			public void onFinish() {
				// Completion of a picture upload posts message 103 to send the next queued
				// picture, which keeps the queue draining one file at a time.
				if (fileType.equals("video")) {
					Timber.e("uploadFile()>>>>>>>>>>>>>>>>>>> onFinish video:");
					isStartUploadJPEG = true;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(103);
					}
				}
				isJPEGSending = false;

				// When free space is low the uploaded file is deleted to make room, whatever the
				// upload result.
				if (CheckSDcard.getSDFreeSize() < SD_MIN_FREE_SIZE && file != null) {
					file.delete();
				}
			}
		});
	}

	/**
	 * Uploads one closed audio chunk sent by message 108; unlike uploadFile it does not touch
	 * isJPEGSending or the picture queue.
	 */
	public void uploadAudioFile(File file, String fixfileName, String fileType) throws Exception {
		if (bodyGuardSession == null || bodyGuardSession.getSessionId() == null || TextUtils.isEmpty(bodyGuardSession.getSessionId())) {
			Timber.e("uploadAudioFile()>>>>>>>>>>>>>>>>>>> return ");
			return;
		}

		if (fileType.equals("video") && (file.length() < 5 * 1024)) {
			Timber.e("uploadFile()文件大小小于1>>>>>>>>>>>>>>>>>" + "fileType:" + fileType + "file.length():" + file.length() + " file:" + file.getPath());
			return;
		}

		Timber.e("uploadAudioFile()>>>>>>>>>>>>>>>>>" + "fileType:" + fileType + "file Length:" + file.length() + " file:" + file.getPath());
		RequestParams params = new RequestParams();
		params.put("fileName", file.getName());
		params.put("fileType", fixfileName);
		params.put("file", file, "application/octet-stream", file.getName());
		params.put("dyId", postInfo.getDyId());
		params.put("phone", postInfo.getPhone());
		params.setHttpEntityIsRepeatable(true);
		params.setUseJsonStreamer(false);

		// Here the last four characters are stripped, so "adts-123.aac" becomes "123".
		NorvivikAsyncHttpClient.uploadAudioFile(PProtectActivity.this, String.format("/file/%s/upload/%s/%s", bodyGuardSession.getSessionId(),
				file.getName().substring(5, file.getName().length() - 4), fileType), params, new ResultNoDataResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResultNoData response) {
				if (response != null && response.resultOk()) {
					if (fileType.equals("audio")) {
						Timber.e("uploadAudioFile()>>>>>>>>>>>>>>>>>>> onSuccess :" + rawJsonResponse);
						// Once any audio upload succeeds, message 113 no longer flags a missing
						// record permission.
						isUploadAudioFileSuccess = true;
					}
				} else {
					if (response != null && response.result == -100) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(107);
						}
					} else if (response != null && response.result == -1) {
						Timber.e(">>>>>>>>>>>SESSION_EXPIRED");
						if (mHandler != null) {
							mHandler.sendEmptyMessage(106);
						}

					}
				}
				if (!isNetworkNormal) {
					startNetworkNormalAnimation();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResultNoData errorResponse) {
				Timber.e("uploadAudioFile()>>>>>>>>>>>>>>>>>>>" + "fileType:" + fileType + " onFailure :" + throwable.getMessage());
				if (isNetworkNormal) {
					startNetworkExceptionAnimation();
				}
			}

			@Override
			public void onFinish() {
				Timber.e("uploadAudioFile()>>>>>>>>>>>>>>>>>>> onFinish :");
				if (CheckSDcard.getSDFreeSize() < SD_MIN_FREE_SIZE && file != null) {
					file.delete();
				}
			}
		});
	}

	public void initView() {
		layout_alarm_voice_on = (LinearLayout) findViewById(R.id.layout_alarm_voice);
		layout_alarm_voice_off = (LinearLayout) findViewById(R.id.layout_alarm_voice_off);
		layout_alarm_voice_off.setVisibility(View.GONE);

		layout_count_time = (FrameLayout) findViewById(R.id.layout_count_time);
		layout_count_time.setVisibility(View.INVISIBLE);
		// Minutes from the intent become seconds, for example the default 5 becomes 300; the
		// progress bar starts full.
		default_recording_time = getIntent().getIntExtra("recording_time", 5) * 60;
		progressBar = (ProgressBar) findViewById(R.id.pb_timelimit);
		progressBar.setMax(default_recording_time);
		progressBar.setProgress(default_recording_time);
		tv_totalTime = (TextView) findViewById(R.id.tv_total_time);
		tv_remainingTime = (TextView) findViewById(R.id.tv_remaining_time);
		title = (TextView) findViewById(R.id.title);
		title.setText("示例值守中心");
		tipmsg = (LinearLayout) findViewById(R.id.tipmsg);
		content = (LinearLayout) findViewById(R.id.content);
		title_layout = (LinearLayout) findViewById(R.id.title_layout);

		btn_record = (TextView) findViewById(R.id.btn_record);
		tv_selector = (TextView) findViewById(R.id.tv_selector);
		tv_alarm_voice = (TextView) findViewById(R.id.tv_alarm_voice);
		tv_alarm_voice_off = (TextView) findViewById(R.id.tv_alarm_voice_off);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		final int surfaceWidth = displayMetrics.widthPixels;
		// Keeps a 3:4 preview area with integer division first, for example width 1080 gives 360
		// times 4, which is 1440, and width 1000 gives 333 times 4, which is 1332.
		final int surfaceHeight = (surfaceWidth / 3) * 4;

		Timber.e("displayMetrics.widthPixels:" + displayMetrics.widthPixels + " displayMetrics.heightPixels:" + displayMetrics.heightPixels);
		Timber.e("surfaceWidth:" + surfaceWidth + " surfaceHeight" + surfaceHeight);

		mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(surfaceWidth, surfaceHeight));
		record_permission_deny = (TextView) findViewById(R.id.record_permission_deny);

		// Posts message 29 half a second later; the shown handler has no case for that code.
		mHandler.sendEmptyMessageDelayed(29, 500);

		black_layout = (LinearLayout) findViewById(R.id.black_layout);
		view = findViewById(R.id.view);
		layout_camera = (LinearLayout) findViewById(R.id.layout_camera);
		layout_hide = (LinearLayout) findViewById(R.id.layout_hide);
		layout_wait = (LinearLayout) findViewById(R.id.layout_wait);
		tv_wait = (TextView) findViewById(R.id.tv_wait);
		isVisibilityView = (TextView) findViewById(R.id.isVisibilityView);
		layout_blank_screen = (LinearLayout) findViewById(R.id.layout_blank_screen);
		know_btn = (Button) findViewById(R.id.know_btn);
		know_btn.setText("知道了(10)");
		layout_dialog_record_permission = (LinearLayout) findViewById(R.id.layout_dialog_record_permission);
		record_ok_btn = (Button) findViewById(R.id.record_ok_btn);
		layout_dialog_location_permission = (LinearLayout) findViewById(R.id.layout_dialog_loaction_permission);
		location_ok_btn = (Button) findViewById(R.id.location_ok_btn);
		// The flag defaults to true, so the blank-screen tip appears on first use.
		blank_screen_sp = getSharedPreferences("blank_screen_data", MODE_PRIVATE);
		isFirstBlankScreen = blank_screen_sp.getBoolean("blank_screen_first", true);
		// The tip is only shown here when the call guide was already seen; otherwise showTipMask3
		// shows it after the guide ends.
		if (MediaPrefs.getInstance().isShowCallGuide()) {
			if (isFirstBlankScreen) {
				layout_blank_screen.setVisibility(View.VISIBLE);
			} else {
				layout_blank_screen.setVisibility(View.INVISIBLE);
			}
		}
		// The activity receives surface events so it can restart the preview when the surface is
		// recreated.
		mSurfaceView.getHolder().addCallback(this);
		btn_record.setOnClickListener(this);
		tv_selector.setOnClickListener(this);
		isVisibilityView.setOnClickListener(this);
		content.setOnClickListener(this);
		tv_alarm_voice.setOnClickListener(this);
		tv_alarm_voice_off.setOnClickListener(this);
		view.setOnClickListener(this);
		tv_wait.setOnClickListener(this);
		know_btn.setOnClickListener(this);
		record_ok_btn.setOnClickListener(this);
		location_ok_btn.setOnClickListener(this);

		layoutNetworkState = (FrameLayout) findViewById(R.id.layout_network_state);
		imgNetworkState = (ImageView) findViewById(R.id.img_network_icon);
	}

	/**
	 * Closes the previous video stream before opening a new "video-<millis>.h264" file; returns
	 * null when closing fails, when space is low (after posting 31) or when the file cannot be
	 * opened.
	 */
	private String getSaveVideoFile() {
		String saveVideoFile = null;
		if (h264Bos != null) {
			try {
				h264Bos.flush();
				h264Bos.close();
				h264Bos = null;
			} catch (Exception eee) {
				eee.printStackTrace();
				return null;
			}
		}
		if (CheckSDcard.getSDFreeSize() < SD_MIN_FREE_SIZE) {
			mHandler.sendEmptyMessage(31);
			return null;
		}
		saveVideoFile = video_dir.getPath() + "/video-" + System.currentTimeMillis() + ".h264";
		File videoFile = new File(saveVideoFile);
		if (!videoFile.exists()) {
			try {
				videoFile.createNewFile();
				// An offline record is added only when the file is newly created, so the same path
				// is never listed twice.
				if (videoFilePath == null) {
					videoFilePath = new ArrayList<OfflineFileInfo>();
				}
				OfflineFileInfo offlineFileInfo = new OfflineFileInfo();
				offlineFileInfo.setFilePath(saveVideoFile);
				offlineFileInfo.setFixfileName("mp4");
				offlineFileInfo.setFileType("video");
				offlineFileInfo.setIsUploaded(false);
				videoFilePath.add(offlineFileInfo);
			} catch (Exception ee) {
				ee.printStackTrace();
				return null;
			}
		}
		try {
			h264Bos = new BufferedOutputStream(new FileOutputStream(saveVideoFile));
		} catch (Exception eee) {
			eee.printStackTrace();
			saveVideoFile = null;
		}
		return saveVideoFile;
	}

	/**
	 * Unlike the video file, low space only posts message 31 here and the file is still created;
	 * the single audio record is overwritten each time.
	 */
	private String initSaveAudioFile() {
		String saveAudioFile = null;
		if (CheckSDcard.getSDFreeSize() < SD_MIN_FREE_SIZE) {
			mHandler.sendEmptyMessage(31);
		}
		saveAudioFile = audio_dir.getPath() + "/audio-" + System.currentTimeMillis() + ".aac";
		File audioFile = new File(saveAudioFile);
		if (!audioFile.exists()) {
			try {
				audioFile.createNewFile();
				if (audioFilePath == null) {
					audioFilePath = new OfflineFileInfo();
				}
				audioFilePath.setFilePath(saveAudioFile);
				audioFilePath.setFixfileName("aac");
				audioFilePath.setFileType("audio");
				audioFilePath.setIsUploaded(false);
			} catch (Exception ee) {
				ee.printStackTrace();
				return null;
			}
		}
		try {
			audioBos = new BufferedOutputStream(new FileOutputStream(saveAudioFile));
		} catch (Exception eee) {
			eee.printStackTrace();
			saveAudioFile = null;
		}
		return saveAudioFile;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CAMERA: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Timber.v("<<<<<<<PackageManager.PERMISSION_GRANTED");
				} else {
					Timber.v("<<<<<<<PackageManager.PERMISSION_DENIED");
				}
				return;
			}
		}
	}

	static final int MY_PERMISSIONS_REQUEST_CAMERA = 100;

	/**
	 * Requests the camera permission only when it is missing and no rationale is expected; in the
	 * rationale case it only logs, and the result callback also only logs.
	 */
	public void checkPermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(instance, Manifest.permission.CAMERA);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(instance, Manifest.permission.CAMERA)) {
				Timber.v("<<<<<<< ActivityCompat.shouldShowRequestPermissionRationale");
			} else {
				Timber.v("<<<<<<< ActivityCompat.requestPermissions");
				ActivityCompat.requestPermissions(instance, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
			}
		} else {
			Timber.v("<<<<<<<PERMISSION_GRANTED");
		}
	}

	/**
	 * Closes the current chunk stream if one is open and starts a new "adts-<millis>.aac" file;
	 * writeAudioFileFromBytes nulls adtsBos before calling, so there the close step is skipped.
	 */
	private String getAdtsFileOutputStream() {
		String saveAdtsFile = null;
		if (adtsBos != null) {
			try {
				adtsBos.flush();
				adtsBos.close();
				adtsBos = null;
			} catch (Exception eee) {
				eee.printStackTrace();
				return null;
			}
		}
		if (CheckSDcard.getSDFreeSize() < SD_MIN_FREE_SIZE) {
			mHandler.sendEmptyMessage(31);
		}
		saveAdtsFile = adts_dir.getPath() + "/adts-" + System.currentTimeMillis() + ".aac";
		File adtsFile = new File(saveAdtsFile);
		if (!adtsFile.exists()) {
			try {
				adtsFile.createNewFile();
			} catch (Exception ee) {
				ee.printStackTrace();
				return null;
			}
		}
		try {
			adtsBos = new BufferedOutputStream(new FileOutputStream(saveAdtsFile));
		} catch (Exception eee) {
			eee.printStackTrace();
			saveAdtsFile = null;
		}
		return saveAdtsFile;
	}

	/**
	 * Creates an empty "jpeg-<millis>.jpeg" file and returns its path, or null when a file with
	 * that name already exists or cannot be created, so two pictures in the same millisecond never
	 * share a file.
	 */
	public String getJPEGSavePath() {
		String saveJPEGFile = null;

		if (CheckSDcard.getSDFreeSize() < SD_MIN_FREE_SIZE) {
			mHandler.sendEmptyMessage(31);
		}
		saveJPEGFile = jpeg_dir.getPath() + "/jpeg-" + System.currentTimeMillis() + ".jpeg";

		File jpegFile = new File(saveJPEGFile);
		if (!jpegFile.exists()) {
			try {
				jpegFile.createNewFile();
			} catch (Exception ee) {
				ee.printStackTrace();
				return null;
			}
		} else {
			saveJPEGFile = null;
		}
		return saveJPEGFile;
	}

	/**
	 * If the session is not streaming it configures it, which leads to onSessionConfigured and a
	 * start; otherwise it stops the session and closes the screen.
	 */
	private void toggleStream() {
		Timber.e("mSession toggleStream()");
		if (mSession != null && !mSession.isStreaming()) {
			try {
				mSession.syncConfigure();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mSession != null) {
				mSession.syncStop();
			}
			finish();
		}


	}

	/**
	 * Static so it needs only a context; onDestroy sets the activity context to null, and a null
	 * context makes this do nothing.
	 */
	public static void showToast(Context context, String title) {
		if (context != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View toast_layout = inflater.inflate(R.layout.uc__call__custom_taost, null);
			TextView title_view = (TextView) toast_layout.findViewById(R.id.toast_title);
			title_view.setText(title);
			Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toast_layout);
			toast.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Timber.e(">>>>>>>>>>>>>>>>>onResume()");

	}

	@Override
	protected void onDestroy() {
		Timber.e("onDestroy()");
		// Clearing context makes later showToast calls from pending work do nothing.
		context = null;
		stop_warnMedia();
		// control_off clears isSetup, so this record is stored only when the activity is destroyed
		// while a server session is still marked active.
		if (isSetup && mediaInfoArrayList != null) {
			// The oldest record is dropped when more than 20 are held, so at most 21 remain after
			// the add.
			if (mediaInfoArrayList.size() > 20) {
				mediaInfoArrayList.remove(0);
			}
			MediaInfo mediaInfo = new MediaInfo();
			mediaInfo.setSessionId(bodyGuardSession.getSessionId());
			mediaInfo.setAudioFilePath(audioFilePath);
			mediaInfo.setVideoFilePath(videoFilePath);
			mediaInfo.setIsUploadFinished(false);
			mediaInfo.setTimestamp(System.currentTimeMillis());
			mediaInfoArrayList.add(mediaInfo);

			MediaPrefs.getInstance().setOfflineMediaInfo(mediaInfoArrayList);
		}
		waitDialog.dismiss();

		if (h264Decode != null) {
			h264Decode.closeDecode();
		}
		// Stops the HTTP client before the Session so no upload callback arrives after teardown
		// has started.
		NorvivikAsyncHttpClient.destory();
		if (mSession != null) {
			try {
				mSession.syncStop();
				mSession.release();
				mSurfaceView.getHolder().removeCallback(this);
				mSession = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isSetup = false;
		isCloseAct = true;
		time = 0;
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Pending messages are dropped before mHandler is nulled; callbacks that check mHandler
		// for null then stop posting.
		removeMessage();
		mHandler = null;
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
		this.setResult(RESULT_CANCELED);
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
			customDialog = null;
		}
		if (customDialogOff != null && customDialogOff.isShowing()) {
			customDialogOff.dismiss();
			customDialogOff = null;
		}

		// Ends periodic location requests; the timer cannot be reused afterwards.
		locationTimer.cancel();
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		// The back key does not close the screen directly; control_off ends the session and
		// finishes after a delay.
		control_off();
	}


	private void removeMessage() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private void logError(final String msg) {
		Log.e(TAG, "msg:" + msg);
		String error = (msg == null) ? "Error unknown" : msg;
		// Every case falls through to the default branch, which logs and shows an alert when the
		// content view was bound.
		switch (error) {
			case FAIL_TO_CONNECT_CAMERA:
			case SET_AUDIOSOURCE_FAILED:
			default:
				Timber.e("msg:" + msg);
				if (content != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(msg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					builder.create().show();
				}
		}


	}

	/**
	 * Turns "mm:ss" or "hh:mm:ss" into milliseconds and subtracts it from elapsed real time to get
	 * a start base, for example "01:30" is 90000 ms before now; any other format subtracts
	 * nothing.
	 */
	protected long convertStrTimeToLong(String strTime) {
		String[] timeArry = strTime.split(":");
		long longTime = 0;
		if (timeArry.length == 2) {
			longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 + Integer.parseInt(timeArry[1]) * 1000;
		} else if (timeArry.length == 3) {
			longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 * 60 + Integer.parseInt(timeArry[1]) * 1000 * 60 + Integer.parseInt(timeArry[2]) * 1000;
		}
		return SystemClock.elapsedRealtime() - longTime;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Timber.e(">>>>>>>>>>>surfaceCreated --> mSession.startPreview");
		// The Session's video track is pointed at the new surface before any restart.
		if (mSession != null && mSession.getVideoTrack() != null) {
			mSession.getVideoTrack().setSurfaceView(mSurfaceView);
		}
		if (mSession != null) {
			try {
				// With nothing streaming, a full configure runs and onSessionConfigured then
				// starts both streams; with only audio running the video preview is restarted;
				// with only video running the audio track is started.
				if (mSession.isAudioStreaming() == false && mSession.isVideoStreaming() == false) {
					Timber.e(">>>>>>>>>>>!mSession.isAudioStreaming() && !mSession.isVideoStreaming()");
					mSession.syncConfigure();

				} else if (mSession.isVideoStreaming() == false) {
					Timber.e(">>>>>>>>>>>!mSession.isVideoStreaming()");
					mSession.getVideoTrack().startPreview();
					// 延迟300ms再调用onPreviewStarted()
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mSession.getCallback() != null) {
								mSession.getCallback().onPreviewStarted();
							}
						}
					}, 300);
					mSession.getVideoTrack().configure();
					mSession.syncStart(Session.STREAM_VIDEO);
				} else if (mSession.isAudioStreaming() == false) {
					mSession.getAudioTrack().configure();
					mSession.syncStart(Session.STREAM_AUDIO);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Timber.e(">>>>>>>>>>>surfaceChanged --> mSession. surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Timber.e(">>>>>>>>>>>surfaceDestroyed --> mSession.stop");
		if (mSession != null) {
			try {
				// Only the video stream is stopped, so audio keeps recording while the surface is
				// gone.
				mSession.syncStop(Session.STREAM_VIDEO);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Timber.e(">>>>>>>>>>>-->  onPause() ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Timber.e(">>>>>>>>>>>-->  onStop() ");
	}

	@Override
	public void onShake() {
		is_shake_now = true;
		// A call is placed only while shake time remains; either branch runs at most once because
		// both clear isFirstShake.
		if (surplusTime > 0) {
			if (isFirstShake) {
				title.setText("即将电话连线客服");
				// The end is reported with type "1" before the Session stops, and isShaked later
				// keeps control_off from sending type "0".
				exit("1");//摇一摇发送结束请求，上报服务时长
				if (mSession != null) {
					if (mSession.getAudioTrack() != null) {
						// Output interfaces are detached first so no more frames reach the file
						// writers while the Session stops.
						mSession.getAudioTrack().setFileOutputInterface(null);
					}
					if (mSession.getVideoTrack() != null) {
						mSession.getVideoTrack().setFileOutputInterface(null);
					}
					try {
						mSession.syncStop();
						mSession.release();
						mSurfaceView.getHolder().removeCallback(this);
						mSession = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mShakeListener.stop();
				if (mVibrator != null) {
					// The 3 s vibration is cancelled after 2 s by the delayed runnable below.
					mVibrator.vibrate(3000);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mVibrator != null) {
							mVibrator.cancel();
						}
					}
				}, 2000);
				// The Session was already stopped above, so here mSession is normally null and
				// only the flashlight service is started; the camera is free for it.
				if (isFlashLightOn) {
					if (mSession != null) {
						if (mSession.getAudioTrack() != null) {
							mSession.getAudioTrack().setFileOutputInterface(null);
						}
						if (mSession.getVideoTrack() != null) {
							mSession.getVideoTrack().setFileOutputInterface(null);
						}
						try {
							mSession.syncStop();
							mSession.release();
							mSurfaceView.getHolder().removeCallback(this);
							mSession = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					startService(new Intent(this, FlashLightService.class));
				}
				stop_warnMedia();
				layout_alarm_voice_on.setVisibility(View.VISIBLE);
				layout_alarm_voice_off.setVisibility(View.GONE);
				try {
					// Blocks the calling thread for 1.5 s before dialling.
					Thread.sleep(1500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent dial = new Intent();
				// ACTION_CALL dials directly and needs the CALL_PHONE permission; returning from
				// it reaches onActivityResult, which closes the screen.
				dial.setAction(Intent.ACTION_CALL);

				if (bodyGuardSession != null && bodyGuardSession.getDutyPhone() != null && !TextUtils.isEmpty(bodyGuardSession.getDutyPhone())) {
					dial.setData(Uri.parse("tel:" + bodyGuardSession.getDutyPhone()));
				} else {
					dial.setData(Uri.parse("tel:" + customer_service_phone));
				}
				// Placing a call counts as having seen the call guide, so the guide is not shown
				// on later runs.
				if (!MediaPrefs.getInstance().isShowCallGuide()) {
					MediaPrefs.getInstance().setShowedCallGuide(true);
				}
				startActivityForResult(dial, 0);
				isFirstShake = false;
				isShaked = true;
				// Teardown runs right after the dial request; is_shake_now keeps control_off from
				// showing the end dialog.
				control_off();
			}
		} else {
			if (isFirstShake) {
				showSurplusTimeNotEnough();
				isFirstShake = false;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the dialler ends the session and closes the screen.
		control_off();
		finish();
	}


	@Override
	public void onAutoFocus() {
		if (mSession != null) {
			mSession.setAutoFocus(myAutoFocusCallback);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.isVisibilityView) {
			// Switches to the black overlay and hides the title, tips, network icon and permission
			// dialogs.
			if (isHide) {
				black_layout.setVisibility(View.VISIBLE);
				tipmsg.setVisibility(View.GONE);
				title_layout.setVisibility(View.GONE);
				layoutNetworkState.setVisibility(View.GONE);
				layout_dialog_record_permission.setVisibility(View.GONE);
				layout_dialog_location_permission.setVisibility(View.GONE);
				isHide = false;
			}
			layout_blank_screen.setVisibility(View.INVISIBLE);
			// Outside the guide, dismissing the tip this way also clears "blank_screen_first";
			// during the guide it removes the current highlight.
			if (!isCallGuideShow) {
				SharedPreferences.Editor blank_screen_editor = blank_screen_sp.edit();
				blank_screen_editor.putBoolean("blank_screen_first", false);
				blank_screen_editor.commit();
			} else {
				mHightLight.remove();
			}
		} else if (id == R.id.view) {
			// Leaving black mode brings back any permission dialog the user has not dismissed yet.
			if (!isHide) {
				black_layout.setVisibility(View.GONE);
				tipmsg.setVisibility(View.VISIBLE);
				title_layout.setVisibility(View.VISIBLE);
				layoutNetworkState.setVisibility(View.VISIBLE);

				if (!isLocationEnabled && !isLocationPermissionDialogShowed) {
					layout_dialog_location_permission.setVisibility(View.VISIBLE);
				}
				if (!getrecordPermission && !isRecodPermissionDialogShowed) {
					layout_dialog_record_permission.setVisibility(View.VISIBLE);
				}

				isHide = true;
			}
			// Outside the guide, tapping stops the automatic blackout for good: the handler is
			// nulled, so onSessionStarted and showTipMask3 cannot start it again.
			if (!isCallGuideShow) {
				if (blackScreen_handler != null) {
					blackScreen_handler.removeCallbacks(blackScreen_runnable);
					blackScreen_handler = null;
				}
				title.setText("摇一摇可连线客服");
			}
		} else if (id == R.id.tv_alarm_voice) {
			layout_alarm_voice_on.setVisibility(View.GONE);
			layout_alarm_voice_off.setVisibility(View.VISIBLE);
			// The flag keeps a second tap from creating another player while one is already
			// playing.
			if (!isAlarmVoiceOn) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
				star_warnMedia(voiceType);
				isAlarmVoiceOn = true;
			}
		} else if (id == R.id.tv_alarm_voice_off) {
			layout_alarm_voice_on.setVisibility(View.VISIBLE);
			layout_alarm_voice_off.setVisibility(View.GONE);
			if (isAlarmVoiceOn) {
				stop_warnMedia();
				isAlarmVoiceOn = false;

			}
		} else if (id == R.id.btn_record) {
			layout_blank_screen.setVisibility(View.INVISIBLE);
			// The HTTP client is torn down before control_off, which calls exit.
			NorvivikAsyncHttpClient.destory();
			control_off();
		} else if (id == R.id.tv_selector) {
			// The button stays disabled until onPreviewStarted, so the camera cannot be switched
			// twice while a switch is in progress.
			tv_selector.setEnabled(false);
			if (mSession != null) {
				mSession.switchCamera();
			}
		} else if (id == R.id.tv_wait) {
			layout_camera.setVisibility(View.VISIBLE);
			layout_hide.setVisibility(View.VISIBLE);
			layout_wait.setVisibility(View.GONE);
			is_wait = true;
		} else if (id == R.id.know_btn) {
			layout_blank_screen.setVisibility(View.INVISIBLE);
			SharedPreferences.Editor blank_screen_editor = blank_screen_sp.edit();
			blank_screen_editor.putBoolean("blank_screen_first", false);
			blank_screen_editor.commit();
		} else if (id == R.id.content) {
			// After the tip was seen and before the countdown finishes, a tap cancels the
			// blackout: the runnable keeps counting but no longer updates the title or blacks out.
			if (!isFirstBlankScreen && !hasTenSecond) {
				isBlankScreenAtTen = false;
				title.setText("摇一摇可连线客服");
			}
		} else if (id == R.id.record_ok_btn) {
			layout_dialog_record_permission.setVisibility(View.GONE);
			isRecodPermissionDialogShowed = true;
		} else if (id == R.id.location_ok_btn) {
			layout_dialog_location_permission.setVisibility(View.GONE);
			isLocationPermissionDialogShowed = true;
		}

	}

	/**
	 * Shared shutdown for the back key, end button, time limit, failed setup and returns from the
	 * dialler; it may run more than once, and the screen finishes through message 12 two seconds
	 * after the last call.
	 */
	private void control_off() {
		if (!isExit) {
			isExit = true;
			if (mSession != null) {
				if (mSession.getAudioTrack() != null) {
					mSession.getAudioTrack().setFileOutputInterface(null);
				}
				if (mSession.getVideoTrack() != null) {
					mSession.getVideoTrack().setFileOutputInterface(null);
				}
				try {
					mSession.syncStop();
					mSession.release();
					mSurfaceView.getHolder().removeCallback(this);
					mSession = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The session's files are closed before their folder is deleted below.
			for (BufferedOutputStream bos : new BufferedOutputStream[]{h264Bos, audioBos, adtsBos}) {
				try {
					if (bos != null) {
						bos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (audioManager != null) {
			// Restores the music volume saved in onCreate.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current_volume, AudioManager.FLAG_PLAY_SOUND);
		}
		stop_warnMedia();
		if (isShaked == false) {
			exit("0");
		}
		// The end dialog matches the current mode (normal or black) and is shown only once and
		// never after a shake.
		if (isHide) {
			if (!isCloseAct && !is_shake_now) {
				showDialog();
			}
		} else {
			if (!isCloseAct && !is_shake_now) {
				showDialog_off();
			}

		}
		isCloseAct = true;
		if (h264Decode != null) {
			h264Decode.closeDecode();
		}
		NorvivikAsyncHttpClient.destory();
		if (blackScreen_handler != null) {
			blackScreen_handler.removeCallbacks(blackScreen_runnable);
			blackScreen_handler = null;
		}
		removeMessage();
		// The whole per-run folder, including recorded audio and pictures, is deleted recursively;
		// the streams were closed above.
		if (root_dir != null) {
			DeleteFile(root_dir);
		}
		isSetup = false;
		isCloseAct = true;
		locationTimer.cancel();
		time = 0;
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Clears pending messages, uploads and the timer's work, then schedules message 12, which
		// calls finish.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.sendEmptyMessageDelayed(12, 2000);

	}

	long saveTime;

	/**
	 * Created on the main thread when the activity is constructed, so every case runs on the UI
	 * thread; network and Session callbacks reach the views through it.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 113: // 录音权限获取失败
					// A missing record permission is only flagged while no audio chunk has been
					// uploaded; the dialog appears in normal mode unless already dismissed, and
					// the flash is turned off.
					if (!isUploadAudioFileSuccess) {
						getrecordPermission = false;
						Timber.v("getrecordPermission=" + getrecordPermission);
						Timber.v("Constants.SHOW_RECORD_NOTICE");
						Timber.v("isHide=" + isHide);
						if (isHide && !isRecodPermissionDialogShowed) {
							layout_dialog_record_permission.setVisibility(View.VISIBLE);
						}
						if (mSession != null && mSession.getVideoTrack() != null) {
							mSession.getVideoTrack().setFlashState(false);
						}
					}
					break;
				case 31: // SD卡空间不足
					Timber.e("SD卡空间不够,无法录制本地视频");
					break;
				case 32: // SD卡不存在
					showToast(context, "SD卡不存在");
					break;
				case 107:
					Timber.e("FILE_SAVE_FAILED");
					break;
				case 106:
					Timber.e("SESSION_EXPIRED");
					isSessionExpired = true;
					break;
				case 105:
					Timber.e("SESSION_EXCEPTION");
					showToast(context, "值守中心连接失败");
					if (isNetworkNormal) {
						isNetworkNormal = false;
						startNetworkExceptionAnimation();
					}
					break;
				case 104:
					Timber.e("SESSION_FAILED");
					showToast(context, "值守中心连接失败！");
					// A failed start closes the screen only before the session was set up; the
					// network icon switches to the error animation.
					if (!isSetup) {
						control_off();
					}
					if (isNetworkNormal) {
						isNetworkNormal = false;
						startNetworkExceptionAnimation();
					}
					break;
				case 100: // 会话建立成功，开始计时
					// Marks the server session active, shows the camera layout and restarts the
					// one-second timer from scratch, replacing any earlier timer.
					isSetup = true;

					layout_camera.setVisibility(View.VISIBLE);
					layout_hide.setVisibility(View.VISIBLE);
					layout_wait.setVisibility(View.GONE);

					layout_count_time.setVisibility(View.VISIBLE);
					if (timerTask != null) {
						timerTask.cancel();
						timerTask = null;
					}
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timerTask = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											time++;
											// The clock is zero-padded, for example 75 s gives min
											// "01" and sec 15, so "00:01:15", and 3725 s gives
											// "01:02:05"; from 86400 s on, the text stops
											// changing.
											if (time < 60) {
												if (time < 10) {
													recordTimeText = "00:00:0" + time;
												} else {
													recordTimeText = "00:00:" + time;
												}
											//总时间大于1分钟小于一小时
											} else if (time >= 60 && time < 3600) {
												min = ("" + time / 60).length() == 2 ? "" + time / 60 : "0" + time / 60;
												sec = time - (Integer.parseInt(min)) * 60;
												if (sec < 10) {
													recordTimeText = "00:" + min + ":0" + sec;
												} else {
													recordTimeText = "00:" + min + ":" + sec;
												}
											//总时间大于一小时
											} else if (time >= 3600 && time < 86400) {
												//小时
												hour = ("" + time / 3600).length() == 2 ? "" + time / 3600 : "0" + time / 3600;
												min = ("" + (time - Integer.parseInt(hour) * 3600) / 60).length() == 2 ? "" + (time - Integer.parseInt(hour) * 3600) / 60 : "0" + (time - Integer.parseInt(hour) * 3600) / 60;
												sec = time - (Integer.parseInt(hour)) * 3600 - (Integer.parseInt(min)) * 60;

												if (sec < 10) {
													recordTimeText = hour + ":" + min + ":0" + sec;
												} else {
													recordTimeText = hour + ":" + min + ":" + sec;
												}
											}

											// A heartbeat goes out on every even second.
											if (time % 2 == 0) {
												heartbeat();
											}

											// On the first tick recordingTime loads the default,
											// for example 300, and is then decremented to 299, so
											// the bar and the remaining-time text show 4 min 59 s.
											if (recordingTime == 0) {
												recordingTime = default_recording_time;
											}
											recordingTime--;
											if (recordingTime >= 0) {
												progressBar.setMax(default_recording_time);
												progressBar.setProgress(recordingTime);
												totaltime_min = default_recording_time / 60;
												remaining_time_min = recordingTime / 60;
												remaining_time_sec = recordingTime % 60;
												tv_totalTime.setText(totaltime_min + "分");
												tv_remainingTime.setText("还剩 " + remaining_time_min + " 分 " + remaining_time_sec + " 秒");
											}
											// Ten seconds before the limit, for example tick 290
											// of 300, the countdown is reset to 10, the phone
											// vibrates for 2 s and the extension popup matching
											// the current mode is shown.
											if (default_recording_time - time == 10) {
												count_time = 10;
												if (mVibrator != null) {
													mVibrator.vibrate(2000);
												}
												if (count_time == 8) {
													mVibrator.cancel();
												}
												if (isHide) {
													if (!popupWindow_screen_on.isShowing() && !popupWindow_screen_off.isShowing()) {
														popupWindow_screen_on.showAtLocation(content, Gravity.BOTTOM, 0, 0);
													}
												} else {
													if (!popupWindow_screen_on.isShowing() && !popupWindow_screen_off.isShowing()) {
														popupWindow_screen_off.showAtLocation(content, Gravity.BOTTOM, 0, 0);
													}
												}
											}
											// Each tick while a popup is shown lowers the
											// countdown; at 0 the popup closes and the session
											// ends unless an extension was confirmed first.
											if (popupWindow_screen_on.isShowing() || popupWindow_screen_off.isShowing()) {
												if (count_time > 0) {
													count_time--;
													if (popupWindow_screen_off.isShowing()) {
														tv_count_off.setText(count_time + "s");
													}
													if (popupWindow_screen_on.isShowing()) {
														tv_count_on.setText(count_time + "s");
													}
												} else {
													if (popupWindow_screen_off.isShowing()) {
														popupWindow_screen_off.dismiss();
													}
													if (popupWindow_screen_on.isShowing()) {
														popupWindow_screen_on.dismiss();
													}
													control_off();
												}
											}

											// Reaching the limit ends the session; an extension
											// raises default_recording_time, so this moment moves
											// later.
											if (default_recording_time == time) {
												if (popupWindow_screen_off.isShowing()) {
													popupWindow_screen_off.dismiss();
												}
												if (popupWindow_screen_on.isShowing()) {
													popupWindow_screen_on.dismiss();
												}
												control_off();
											}


										}
									});
						}
					};
					// The TimerTask runs on the timer's own thread, which is why each tick is sent
					// through runOnUiThread.
					timer = new Timer();
					timer.schedule(timerTask, 0, 1000);
					heartbeat();
					startNetworkNormalAnimation();
					// The three-step call guide is shown the first time only, and isCallGuideShow
					// changes how taps on the visibility views behave until it ends.
					if (!MediaPrefs.getInstance().isShowCallGuide()) {
						showTipMask1();
						isCallGuideShow = true;
					}
					break;
				case 12: // 退出页面
					finish();
					break;
				case 16: // 值守中心挂机
					showToast(context, "值守中心挂机");
					if (!isSetup) {
						control_off();
					}
					break;
				case 103: // 上传队列中的下一张图片
					if (!isSetup) {
						return;
					}
					// Takes one picture from the queue; the chain ends when the queue is empty,
					// and picture uploads restart it through their onFinish.
					if (fileInfos == null) {
						return;
					}
					try {
						fileInfo = fileInfos.poll();
						if (fileInfo == null) {
							Timber.e(">>>>>>>>>fileInfo==null");
							isStartUploadJPEG = false;
							return;
						}
						// If an upload is still in flight, the picture just taken from the queue
						// is not sent; it is only deleted when space is low.
						if (!isJPEGSending) {
							uploadFile(new File(fileInfo.getFilePath()), fileInfo.getFixfileName(), fileInfo.getFileType());
						} else {
							Timber.e(">>>>>>>isJPEGSending:" + isJPEGSending);
							if (CheckSDcard.getSDFreeSize() < SD_MIN_FREE_SIZE) {
								file = new File(fileInfo.getFilePath());
								if (file != null) {
									file.delete();
								}
							}

						}
					} catch (Exception eee) {
						Timber.e(">>>>>>>>>>>>>>fileInfos.poll()" + "  Exception eee:" + eee.getMessage());
						isStartUploadJPEG = false;
						eee.printStackTrace();

					}
					break;
				case 110: // 拍照完成，加入上传队列
					if (!isSetup) {
						return;
					}
					if (fileInfos != null) {
						// When more than 3 pictures are waiting, the oldest is dropped before the
						// new one is added.
						if (fileInfos.size() > 3) {
							fileInfos.poll();
						}
						fileInfo = new FileInfo();
						fileInfo.setFilePath((String) msg.obj);
						fileInfo.setFixfileName("jpeg");
						fileInfo.setFileType("video");
						fileInfos.add(fileInfo);
					}
					// isStartUploadJPEG is set by picture upload completion, so a new picture
					// starts the chain only when none is running.
					if (!isStartUploadJPEG) {
						mHandler.sendEmptyMessage(103);
					}
					break;
				case 108:
					if (!isSetup) {
						return;
					}
					try {
						// The message carries the path of a closed audio chunk.
						uploadAudioFile(new File((String) msg.obj), "aac", "audio");//发送aac音频文件
					} catch (Exception eee) {
						eee.printStackTrace();
					}

					break;
			}

		}
	};
	/**
	 * Scratch file used by message 103 to delete a skipped picture.
	 */
	File file = null;

	private String getDirectory() {
		// Each run gets its own folder under external storage named with the local start time, so
		// runs never share files.
		return Environment.getExternalStorageDirectory().toString() + "/bodyGuard/" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "/";
	}

	private boolean createDirectory() {
		// Without external storage, message 32 shows a toast and false is returned; low space only
		// posts message 31 and the folders are still created.
		if (!CheckSDcard.ExistSDCard()) {
			mHandler.sendEmptyMessage(32);
			return false;
		} else {
			if (CheckSDcard.getSDFreeSize() < SD_MIN_FREE_SIZE) {
				mHandler.sendEmptyMessage(31);
			}
			root_dir = new File(getDirectory());
			if (!root_dir.exists()) {
				root_dir.mkdirs();
			}
			video_dir = new File(root_dir.getPath() + "/video");
			if (!video_dir.exists()) {
				video_dir.mkdirs();
			}
			audio_dir = new File(root_dir.getPath() + "/audio");
			if (!audio_dir.exists()) {
				audio_dir.mkdirs();
			}
			jpeg_dir = new File(root_dir.getPath() + "/jpeg");
			if (!jpeg_dir.exists()) {
				jpeg_dir.mkdirs();
			}
			adts_dir = new File(root_dir.getPath() + "/adts");
			if (!adts_dir.exists()) {
				adts_dir.mkdirs();
			}
			return true;
		}

	}


	@Override
	public void onBitrateUpdate(long bitrate) {

	}

	@Override
	public void onSessionError(int reason, int streamType, Exception e) {
		Timber.e(">>>>>>>>>>>>>>>>>>onSessionError() e" + e.getMessage());
		// Any Session error dismisses the wait dialog first.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		switch (reason) {
			case Session.ERROR_CAMERA_ALREADY_IN_USE:
				Timber.e("ERROR_CAMERA_ALREADY_IN_USE");
				break;
			case Session.ERROR_CAMERA_HAS_NO_FLASH:
				Timber.e("ERROR_CAMERA_HAS_NO_FLASH");
				break;
			// An unsupported video setting shows an alert naming the quality and returns without
			// further logging.
			case Session.ERROR_CONFIGURATION_NOT_SUPPORTED:
				Timber.e("ERROR_CONFIGURATION_NOT_SUPPORTED");
				VideoQuality quality = mSession.getVideoTrack().getVideoQuality();
				logError("The following settings are not supported on this phone: " + quality.toString() + " (" + e.getMessage() + ")");
				e.printStackTrace();
				return;
			case Session.ERROR_INVALID_SURFACE:
				Timber.e("ERROR_INVALID_SURFACE");
				return;
			case Session.ERROR_STORAGE_NOT_READY:
				Timber.e("ERROR_STORAGE_NOT_READY");
				break;
			case Session.ERROR_OTHER: // IO错误，音频流出错时提示录音权限
				// An error on the audio stream is taken as a missing record permission unless the
				// user already dismissed that dialog.
				if (streamType == Session.STREAM_AUDIO && !isRecodPermissionDialogShowed) {
					Timber.v("Session.ERROR_OTHER");
					mHandler.sendEmptyMessage(113);
				}
				Timber.e("ERROR_IO");
				break;
		}
		if (e != null) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPreviewStarted() {
		Timber.e(">>>>>>>>>>>>>>>>>>onPreviewStarted()");
		// Re-enables the camera switch that onClick disabled.
		if (tv_selector != null) {
			tv_selector.setEnabled(true);
		}
	}

	@Override
	public void onSessionConfigured() {
		Timber.e(">>>>>>>>>>>>>>>>>>onSessionConfigured()");
        /*
         * 初始化音视频数据配置完成后，可以去掉加载进度条了
        */
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		// Starting the Session here leads to onSessionStarted.
		if (mSession != null) {
			try {
				mSession.syncStart();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSessionStarted() {
		Timber.e(">>>>>>>>>>>>>>>>>>onSessionStarted()");
		// Runs its setup only until the server session exists: with the guide seen, the blackout
		// countdown starts; pending messages are dropped; and the server session is requested
		// once.
		if (!isSetup) {
			waitDialog.dismiss();
			if (MediaPrefs.getInstance().isShowCallGuide()) {
				if (blackScreen_handler != null) {
					blackScreen_handler.postDelayed(blackScreen_runnable, 1000);
				}
				title.setText("10秒后黑屏，摇一摇可连线客服");
			}
			removeMessage();
			if (!isSessionStart) {
				getHttpSession();
			}
		}
	}

	@Override
	public void onSessionStopped() {
		Timber.e(">>>>>>>>>>>>>>>>>>onSessionStopped()");
	}

	@Override
	public void writeAudioFileFromBytes(byte[] data, int offset, int length, boolean hasADTSHeader) {
		Timber.e(" AUDIO writeAudioFileFromBytes dataLen:" + length);
		if (audioBos != null) {
			countAACNum++;
			try {
				// When the encoder output lacks a header, a 7-byte header for a frame of length
				// plus 7 bytes goes before the data in the full file and the chunk.
				if (!hasADTSHeader) {
					audioBos.write(addADTStoPackage(audioPacketHeader, length + 7));
					audioBos.flush();

					adtsBos.write(addADTStoPackage(audioPacketHeader, length + 7));
					audioBos.flush();
				}
				audioBos.write(data, offset, length);
				audioBos.flush();

				adtsBos.write(data, offset, length);
				adtsBos.flush();

				// After 21 frames the chunk is closed, its path is sent for upload with message
				// 108 and a new chunk is opened; if the handler is already gone, it returns
				// without opening one.
				if (countAACNum == 21) {// 每21帧切分出一个adts文件上传
					adtsBos.close();
					adtsBos = null;
					if (aacFilePath != null) {
						if (mHandler == null) {
							return;
						}
						Message message = new Message();
						message.what = 108;
						message.obj = aacFilePath;
						mHandler.sendMessage(message);
					}
					aacFilePath = getAdtsFileOutputStream();
					countAACNum = 0;
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

	}

	private int count = 0;
	private byte[] sps = null;
	private byte[] pps = null;
	private byte[] head = new byte[]{0, 0, 0, 1};
	/**
	 * Set by getHttpSession so onSessionStarted requests the server session only once.
	 */
	private boolean isSessionStart;
	/**
	 * True while a picture upload is in flight; message 103 checks it before sending the next
	 * picture.
	 */
	boolean isJPEGSending;
	/**
	 * Shake time from the "surplusTime" extra; onShake only dials when it is above 0.
	 */
	private int surplusTime;

	@Override
	public void writeVideoFileFromBytes(boolean isIFrame, byte[] data, int offset, int length) {
		Timber.e("VIDEO writeVideoFileFromBytes dataLen:" + length);
	}

	@Override
	public void decodeIFrameFromBytes(byte[] data, int offset, int length) {
		Timber.e("decodeIFrameFromBytes dataLen:" + length);
		// Copies the first length bytes from index 0 into a new array, so the decoder thread gets
		// its own copy sized like the source.
		byte[] frame = new byte[data.length];
		System.arraycopy(data, 0, frame, 0, length);
		if (h264Decode != null && h264Decode.getHandler() != null) {
			Message msg = new Message();
			msg.what = DECODE_MSG;
			msg.arg1 = 640;
			msg.arg2 = 480;
			msg.obj = frame;
			h264Decode.getHandler().sendMessage(msg);
		}
	}


	/**
	 * Only the frame length varies: its top 2 bits go into byte 3, the next 8 into byte 4 and the
	 * low 3 into byte 5; for a packetLen of 107, bytes 3 to 5 become 64, 13 and 127.
	 */
	private byte[] addADTStoPackage(byte[] packet, int packetLen) {
		packet[0] = (byte) 0xFF;
		packet[1] = (byte) 0xF1;
		packet[2] = (byte) 0x6C;
		packet[3] = (byte) (((2 - 1) << 6) + (packetLen >> 11));
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
		packet[6] = (byte) 0xFC;
		return packet;
	}


	/**
	 * Asks for location periodically on locationTimer, which is cancelled on close. A null fix
	 * falls back to the last known location; if both are missing, the previous coordinates stay.
	 */
	private void startLocation() {

		Skeleton.component().location().requestPeriodically(locationTimer, 2000, 1000, new LocationFacade.ResultCallback() {
			@Override
			public void onReceiveLocation(@Nullable Geolocation geolocation) {
				if (geolocation != null) {
					if (postInfo == null) {
						postInfo = new PostInfo();
					}
					// The start and heartbeat requests read these coordinates; they keep their
					// previous values until a fix arrives.
					postInfo.setLat(geolocation.getLatitude());
					postInfo.setLng(geolocation.getLongitude());

					Timber.e("latitude:" + postInfo.getLat() + "   " + "longitude:" + postInfo.getLng());
				} else {
					Geolocation lastKnownLocation = Skeleton.component().location().lastKnownLocation();
					if (lastKnownLocation != null) {
						if (postInfo == null) {
							postInfo = new PostInfo();
						}
						postInfo.setLat(lastKnownLocation.getLatitude());
						postInfo.setLng(lastKnownLocation.getLongitude());

						Timber.e("latitude:" + postInfo.getLat() + "   " + "longitude:" + postInfo.getLng());
					}
				}
			}
		});


	}

	private void initPopupWindowScreenOn() {

		// The extension popup used in normal mode; it shares the progress field with the
		// black-mode popup.
		view_on = getLayoutInflater().inflate(R.layout.call_recordingtime_popup_screen_on, null);
		popupWindow_screen_on = new PopupWindow(view_on, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow_screen_on.setOutsideTouchable(true);
		seekBar_recording_time_on = (SeekBar) view_on.findViewById(R.id.seekbar_recording_time);
		tv_ok_on = (TextView) view_on.findViewById(R.id.tv_popup_button_ok);
		tv_cancel_on = (TextView) view_on.findViewById(R.id.tv_popup_button_cancel);
		tv_count_on = (TextView) view_on.findViewById(R.id.tv_popup_count);
		progress = 0;
		seekBar_recording_time_on.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snaps the released thumb to one of three stops, for example 7 goes to 10 and 15
				// goes to 20.
				if (progress <= 5) {
					seekBar.setProgress(0);
				} else if (progress > 5 && progress < 15) {
					seekBar.setProgress(10);
				} else if (progress >= 15) {
					seekBar.setProgress(20);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int prognew, boolean fromUser) {
				progress = prognew;
			}
		});

		tv_ok_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stops 0, 10 and 20 add 300, 600 and 1200 seconds to both the limit and the
				// remaining time.
				if (seekBar_recording_time_on.getProgress() == 0) {
					addRecordingTime = 300;
				} else if (seekBar_recording_time_on.getProgress() == 10) {
					addRecordingTime = 600;
				} else if (seekBar_recording_time_on.getProgress() == 20) {
					addRecordingTime = 1200;
				}
				default_recording_time += addRecordingTime;
				recordingTime += addRecordingTime;
				popupWindow_screen_on.dismiss();
				// The tips are shown again once the popup closes.
				tipmsg.setVisibility(View.VISIBLE);
			}
		});

		tv_cancel_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addRecordingTime = 0;
				popupWindow_screen_on.dismiss();
				tipmsg.setVisibility(View.VISIBLE);

			}
		});
	}

	private void initPopupWindowScreenOff() {
		// Black-mode variant of the extension popup with the same stops and amounts, but it leaves
		// the tip area alone on close.
		view_off = getLayoutInflater().inflate(R.layout.call_recordingtime_popup_screen_off, null);
		popupWindow_screen_off = new PopupWindow(view_off, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow_screen_off.setOutsideTouchable(true);
		seekBar_recording_time_off = (SeekBar) view_off.findViewById(R.id.seekbar_recording_time);
		tv_ok_off = (TextView) view_off.findViewById(R.id.tv_popup_button_ok);
		tv_cancel_off = (TextView) view_off.findViewById(R.id.tv_popup_button_cancel);
		tv_count_off = (TextView) view_off.findViewById(R.id.tv_popup_count);
		progress = 0;
		seekBar_recording_time_off.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (progress <= 5) {
					seekBar.setProgress(0);
				} else if (progress > 5 && progress < 15) {
					seekBar.setProgress(10);
				} else if (progress >= 15) {
					seekBar.setProgress(20);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int prognew, boolean fromUser) {
				progress = prognew;
			}
		});

		tv_ok_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seekBar_recording_time_off.getProgress() == 0) {
					addRecordingTime = 300;
				} else if (seekBar_recording_time_off.getProgress() == 10) {
					addRecordingTime = 600;
				} else if (seekBar_recording_time_off.getProgress() == 20) {
					addRecordingTime = 1200;
				}
				default_recording_time += addRecordingTime;
				recordingTime += addRecordingTime;
				popupWindow_screen_off.dismiss();
			}
		});

		tv_cancel_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addRecordingTime = 0;
				popupWindow_screen_off.dismiss();
			}
		});
	}

	private void showDialog() {
		customDialog = new CustomDialog(this);
		customDialog.setTitle(R.string.body_call__service_end);
		// The duration is added once the timer has produced clock text.
		if (recordTimeText != "") {
			customDialog.setMessage("服务时长" + recordTimeText);
		}
		customDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customDialog != null && customDialog.isShowing()) {
					customDialog.dismiss();
				}
			}
		});
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}

	private void showDialog_off() {
		customDialogOff = new CustomDialogOff(PProtectActivity.this);
		customDialogOff.setTitle(R.string.body_call__service_end);
		if (recordTimeText != "") {
			customDialogOff.setMessage("服务时长" + recordTimeText);
		}
		customDialogOff.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customDialogOff != null && customDialogOff.isShowing()) {
					customDialogOff.dismiss();
				}
			}
		});
		customDialogOff.setCanceledOnTouchOutside(false);
		customDialogOff.show();
	}


	/**
	 * Shown once on the first shake when no shake time remains.
	 */
	private void showSurplusTimeNotEnough() {
		customDialog = new CustomDialog(this);
		customDialog.setTitle("");
		customDialog.setMessage("您的摇一摇服务时长不足，无法享有客服服务。");
		customDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customDialog != null && customDialog.isShowing()) {
					customDialog.dismiss();
				}
			}
		});
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}

	/**
	 * Releases any playing alarm first, then loops the sound for the given type.
	 */
	private void star_warnMedia(int vType) {
		stop_warnMedia();


		if (vType == VOICE_TYPE_ONE) {
			warn_mMediaPlayer = MediaPlayer.create(this, R.raw.warn_voice_one);
			Log.d("star_warnMedia", "VOICE_TYPE_ONE================");
		} else if (vType == VOICE_TYPE_TWO) {
			warn_mMediaPlayer = MediaPlayer.create(this, R.raw.warn_voice_two);
		}
		warn_mMediaPlayer.setLooping(true);
		warn_mMediaPlayer.start();
	}

	/**
	 * Releases the player but keeps the field, so a later call releases the same object again.
	 */
	private void stop_warnMedia() {
		if (warn_mMediaPlayer != null) {
			warn_mMediaPlayer.release();
		}
	}

	/**
	 * true shows the black overlay and hides the title, tips, icon and dialogs; false restores
	 * them, bringing back permission dialogs not yet dismissed.
	 */
	private void screen_off(boolean b) {
		if (b) {
			black_layout.setVisibility(View.VISIBLE);
			tipmsg.setVisibility(View.GONE);
			title_layout.setVisibility(View.GONE);
			layoutNetworkState.setVisibility(View.GONE);
			layout_dialog_record_permission.setVisibility(View.GONE);
			layout_dialog_location_permission.setVisibility(View.GONE);
			isHide = false;
		} else {
			black_layout.setVisibility(View.GONE);
			tipmsg.setVisibility(View.VISIBLE);
			title_layout.setVisibility(View.VISIBLE);
			layoutNetworkState.setVisibility(View.VISIBLE);

			if (!isLocationEnabled && !isLocationPermissionDialogShowed) {
				layout_dialog_location_permission.setVisibility(View.VISIBLE);
			}
			if (!getrecordPermission && !isRecodPermissionDialogShowed) {
				layout_dialog_record_permission.setVisibility(View.VISIBLE);
			}

			isHide = true;
		}
	}


	/**
	 * Depth-first: a directory's contents are deleted before the directory itself, since a folder
	 * that is not empty cannot be removed.
	 */
	public void DeleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
				} else {
					for (File f : files) {
						DeleteFile(f);
					}
					file.delete();
				}
			}
		}
	}

	public boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		// From API 19 the location mode setting is read; if it is missing the mode stays 0, which
		// equals LOCATION_MODE_OFF, so false is returned.
		if (Build.VERSION.SDK_INT >= 19) {
			Timber.e("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			Timber.e("locationMode=" + locationMode);
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			Timber.e("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
			// Older versions treat an empty list of allowed providers as location off.
			locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			Timber.e("locationProviders=" + locationProviders);
			return !TextUtils.isEmpty(locationProviders);
		}


	}

	/**
	 * Swaps the icon to the error animation and records the state; upload callbacks check
	 * isNetworkNormal so the same animation is not restarted.
	 */
	private void startNetworkExceptionAnimation() {
		if (networkNormalTransition != null && networkNormalTransition.isRunning()) {
			networkNormalTransition.stop();
		}

		layoutNetworkState.setVisibility(View.VISIBLE);
		imgNetworkState.setBackgroundResource(R.drawable.network_exception_animation);
		networkExceptionTransition =
				(AnimationDrawable) imgNetworkState.getBackground();
		networkExceptionTransition.start();
		isNetworkNormal = false;
	}

	/**
	 * Swaps the icon to the normal animation and records the state.
	 */
	private void startNetworkNormalAnimation() {
		if (networkExceptionTransition != null && networkExceptionTransition.isRunning()) {
			networkExceptionTransition.stop();
		}

		layoutNetworkState.setVisibility(View.VISIBLE);
		imgNetworkState.setBackgroundResource(R.drawable.network_normal_animation);
		networkNormalTransition =
				(AnimationDrawable) imgNetworkState.getBackground();
		networkNormalTransition.start();
		isNetworkNormal = true;
	}


	/**
	 * First guide step: highlights the network icon and places its tip at half the right margin
	 * and twice the icon's bottom, for example a bottom of 120 gives a top margin of 240; tapping
	 * moves to step two.
	 */
	private void showTipMask1() {

		mHightLight = new HighLight(this).addHighLight(R.id.img_network_icon, R.layout.app_call_intro_01, new HighLight.OnPosCallback() {
			@Override
			public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
				marginInfo.rightMargin = rightMargin / 2;
				marginInfo.topMargin = rectF.bottom * 2;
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

		mHightLight = new HighLight(this).addHighLight(R.id.isVisibilityView, R.layout.app_call_intro_02, new HighLight.OnPosCallback() {
			@Override
			public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
				marginInfo.rightMargin = rightMargin;
				// Places the tip one and a half heights above the view, for example a top of 800
				// and a height of 100 give 650.
				marginInfo.topMargin = rectF.top - rectF.height() * 3 / 2;
			}
		}).setClickCallback(new HighLight.OnClickCallback() {
			@Override
			public void onClick() {
				showTipMask3();
			}
		});
		mHightLight.show();
	}

	/**
	 * Last guide step: a full-screen popup whose button marks the guide seen, shows the
	 * blank-screen tip and starts the blackout countdown.
	 */
	private void showTipMask3() {

		View maskView = getLayoutInflater().inflate(R.layout.app_call_intro_03, null);
		mask_pop = new PopupWindow(maskView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mask_pop.setFocusable(true);
		mask_pop.setBackgroundDrawable(new BitmapDrawable());
		View knowBtn = maskView.findViewById(R.id.call_iv_tip_04);
		knowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mask_pop.dismiss();
				isCallGuideShow = false;
				MediaPrefs.getInstance().setShowedCallGuide(true);
				layout_blank_screen.setVisibility(View.VISIBLE);
				if (blackScreen_handler != null) {
					blackScreen_handler.postDelayed(blackScreen_runnable, 1000);
				}
				title.setText("10秒后黑屏，摇一摇可连线客服");
			}
		});

		mask_pop.showAtLocation(content, Gravity.CENTER, 0, 0);
	}

}
