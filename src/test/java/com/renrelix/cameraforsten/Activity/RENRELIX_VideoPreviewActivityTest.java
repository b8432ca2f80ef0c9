package com.renrelix.cameraforsten.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrelix.cameraforsten.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

/** The preview screen's jobs, each run through the screen as Android starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class RENRELIX_VideoPreviewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File videoFile;
    private RENRELIX_VideoPreviewActivity activity;
    private VideoView video;
    private ShadowVideoView host;

    @Before
    public void start() throws Exception {
        videoFile = folder.newFile("clip.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RENRELIX_VideoPreviewActivity.class)
                .putExtra("path", videoFile.getPath());
        activity = Robolectric.buildActivity(RENRELIX_VideoPreviewActivity.class, intent).setup().get();
        video = activity.findViewById(R.id.play_video);
        host = shadowOf(video);
    }

    private void prepared(int durationMs) {
        host.setDuration(durationMs);
        host.getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensTheVideoAndShowsItsLengthOncePrepared() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(videoFile.getPath(), host.getVideoURIString());
        // 169 x 199 design pixels on 1080 x 1920 are 84 x 99 on this 540 x 960 screen.
        for (int id : new int[]{R.id.share, R.id.whtsapp, R.id.facebook, R.id.insta}) {
            View icon = activity.findViewById(id);
            assertEquals(84, icon.getLayoutParams().width);
            assertEquals(99, icon.getLayoutParams().height);
        }

        prepared(90500);
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        assertEquals(90, seekBar.getMax());
        assertEquals("0:01:30", text(R.id.ends));
        assertTrue(video.isPlaying());

        video.seekTo(61000);
        idleFor(1000);
        assertEquals(61, seekBar.getProgress());
        assertEquals("0:01:01", text(R.id.starts));
    }
}
