/*
 * Robolectric tests for the alarm settings screen. The first checks that each choice reaches
 * AlarmSettingPrefs as soon as it is clicked and comes back when the screen is rebuilt; the second
 * checks that only one voice preview plays at a time. shown() reduces the screen to one comparable
 * string, and ticks() reads each image by the drawable resource it was created from, so the checks
 * do not depend on pixels.
 */
package com.norvivik.doyao;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvivik.doyao.body.i.R;
import com.norvivik.doyao.body.i.activities.AlarmSettingActivity;
import com.norvivik.doyao.body.i.data.prefs.AlarmSettingPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmSettingTest extends AppTestCase {

    /** The ticks of the ImageViews, 1 for selected and 0 for not. */
    private static String ticks(AlarmSettingActivity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // getCreatedFromResId names the resource the drawable came from; anything other than
            // the two tick images gives "?", which makes every comparison fail.
            int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
            out.append(res == R.drawable.uc__tick_icon_select ? "1" : res == R.drawable.uc__tick_icon_normal ? "0" : "?");
        }
        return out.toString();
    }

    private static String shown(AlarmSettingActivity a) {
        // The result reads as three recording-time ticks for 5, 10 and 20, two voice ticks, then
        // the upload-video and flashlight toggles; the defaults give 010 10 false false.
        return ticks(a, R.id.img_recordingtime_5, R.id.img_recordingtime_10, R.id.img_recordingtime_20)
                + " " + ticks(a, R.id.img_voice_one_choice, R.id.img_voice_two_choice)
                + " " + ((ToggleButton) a.findViewById(R.id.upload_video_btn)).isChecked()
                + " " + ((ToggleButton) a.findViewById(R.id.flashlight_btn)).isChecked();
    }

    @Test
    public void choicesAreSavedAtOnceAndShownAgain() {
        ActivityController<AlarmSettingActivity> first = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
        AlarmSettingActivity a = first.get();
        assertEquals("010 10 false false", shown(a));
        click(a.findViewById(R.id.layout_default_recordingtime_5));
        // The value is already in prefs right after the click, with no separate save step.
        assertEquals(5, AlarmSettingPrefs.getInstance().getRecordingTime());
        click(a.findViewById(R.id.layout_default_recordingtime_20));
        click(a.findViewById(R.id.layout_voice_two_choice));
        click(a.findViewById(R.id.upload_video_btn));
        click(a.findViewById(R.id.flashlight_btn));
        assertEquals("001 01 true true", shown(a));
        AlarmSettingPrefs prefs = AlarmSettingPrefs.getInstance();
        assertEquals(20, prefs.getRecordingTime());
        assertEquals("warn_notice_two", prefs.getVoiceType());
        assertTrue(prefs.getIsUploadVideo() && prefs.getIsFlashLight());
        // Destroying the first instance before building a second shows that the restored state
        // comes from prefs and not from the old activity.
        first.pause().stop().destroy();

        assertEquals("001 01 true true", shown(Robolectric.buildActivity(AlarmSettingActivity.class).setup().get()));
    }

    @Test
    public void voicePreviewPlaysOneSoundAtATime() {
        // Registers each raw sound with ShadowMediaPlayer as 500 ms long with no preparation
        // delay, so the shadow can play it and complete it on the looper.
        for (int raw : new int[] {R.raw.warn_notice_one, R.raw.warn_notice_two}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.doyao.bodyguard/" + raw),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ActivityController<AlarmSettingActivity> controller = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
        AlarmSettingActivity a = controller.get();
        TextView one = a.findViewById(R.id.tv_voice_one_state), two = a.findViewById(R.id.tv_voice_two_state);

        click(one);
        // Reads the activity's current player by reflection from its warn_mMediaPlayer field; each
        // start is expected to put a new player there.
        MediaPlayer first = ReflectionHelpers.getField(a, "warn_mMediaPlayer");
        assertTrue(first.isPlaying());
        assertEquals("[停止] [播放]", one.getText() + " " + two.getText());
        click(two);
        MediaPlayer second = ReflectionHelpers.getField(a, "warn_mMediaPlayer");
        // Starting the second sound released the first player, leaving it in END, and created a
        // new player on warn_notice_two.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(DataSource.toDataSource("android.resource://com.doyao.bodyguard/" + R.raw.warn_notice_two),
                shadowOf(second).getDataSource());
        assertEquals("[播放] [停止]", one.getText() + " " + two.getText());

        // Advancing the main looper 600 ms, past the 500 ms sound, lets completion reset both
        // labels to 播放.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[播放] [播放]", one.getText() + " " + two.getText());
        click(two);
        MediaPlayer third = ReflectionHelpers.getField(a, "warn_mMediaPlayer");
        assertTrue(third.isPlaying());
        // A second click on the sound that is playing stops and releases it.
        click(two);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(third).getState());
        assertEquals("[播放] [播放]", one.getText() + " " + two.getText());

        click(one);
        // Pausing the screen releases the player that is still playing and resets both labels.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(a, "warn_mMediaPlayer")).getState());
        assertEquals("[播放] [播放]", one.getText() + " " + two.getText());
    }
}
