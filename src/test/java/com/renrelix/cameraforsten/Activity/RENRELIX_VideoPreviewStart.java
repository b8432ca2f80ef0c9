/*
 * Launches the preview screen once from command-line system properties, fakes the prepared
 * callback and prints the resulting screen state to standard output instead of asserting anything.
 */
package com.renrelix.cameraforsten.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrelix.cameraforsten.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The start: Robolectric, the Android host here, starts the preview screen from an Intent whose
 * "path" extra is -Dpath, reports the video prepared with -Dduration milliseconds as the media
 * framework would, and prints what the screen then shows. Its name keeps it out of the plain test
 * run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class RENRELIX_VideoPreviewStart {

    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RENRELIX_VideoPreviewActivity.class)
                .putExtra("path", System.getProperty("path"));
        RENRELIX_VideoPreviewActivity activity =
                Robolectric.buildActivity(RENRELIX_VideoPreviewActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.play_video);
        ShadowVideoView host = shadowOf(video);
        // A missing -Dduration means 0. A value that is not an integer makes parseInt throw
        // NumberFormatException, and the run fails.
        host.setDuration(Integer.parseInt(System.getProperty("duration", "0")));
        // Calling the activity's prepared listener directly is what fills the end label and seek
        // bar before they are printed.
        host.getOnPreparedListener().onPrepared(new MediaPlayer());

        // Prints the URI the video view was given, the end label text, the seek bar maximum in
        // seconds and whether playback started.
        System.out.println("video: " + host.getVideoURIString());
        System.out.println("end label: " + ((TextView) activity.findViewById(R.id.ends)).getText());
        System.out.println("seek bar max: " + ((SeekBar) activity.findViewById(R.id.seekBar1)).getMax());
        System.out.println("playing: " + video.isPlaying());
    }
}
