/*
 * Probes the device's recorders by making two short test recordings and saves the derived stream
 * parameters in StreamPrefs preferences. onCreate opens the camera and builds an H.264 MPEG-4
 * video recorder. Once the preview surface exists, surfaceCreated starts that recorder and a
 * separate AAC ADTS audio recording, each capped at 5 s. When a recorder hits its limit, its
 * listener stops it, reads the file (MP4Config for the video, the ADTS header for the audio) and
 * sets a flag, and the second to finish closes the activity. Any failure, or an audio file still
 * under 1 KB after 15 s, hides the blank layout and shows a one-time dialog whose button leaves.
 */
package com.norvivik.doyao.call.activity;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvivik.doyao.call.R;
import com.norvivik.doyao.call.activity.customview.CustomDialog;
import com.norvivik.doyao.call.utils.PermissionsManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import net.majorkernelpanic.streaming.data.prefs.StreamPrefs;
import net.majorkernelpanic.streaming.mp4.MP4Config;

import timber.log.Timber;

/*
 *
 * 测试手机ADTS音频编码是否支持
 *
 * */
public class GetMediaParamActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Request code used by verifyStoragePermissions, which asks for both entries of
     * PERMISSIONS_STORAGE at once.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Video recorder for the H.264 test. It is set to null once stopped and released, and
     * surfaceCreated treats null as a signal to rebuild camera and recorder.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Audio-only recorder for the ADTS test, kept separate from the video recorder so both can
     * record at the same time.
     */
    private MediaRecorder mMediaAduioRecorder;
    /**
     * Opened by initCamera and set to null by freeCameraResource. If open fails it stays null,
     * initMediaRecorder's stopPreview then throws, and the dialog appears.
     */
    private Camera camera;
    private SurfaceHolder mSurfaceHolder;
    private Button mStartButton,mStopButton,mBackButton;
    private SurfaceView mSurfaceView;
    
    private LinearLayout getParameterLayout;

    /**
     * Filled from the first ADTS frame header in the audio test; mConfig packs profile,
     * sampling-rate index and channel into the value stored in preferences.
     */
    private int mConfig,mChannel,mProfile,mSamplingRateIndex;
    /**
     * Shared by testADTS, which records into this file, and by the 15 s timer, which checks its
     * size.
     */
    final String AUDIO_TESTFILE = Environment.getExternalStorageDirectory().getPath()+"/doyao-bodyguard-test.adts";
    /**
     * Message code the timer thread posts to mHandler so the dialog is shown on the main thread.
     */
    final int SHOW_PERMISSION_DIALOG = 1;
    /**
     * Same object as this; passed to the PermissionsManager checks.
     */
    Activity instance ;
    static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    /**
     * Created on the first showDialog call and then kept, so the dialog is built and shown at most
     * once.
     */
    private CustomDialog customDialog = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Each flag is set when its test succeeds, and whichever listener sets the second one finishes
     * the activity.
     */
    boolean isAudioParamOK = false,isVideoParamOK = false;

    public GetMediaParamActivity() {
    }

    /**
     * Order matters: init binds the views and holder before initCamera attaches the preview to
     * mSurfaceHolder, and initMediaRecorder needs the opened camera. Recording starts later in
     * surfaceCreated, because setPreviewDisplay needs a live surface.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_get_media_param);

        instance = this;

        checkPermission();
        init();
        // Runs once on the Timer thread 15 s after onCreate. A file under 1024 bytes means audio
        // was not written, and a missing file reports length 0, so it counts too. The task only
        // posts a message, because views may be touched only on the main thread.
        timerTask = new TimerTask() {
            public void run() {
                Timber.e("TimerTack start");
                File file = new File(AUDIO_TESTFILE);
                Timber.e("file.letngth="+file.length());
                if (file.length() < 1024) {
                    mHandler.sendEmptyMessage(SHOW_PERMISSION_DIALOG);
                }
            }
        };
        timer = new Timer();
        // onDestroy and the handler cancel this timer, so the check does not fire after either of
        // them.
        timer.schedule(timerTask, 15*1000);


        //初始化Camera
        initCamera();
        //初始化MediaRecorder
        initMediaRecorder();
    }

    /**
     * Each of the three buttons gets its own listener instance; all of them dispatch on the view
     * id.
     */
    private void init(){
        mStartButton = (Button) findViewById(R.id.start_button);
        mStartButton.setOnClickListener(new ButtonClickListenerImpl());

        mStopButton = (Button) findViewById(R.id.stop_button);
        mStopButton.setOnClickListener(new ButtonClickListenerImpl());

        mBackButton = (Button) findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(new ButtonClickListenerImpl());

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // Hidden before every showDialog call.
        getParameterLayout = (LinearLayout) findViewById(R.id.layout_blank_screen);
    }

    /**
     * Builds the video recorder but does not start it; prepare and start happen in surfaceCreated
     * or on the start button. If camera is null, stopPreview throws and the dialog appears, yet
     * the recorder is still built, just without setCamera.
     */
    private void initMediaRecorder(){

        // createNewFile returns false without an error when the file already exists.
        final String TESTFILE = Environment.getExternalStorageDirectory().getPath()+"/doyao-bodyguard-test.mp4";
        Timber.e("Testing H264 support... Test file saved at: " + TESTFILE);
        try {
            File file = new File(TESTFILE);
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The preview is stopped before the camera is handed to the recorder; the 100 ms sleep
            // that follows blocks the calling thread.
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("e.getMessage()="+e.getMessage());

            getParameterLayout.setVisibility(View.GONE);
            showDialog();
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        try {
            // MediaRecorder.setCamera needs an unlocked camera. initCamera has already unlocked
            // it, and an exception here is only logged.
            camera.unlock();
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("e.getMessage()="+e.getMessage());
        }

        // reset恢复到空闲状态，只有处于空闲状态时才能接收setAudioSource
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.reset();

        if (camera != null)
            mMediaRecorder.setCamera(camera);

        // Step 2: Set sources
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        // The setters follow MediaRecorder's state machine: source, then output format, then
        // encoder and its settings, then output file. Calling them out of order throws
        // IllegalStateException.
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

        mMediaRecorder.setVideoSize(640, 480);
        // Models whose name contains one of these three substrings record at 25 fps; all other
        // models record at 15 fps.
        if (Build.MODEL.contains("PLK-") || Build.MODEL.contains("PE-") || Build.MODEL.contains("NXT-")) {
            Timber.v(Build.MODEL);
            mMediaRecorder.setVideoFrameRate(25);
        } else {
            mMediaRecorder.setVideoFrameRate(15);  //视频流帧率
        }
        mMediaRecorder.setOrientationHint(90);
        // 8 * 1024 * 1024 = 8,388,608 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(8 * 1024 * 1024);
        mMediaRecorder.setOutputFile(TESTFILE); //临时文件，自动创建。作用是测试该手机是否支持H264
        // After 5000 ms the recorder stops on its own and reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the listener below.
        mMediaRecorder.setMaxDuration(5000);
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {  //到达最大录制时间时读取H264参数
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    Timber.e("视频已经达到最长录制时间");
                    //libstreaming-h264-mr-15,640,480

                    mBackButton.setVisibility(View.VISIBLE);
                    // A null field means the recorder was already released.
                    // setPreviewDisplay(null) detaches the surface before stop.
                    if(mMediaRecorder != null) {
                        mMediaRecorder.setPreviewDisplay(null);
                        mMediaRecorder.stop();
                        mMediaRecorder.release();
                        mMediaRecorder = null;

                        try {
                            // MP4Config parses the finished file for the H.264 profile-level and
                            // the base64 SPS and PPS, so it must run before the file is deleted.
                            // If parsing throws, the catch hides the layout and shows the dialog,
                            // and isVideoParamOK stays false.
                            MP4Config config = new MP4Config(TESTFILE);
                            File file = new File(TESTFILE);
                            if (!file.delete())
                                Timber.e("Temp file could not be erased");
                            Timber.e("H264 Test succeded...");
                            String key = "libstreaming-h264-mr-15,640,480";
                            // 注意：这里必须要做判断，否则StreamPrefs.getInstance().getPrefs().edit()
                            if (!(StreamPrefs.getInstance().getPrefs() ==null)) {
                                Timber.e("StreamPrefs.getInstance().getPrefs() != null...");
                                SharedPreferences.Editor editor = StreamPrefs.getInstance().getPrefs().edit();
                                // Stored as "profileLevel,SPS,PPS" under a fixed key that names
                                // 640x480 at 15 fps.
                                editor.putString(key,  config.getProfileLevel() + "," + config.getB64SPS() + "," + config.getB64PPS());
                                editor.commit();
                                Timber.e("editor.commit()");
                            }
                            if (!file.delete())
                                Timber.e("Temp file could not be erased");

                            isVideoParamOK = true;
                            // Finishes here only if the audio listener already succeeded;
                            // otherwise the audio listener finishes later.
                            if (isVideoParamOK && isAudioParamOK) {
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Timber.e("initMediaRecorder()>>>onInfo()");
                            getParameterLayout.setVisibility(View.GONE);
                            showDialog();
                        }
                    }
                }
            }
        });

    }

    /**
     * Releases any open camera first, then opens the default camera. If open throws, camera stays
     * null and nothing more happens here. On success the preview is rotated 90 degrees, bound to
     * mSurfaceHolder and started, and the camera is unlocked for the recorder.
     */
    private void initCamera() {
        if(camera != null)
            freeCameraResource();

        try{
            camera = Camera.open();
        }
        catch(Exception e){
            e.printStackTrace();
            freeCameraResource();
        }

        if(camera != null){
            camera.setDisplayOrientation(90);
            try {
                // A failure to bind the preview is only logged; startPreview still runs.
                camera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            camera.startPreview();
            camera.unlock();
        }
    }

    /**
     * lock takes the camera back from MediaRecorder before release. The callers free the recorders
     * first, so the camera is no longer in use. A second call does nothing because camera is null
     * by then.
     */
    private void freeCameraResource() {
        if (camera != null) {
            Timber.e("freeCameraResource()>>>>>>");
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    /**
     * stop throws if a recorder was never started or is already stopped. The exception is logged
     * and the field is still nulled, so a repeated call does nothing.
     */
    private void freeMediaRecorderResource() {
        if(mMediaRecorder != null){
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                mMediaRecorder.stop();
                mMediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder = null;
        }
        if(mMediaAduioRecorder != null){
            try {
                mMediaAduioRecorder.setOnErrorListener(null);
                mMediaAduioRecorder.stop();
                mMediaAduioRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaAduioRecorder = null;
        }
    }

    /**
     * Output format for the audio recorder, chosen in testADTS.
     */
    protected int mOutputFormat;

    protected void setOutputFormat(int outputFormat) {
        mOutputFormat = outputFormat;
    }

    /**
     * Starts the audio test and returns at once; the result arrives in the info listener after 5
     * s. It throws before creating the recorder when external storage is not mounted, and prepare
     * or start can also throw. surfaceCreated shows the dialog on any of these; the start button
     * only logs them.
     */
    private void testADTS() throws IllegalStateException, IOException {

        try {
            // AAC_ADTS is looked up by reflection so this code also runs where the constant is
            // absent; if the lookup fails, the raw value 6 is used.
            Field name = MediaRecorder.OutputFormat.class.getField("AAC_ADTS");
            setOutputFormat(name.getInt(null));
        } catch (Exception ignore) {
            setOutputFormat(6);
        }

        Timber.e("Testing Adts support... Test file saved at: " + AUDIO_TESTFILE);

        // Throws an exception if external storage is not ready
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new IllegalStateException("No external storage or external storage not ready !");
        }

        // Holds the header byte that follows 0xFF plus five more bytes. Only indexes 1 and 2 feed
        // the parameters; index 0 is used only in the logs.
        final byte buffer[] = new byte[9];
        mMediaAduioRecorder = new MediaRecorder();
        mMediaAduioRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaAduioRecorder.setOutputFormat(mOutputFormat);
        mMediaAduioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Mono, 8000 Hz, 16000 bps; the preference key and value written below both assume 8000
        // Hz.
        mMediaAduioRecorder.setAudioChannels(1);
        mMediaAduioRecorder.setAudioSamplingRate(8000);
        mMediaAduioRecorder.setAudioEncodingBitRate(16000);
        mMediaAduioRecorder.setOutputFile(AUDIO_TESTFILE);
        mMediaAduioRecorder.setMaxDuration(5000);

        mMediaAduioRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {  //到达最大录制时间时从ADTS头读取音频参数
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                Timber.e(">>>>>>>>>>>mMediaRecorder.onInfo what:"+what);
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    Timber.e("音频已经达到最长录制时间");

                    try {
                        mMediaAduioRecorder.setOnErrorListener(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If stop or release throws, the dialog appears, but the header is still
                    // parsed from whatever the file holds.
                    try {
                        mMediaAduioRecorder.stop();
                        mMediaAduioRecorder.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Timber.e("testADTS()>>>onInfo()>>>mMediaAduioRecorder.stop();");
                        getParameterLayout.setVisibility(View.GONE);
                        showDialog();
                    }
                    mMediaAduioRecorder = null;

                    RandomAccessFile raf = null;
                    try {

                        File file = new File(AUDIO_TESTFILE);
                        raf = new RandomAccessFile(file, "r");
                        // 查找ADTS同步字
                        while (true) {
                            // Scans byte by byte for 0xFF followed by a byte whose top four bits
                            // are all set, which is the 12-bit ADTS sync word. If the file ends
                            // first, readByte throws EOFException and the catch shows the dialog.
                            if ((raf.readByte() & 0xFF) != 0xFF) continue;
                            buffer[0] = raf.readByte();
                            if ((buffer[0] & 0xF0) == 0xF0) break;
                        }

                        // Reads up to five bytes into buffer[1..5], so the third header byte lands
                        // in buffer[1] and the fourth in buffer[2].
                        raf.read(buffer,1, 5);
                        // Example: buffer[1] = 0x6C and buffer[2] = 0x40 give a sampling index of
                        // (0x6C & 0x3C) >> 2 = 11, a profile of 1 + 1 = 2, a channel of 0 << 2 | 1
                        // = 1, and mConfig = 2 << 11 | 11 << 7 | 1 << 3 = 4096 + 1408 + 8 = 5512.
                        mSamplingRateIndex = (buffer[1] & (0x3C))>>2;
                        // Adding 1 turns the 2-bit ADTS profile field into the AAC audio object
                        // type.
                        mProfile = ( ((buffer[1]&0xC0) >> 6) + 1 );
                        mChannel = ( (buffer[1]&0x1)<<2 | (buffer[2]&0xC0)>>6);
                        // Lays out 5 bits of object type, 4 bits of sampling index and 4 bits of
                        // channel count, as in an AAC AudioSpecificConfig.
                        mConfig = ( (mProfile&0x1F)<<11 | (mSamplingRateIndex&0x0F)<<7 | (mChannel&0x0F)<<3 );
                        Timber.e("MPEG VERSION: " + ((buffer[0] >> 3) & 0x01));
                        Timber.e("PROTECTION: " + (buffer[0] & 0x01));
                        Timber.e("CHANNEL: " + mChannel);

                        raf.close();

                        // 注意：这里必须要做判断，否则StreamPrefs.getInstance().getPrefs().edit()
                        if (!(StreamPrefs.getInstance().getPrefs() ==null)) {
                            Timber.e("StreamPrefs.getInstance().getPrefs() != null...");
                            SharedPreferences.Editor editor = StreamPrefs.getInstance().getPrefs().edit();
                            // With the example above this stores "8000,5512,1".
                            editor.putString("libstreaming-aac-8000", "8000" + "," + mConfig + "," + mChannel);
                            editor.commit();
                            Timber.e("editor.commit()");
                        }

                        if (!file.delete())
                            Timber.e("Temp file could not be erased");

                        isAudioParamOK = true;
                        // Finishes here only if the video listener already succeeded.
                        if (isVideoParamOK && isAudioParamOK) {
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Timber.e("testADTS()>>>onInfo()");
                        getParameterLayout.setVisibility(View.GONE);
                        showDialog();
                        try {
                            // raf is closed here because the normal close was skipped when the
                            // read threw.
                            if (raf != null) raf.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        });

        // prepare and start run on the calling thread, and the listener fires about 5 s later.
        mMediaAduioRecorder.prepare();
        mMediaAduioRecorder.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Timber.e("SurfaceView---->Changed");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // The video start and the audio test are tried independently, so a video failure still
        // lets the audio test run, and each failure shows the dialog.
        Timber.e("SurfaceView---->Created");
        try {
            // A surface that comes back after surfaceDestroyed freed the camera and the recorders
            // gets new ones.
            if (mMediaRecorder == null) {
                initCamera();
                initMediaRecorder();
            }
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("surfaceCreated()>>>>initMediaRecorder()");
            getParameterLayout.setVisibility(View.GONE);
            showDialog();
        }

        try{
            testADTS();
        }
        catch(Exception e){
            e.printStackTrace();
            Timber.e("surfaceCreated()>>>>testADTS()");
            getParameterLayout.setVisibility(View.GONE);
            showDialog();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Timber.e("SurfaceView---->Destroyed");
        // The recorders are stopped before the camera they record from is locked and released.
        freeMediaRecorderResource();
        freeCameraResource();
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there. On the timer's
     * message it shows the dialog and cancels the timer and its task, so the check is not
     * repeated.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PERMISSION_DIALOG:
                    Timber.e("SHOW_PERMISSION_DIALOG");
                    getParameterLayout.setVisibility(View.GONE);
                    showDialog();

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };


    /**
     * Only logs when PermissionsManager reports false for camera or audio; the tests are not
     * restarted after the user answers.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!PermissionsManager.get().neverAskForCamera(instance)) {
            Timber.e("onRequestPermissionsResult //摄像头权限被禁止");
        }

        if (!PermissionsManager.get().neverAskForAudio(instance)) {
            Timber.e("onRequestPermissionsResult//音频录制权限被禁止");
        }
    }

    /**
     * Each of the three permission groups is requested separately, and only if it is not yet
     * granted. The requests return before the user answers, so onCreate goes on to open the camera
     * in the meantime.
     */
    public void checkPermission() {

        // 判断是否开启 拍照权限

        if (!PermissionsManager.get().isCameraGranted()) {
            Timber.e(" //摄像头权限还未允许");
            PermissionsManager.get().requestCameraPermission(this);
        }

        if (!PermissionsManager.get().isAudioRecordingGranted()) {
            Timber.e(" //音频录制权限还未允许");
            PermissionsManager.get().requestAudioRecordingPermission(this);
        }

        // 判断是否开启 文件读写权限
        if (!PermissionsManager.get().isStorageGranted()) {
            Timber.e(" //文件读写权限权限还未允许");
            PermissionsManager.get().requestStoragePermission(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the logging checks of onRequestPermissionsResult each time the activity comes to
        // the front.
        if (!PermissionsManager.get().neverAskForCamera(instance)) {
            Timber.e("onResume //摄像头权限被禁止");
        }

        if (!PermissionsManager.get().neverAskForAudio(instance)) {
            Timber.e("onResume//音频录制权限被禁止");
        }
    }

    @Override
    protected void onDestroy() {
        Timber.e("onDestroy（）---->Destroyed");
        // Cancels the timer and drops any pending handler messages so no dialog is shown after
        // destruction, then frees the recorders before the camera.
        setResult(RESULT_CANCELED);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        freeMediaRecorderResource();
        freeCameraResource();
    }


    /**
     * Builds and shows the dialog only on the first call; later calls do nothing, even after it
     * was dismissed. Its only button dismisses it and finishes the activity, and touches outside
     * it are ignored.
     */
    private void showDialog() {
        if (customDialog == null) {
            customDialog = new CustomDialog(this);
            customDialog.setTitle("温馨提示");
            customDialog.setMessage("无法录音\n请在系统设置或安全软件中，允许随身保镖调用录音权限。");
            customDialog.setPositiveButton("离开", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (customDialog != null && customDialog.isShowing()) {
                        customDialog.dismiss();
                        finish();
                    }
                }
            });
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }

    }

    /**
     * Checks only the write permission. If that is missing, read and write are both requested
     * under REQUEST_EXTERNAL_STORAGE.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    private class ButtonClickListenerImpl  implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Start reruns both tests. Only IllegalStateException and IOException from the video
            // setup are caught here, and unlike surfaceCreated no dialog is shown on failure.
            if(v.getId() == R.id.start_button){
                try {
                    // Releases the earlier recorders, then builds a new video recorder.
                    freeMediaRecorderResource();
                    initMediaRecorder();
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try{
                    testADTS();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            // Stop and back both release the recorders, then the camera, before finishing; back
            // also dismisses an open dialog.
            if(v.getId() == R.id.stop_button){
                freeMediaRecorderResource();
                freeCameraResource();
                finish();
            }

            if(v.getId() == R.id.back_btn){
                freeMediaRecorderResource();
                freeCameraResource();
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }

                finish();
            }
        }

    }
}
