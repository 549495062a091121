/*
 * Drives GetMediaParamActivity under Robolectric and checks what it makes of its recordings.
 * record() grants permissions, mounts storage, builds the activity and creates its surface.
 * recorded() then writes chosen bytes to the output path the activity gave a shadowed
 * MediaRecorder and fires that recorder's max-duration event, so the activity reads the file as a
 * finished recording. box() builds the MP4 boxes that carry AVCC. The tests check the strings
 * stored in StreamPrefs, whether the failure dialog appears, and when the activity finishes.
 */
package com.norvivik.doyao;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norvivik.doyao.call.R;
import com.norvivik.doyao.call.activity.GetMediaParamActivity;

import net.majorkernelpanic.streaming.data.prefs.StreamPrefs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaProbeTest extends AppTestCase {
    /** avcC of a Baseline 3.0 stream: one 4-byte SPS, one 2-byte PPS. */
    private static final byte[] AVCC = {1, 0x42, (byte) 0x80, 0x1e, (byte) 0xff, (byte) 0xe1, 0, 4,
            0x67, 0x42, (byte) 0x80, 0x1e, 1, 0, 2, 0x68, (byte) 0xce};
    /** Bytes before the sync word, then an ADTS header: AAC LC, 8000 Hz, mono. */
    private static final byte[] ADTS = {0x12, (byte) 0xFF, 0x34, (byte) 0xFF, (byte) 0xF1, 0x6C, 0x40, 0x05, 0x5F, (byte) 0xFC};

    /**
     * Set only by record(); close() treats null as nothing to tear down.
     */
    private ActivityController<GetMediaParamActivity> controller;
    private GetMediaParamActivity probe;

    @After
    public void close() {
        // Teardown runs only for a built activity that is not yet destroyed, so the controller is
        // never walked from a destroyed state.
        if (controller != null && !probe.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void record() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set before the activity is built, so it sees mounted storage from its first lifecycle
        // call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(GetMediaParamActivity.class).setup();
        probe = controller.get();
        // The recorders exist only after a surface is created; aSurfaceThatComesBackRecordsAgain
        // relies on the same call to rebuild them.
        GuardSessionTest.createSurface(probe.findViewById(R.id.surfaceView));
    }

    /** The recorder's file as recorded, then its report that the 5 s are up. */
    private void recorded(String recorder, byte[]... content) throws Exception {
        // The private field is read by name, so the name passed must match the field exactly,
        // spelling included.
        MediaRecorder r = GuardSessionTest.field(probe, recorder);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : content) {
            out.write(part);
        }
        // The parts are joined in order and written to the path the activity set on this recorder,
        // replacing anything already there.
        Files.write(Paths.get(shadowOf(r).getOutputPath()), out.toByteArray());
        // The max-duration event stands for the end of the recording; idling the main looper runs
        // what the activity posts in answer before the caller asserts.
        shadowOf(r).getInfoListener().onInfo(r, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The video recorder's MP4, with AVCC in its sample description. */
    private void recordedMp4WithAvcC() throws Exception {
        // The nesting is moov, trak, mdia, minf, stbl, stsd, avc1, avcC after an ftyp box; stsd
        // and avc1 hold 8 and 78 zero bytes ahead of their child.
        byte[] stsd = box("stsd", new byte[8], box("avc1", new byte[78], box("avcC", AVCC)));
        recorded("mMediaRecorder", box("ftyp", new byte[8]), box("moov", box("trak", box("mdia", box("minf", box("stbl", stsd))))));
    }

    private static byte[] box(String type, byte[]... parts) {
        // The size counts the 8-byte header plus every part: box("avcC", AVCC) is 8 + 17 = 25
        // bytes. A type longer than four ASCII characters overflows the buffer.
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        ByteBuffer box = ByteBuffer.allocate(size).putInt(size).put(type.getBytes(StandardCharsets.US_ASCII));
        for (byte[] part : parts) {
            box.put(part);
        }
        return box.array();
    }

    @Test
    public void storesTheParametersOfTheRecordedMp4AndAdtsFiles() throws Exception {
        record();
        recordedMp4WithAvcC();
        // The video file alone does not end the probe; the audio recording is still awaited.
        assertFalse(probe.isFinishing());
        // The 64 bytes after the ADTS header make the file longer than the header itself.
        recorded("mMediaAduioRecorder", ADTS, new byte[64]);

        SharedPreferences prefs = StreamPrefs.getInstance().getPrefs();
        // Both the key and the whole stored string are checked, so any change in how the
        // parameters are formatted fails here.
        assertEquals("42801e,Z0KAHg==,aM4=", prefs.getString("libstreaming-h264-mr-15,640,480", null));
        assertEquals("8000,5512,1", prefs.getString("libstreaming-aac-8000", null));
        assertTrue(StreamPrefs.getInstance().getVideoParam() && StreamPrefs.getInstance().getAudioParam());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(probe.isFinishing());
    }

    @Test
    public void aSurfaceThatComesBackRecordsAgain() throws Exception {
        record();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) probe.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // The loop runs over a copy, so a callback that changes the holder's list cannot disturb
        // it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        // Losing the surface clears the recorder, and the next surface must build a new one that
        // records as before.
        assertNull(GuardSessionTest.field(probe, "mMediaRecorder"));
        GuardSessionTest.createSurface(probe.findViewById(R.id.surfaceView));
        assertNull(ShadowDialog.getLatestDialog());
        recordedMp4WithAvcC();
        recorded("mMediaAduioRecorder", ADTS, new byte[64]);
        assertTrue(probe.isFinishing());
    }

    @Test
    public void recordingsWithoutParametersShowTheDialogOnceAndStoreNothing() throws Exception {
        record();
        // 2048 zero bytes hold no ADTS sync word, so no audio parameters can be found.
        recorded("mMediaAduioRecorder", new byte[2048]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("无法录音"));
        // A moov whose trak is empty has no sample description; this second failure must reuse the
        // open dialog rather than show another.
        recorded("mMediaRecorder", box("moov", box("trak")));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(StreamPrefs.getInstance().getVideoParam() || StreamPrefs.getInstance().getAudioParam());
        assertFalse(probe.isFinishing());
        // The activity finishes only once the dialog's positive button is pressed.
        click(dialog.findViewById(R.id.dialog_positive));
        assertTrue(probe.isFinishing());
    }
}
