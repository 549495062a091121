/*
 * A settings screen for alarm options: a recording time of 5, 10 or 20, video upload, flashlight,
 * and which of two warning sounds to use. Every row tap or toggle writes straight to
 * AlarmSettingPrefs and moves the tick icons. getLoaclSetting reads the prefs back and redraws the
 * screen on create and on every resume. Two text labels also work as play and stop buttons that
 * preview each sound through one MediaPlayer. The label text itself records which preview is
 * running, and onPause stops any preview and resets both labels.
 */
package com.norvivik.doyao.body.i.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.data.prefs.AlarmSettingPrefs;

public class AlarmSettingActivity
    extends BaseActivity
    implements View.OnClickListener {
  protected static final String TAG = "AlarmSettingActivity";

  private RelativeLayout layout_default_recordingtime_5;
  private RelativeLayout layout_default_recordingtime_10;
  private RelativeLayout layout_default_recordingtime_20;
  private RelativeLayout layout_voice_one_choice;
  private RelativeLayout layout_voice_two_choice;

  private ImageView img_recordingtime_5, img_recordingtime_10, img_recordingtime_20, img_voice_one_choice,
      img_voice_two_choice;
  private TextView tv_voice_one_state, tv_voice_two_state;
  private ToggleButton btn_upload_video, btn_flashlight;

  /**
   * These four fields are filled by getLoaclSetting and read only inside it to choose the ticks
   * and toggle states.
   */
  private int recordingtime;
  private boolean isuploadvideo;
  private boolean isflashlight;
  private String voiceType;
  /**
   * There is only one preview player at a time. isWarnVoicePlaying stops star_warnMedia from
   * creating a second one and stops stop_warnMedia from releasing one twice.
   */
  private MediaPlayer warn_mMediaPlayer;
  private PlayingListener playingListener = new PlayingListener();
  private boolean isWarnVoicePlaying = false;
  /**
   * This single listener is reused, and star_warnMedia points its view at whichever label started
   * the sound.
   */
  private VoiceCompletionListener voiceCompletionListener = new VoiceCompletionListener();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.uc_activity_alarm_setting);
    initTopButton(R.string.body_uc__alarmsetting_title, R.drawable.uc__left_back, 0);
    initView();
    // initView must run first because getLoaclSetting writes to the views. onResume follows at
    // once, so the prefs are read a second time and the same state is applied again.
    getLoaclSetting();
  }

  @Override protected void onResume() {
    super.onResume();
    // Reading again on each resume makes the screen show whatever AlarmSettingPrefs holds when it
    // comes back to the front.
    getLoaclSetting();
  }

  @Override protected void onPause() {
    super.onPause();
    stop_warnMedia();
    // stop_warnMedia removes the completion listener before release, so the labels have to be
    // reset here by hand.
    tv_voice_one_state.setText("[播放]");
    tv_voice_two_state.setText("[播放]");
  }

  private void initView() {
    layout_default_recordingtime_5 = (RelativeLayout) findViewById(R.id.layout_default_recordingtime_5);
    layout_default_recordingtime_10 = (RelativeLayout) findViewById(R.id.layout_default_recordingtime_10);
    layout_default_recordingtime_20 = (RelativeLayout) findViewById(R.id.layout_default_recordingtime_20);
    btn_upload_video = (ToggleButton) findViewById(R.id.upload_video_btn);
    btn_flashlight = (ToggleButton) findViewById(R.id.flashlight_btn);
    img_recordingtime_5 = (ImageView) findViewById(R.id.img_recordingtime_5);
    img_recordingtime_10 = (ImageView) findViewById(R.id.img_recordingtime_10);
    img_recordingtime_20 = (ImageView) findViewById(R.id.img_recordingtime_20);
    img_voice_one_choice = (ImageView) findViewById(R.id.img_voice_one_choice);
    img_voice_two_choice = (ImageView) findViewById(R.id.img_voice_two_choice);
    tv_voice_one_state = (TextView) findViewById(R.id.tv_voice_one_state);
    tv_voice_two_state = (TextView) findViewById(R.id.tv_voice_two_state);
    layout_voice_one_choice = (RelativeLayout) findViewById(R.id.layout_voice_one_choice);
    layout_voice_two_choice = (RelativeLayout) findViewById(R.id.layout_voice_two_choice);

    layout_default_recordingtime_5.setOnClickListener(this);
    layout_default_recordingtime_10.setOnClickListener(this);
    layout_default_recordingtime_20.setOnClickListener(this);
    layout_voice_one_choice.setOnClickListener(this);
    layout_voice_two_choice.setOnClickListener(this);
    tv_voice_one_state.setOnClickListener(playingListener);
    tv_voice_two_state.setOnClickListener(playingListener);
    // When getLoaclSetting calls setChecked and the state changes, this listener fires and writes
    // the value it just read back to the prefs.
    btn_upload_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        if (isCheck) {
          AlarmSettingPrefs.getInstance().saveIsUploadVideo(true);
        } else {
          AlarmSettingPrefs.getInstance().saveIsUploadVideo(false);
        }
      }

    });
    btn_flashlight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        if (isCheck) {
          AlarmSettingPrefs.getInstance().saveIsFlashLight(true);
        } else {
          AlarmSettingPrefs.getInstance().saveIsFlashLight(false);
        }
      }

    });
  }

  /**
   * Each row updates its ticks first and then saves. For example, tapping the 10 row ticks only
   * the 10 icon and stores 10. Choosing a voice does not stop a preview that is playing.
   */
  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.layout_default_recordingtime_5) {
      showImg5();
      AlarmSettingPrefs.getInstance().saveRecordingTime(5);
    } else if (id == R.id.layout_default_recordingtime_10) {
      showImg10();
      AlarmSettingPrefs.getInstance().saveRecordingTime(10);
    } else if (id == R.id.layout_default_recordingtime_20) {
      showImg20();
      AlarmSettingPrefs.getInstance().saveRecordingTime(20);
    } else if (id == R.id.layout_voice_one_choice) {
      showImgVoice1();
      AlarmSettingPrefs.getInstance().saveVoiceType(AlarmSettingPrefs.WARN_NOTICE_ONE);
    } else if (id == R.id.layout_voice_two_choice) {
      showImgVoice2();
      AlarmSettingPrefs.getInstance().saveVoiceType(AlarmSettingPrefs.WARN_NOTICE_TWO);
    }
  }

  /**
   * A recording time other than 5, 10 or 20 leaves the ticks unchanged, and a voice type other
   * than the two constants leaves the voice icons unchanged.
   */
  public void getLoaclSetting() {
    recordingtime = AlarmSettingPrefs.getInstance().getRecordingTime();
    isuploadvideo = AlarmSettingPrefs.getInstance().getIsUploadVideo();
    isflashlight = AlarmSettingPrefs.getInstance().getIsFlashLight();
    voiceType = AlarmSettingPrefs.getInstance().getVoiceType();
    if (recordingtime == 5) {
      showImg5();
    } else if (recordingtime == 10) {
      showImg10();
    } else if (recordingtime == 20) {
      showImg20();
    }
    if (isuploadvideo) {
      btn_upload_video.setChecked(true);
    } else {
      btn_upload_video.setChecked(false);
    }
    if (isflashlight) {
      btn_flashlight.setChecked(true);
    } else {
      btn_flashlight.setChecked(false);
    }
    if (voiceType.equals(AlarmSettingPrefs.WARN_NOTICE_ONE)) {
      img_voice_one_choice.setImageResource(R.drawable.uc__tick_icon_select);
      img_voice_two_choice.setImageResource(R.drawable.uc__tick_icon_normal);
    } else if (voiceType.equals(AlarmSettingPrefs.WARN_NOTICE_TWO)) {
      img_voice_two_choice.setImageResource(R.drawable.uc__tick_icon_select);
      img_voice_one_choice.setImageResource(R.drawable.uc__tick_icon_normal);
    }
  }

  public void showImg5() {
    img_recordingtime_5.setImageResource(R.drawable.uc__tick_icon_select);
    img_recordingtime_10.setImageResource(R.drawable.uc__tick_icon_normal);
    img_recordingtime_20.setImageResource(R.drawable.uc__tick_icon_normal);
  }

  public void showImg10() {
    img_recordingtime_5.setImageResource(R.drawable.uc__tick_icon_normal);
    img_recordingtime_10.setImageResource(R.drawable.uc__tick_icon_select);
    img_recordingtime_20.setImageResource(R.drawable.uc__tick_icon_normal);
  }

  public void showImg20() {
    img_recordingtime_5.setImageResource(R.drawable.uc__tick_icon_normal);
    img_recordingtime_10.setImageResource(R.drawable.uc__tick_icon_normal);
    img_recordingtime_20.setImageResource(R.drawable.uc__tick_icon_select);
  }

  public void showImgVoice1() {
    img_voice_one_choice.setImageResource(R.drawable.uc__tick_icon_select);
    img_voice_two_choice.setImageResource(R.drawable.uc__tick_icon_normal);
  }

  public void showImgVoice2() {
    img_voice_two_choice.setImageResource(R.drawable.uc__tick_icon_select);
    img_voice_one_choice.setImageResource(R.drawable.uc__tick_icon_normal);
  }

  /**
   * Does nothing while the flag is set. The completion listener is tied to label v, so when the
   * sound ends on its own that label returns to "[播放]". The flag stays true until stop_warnMedia
   * runs.
   */
  private void star_warnMedia(int resId, View v) {
    if (!isWarnVoicePlaying) {
      warn_mMediaPlayer = MediaPlayer.create(this, resId);
      voiceCompletionListener.view = v;
      warn_mMediaPlayer.setOnCompletionListener(voiceCompletionListener);
      warn_mMediaPlayer.start();
      isWarnVoicePlaying = true;
    }
  }

  /**
   * Does nothing if there is no player or the flag is clear. The listener is detached before
   * release so that no label is rewritten. Callers set the label text themselves.
   */
  private void stop_warnMedia() {
    if (warn_mMediaPlayer != null && isWarnVoicePlaying) {
      warn_mMediaPlayer.setOnCompletionListener(null);
      warn_mMediaPlayer.release();
      isWarnVoicePlaying = false;
    }
  }

  /**
   * The text of each label is its state: "[播放]" starts that sound and "[停止]" stops it. Starting a
   * sound also resets the other label, because only one preview can play at a time.
   */
  class PlayingListener implements View.OnClickListener {

    @Override public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.tv_voice_one_state) {
        if (tv_voice_one_state.getText().equals("[播放]")) {
          // Stopping first is required. After a sound ends on its own, isWarnVoicePlaying is still
          // true, so star_warnMedia would skip. For example, sound one plays to its end, then a
          // tap on sound two releases the old player, clears the flag and starts the new sound.
          stop_warnMedia();
          star_warnMedia(R.raw.warn_notice_one, tv_voice_one_state);
          tv_voice_one_state.setText("[停止]");
          tv_voice_two_state.setText("[播放]");
        } else if (tv_voice_one_state.getText().equals("[停止]")) {
          stop_warnMedia();
          tv_voice_one_state.setText("[播放]");
        }
      } else if (id == R.id.tv_voice_two_state) {
        if (tv_voice_two_state.getText().equals("[播放]")) {
          stop_warnMedia();
          star_warnMedia(R.raw.warn_notice_two, tv_voice_two_state);
          tv_voice_two_state.setText("[停止]");
          tv_voice_one_state.setText("[播放]");
        } else if (tv_voice_two_state.getText().equals("[停止]")) {
          stop_warnMedia();
          tv_voice_two_state.setText("[播放]");
        }
      }
    }

  }

  /**
   * Resets the label given by view when playback ends. It leaves isWarnVoicePlaying set, so the
   * next start depends on stop_warnMedia being called first.
   */
  class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {

    View view;

    @Override public void onCompletion(MediaPlayer mp) {
      if (view != null) {
        ((TextView) view).setText("[播放]");
      }
    }

  }

}
