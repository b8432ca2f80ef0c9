/*
 * Each test launches the preview activity through Robolectric with an Intent holding a temporary
 * video path. The test then stands in for the media framework by calling the listeners the
 * activity registered on its VideoView's shadow. It feeds touches, clicks and key events, and
 * advances the paused main looper to run timed work. Assertions read back views, shadow state,
 * started Intents, toasts and the file on disk. The fields are rebuilt by launch, so a test that
 * finishes the screen must launch again before using it further.
 */
package com.renrelix.cameraforsten.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

/** The preview screen's jobs, each run through the screen as Android starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
public class RENRELIX_VideoPreviewActivityTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards, so a deletion in one test cannot
     * affect another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File videoFile;
    private ActivityController<RENRELIX_VideoPreviewActivity> controller;
    private RENRELIX_VideoPreviewActivity activity;
    private VideoView video;
    private ShadowVideoView host;

    @Before
    public void start() throws Exception {
        // The file exists but is empty, so the delete tests start with a real file on disk.
        videoFile = folder.newFile("clip.mp4");
        launch();
    }

    /** Starts the screen as Android does; as on a phone, only an activity that is there starts. */
    private void launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RENRELIX_VideoPreviewActivity.class)
                .putExtra("path", videoFile.getPath());
        // setup() runs create, start and resume and makes the window visible, so listeners and
        // layout are in place before any assertion.
        controller = Robolectric.buildActivity(RENRELIX_VideoPreviewActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(activity.getApplication()).checkActivities(true);
        // Views are looked up again on every launch because each launch builds a new activity.
        video = activity.findViewById(R.id.play_video);
        host = shadowOf(video);
    }

    /**
     * Sets the duration the shadow will report, then calls the activity's own prepared listener as
     * the media framework would.
     */
    private void prepared(int durationMs) {
        host.setDuration(durationMs);
        host.getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    private void idleFor(long ms) {
        // Moves the paused main looper's clock forward and runs every posted task that falls due,
        // such as the once-a-second refresh and the timed hiding of labels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int playIcon() {
        // Reports which drawable resource the icon was created from, so the play and pause icons
        // can be told apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    private void touch(View view, long time, int action, float x, float y) {
        // While the looper clock stands still, every event in one gesture gets the same down time,
        // and time shifts only the event time.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, x, y, 0));
    }

    /** A fling on the video from (270, 480) by (dx, dy) in 40 ms. */
    private void fling(float dx, float dy) {
        touch(video, 0, MotionEvent.ACTION_DOWN, 270, 480);
        for (int i = 1; i <= 4; i++) {
            // Four moves at 10 ms steps give the detector a velocity: 200 pixels in 40 ms is
            // roughly 5000 pixels per second.
            touch(video, 10 * i, MotionEvent.ACTION_MOVE, 270 + dx * i / 4, 480 + dy * i / 4);
        }
        touch(video, 40, MotionEvent.ACTION_UP, 270 + dx, 480 + dy);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String latestToast() {
        return ShadowToast.getTextOfLatestToast();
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
        // 90500 ms is 90 whole seconds on the bar, and the label also drops the half second,
        // showing 1 minute 30.
        assertEquals(90, seekBar.getMax());
        assertEquals("0:01:30", text(R.id.ends));
        assertTrue(video.isPlaying());

        video.seekTo(61000);
        // One second of looper time lets the periodic refresh copy the new position, 61 seconds,
        // to both the bar and the start label.
        idleFor(1000);
        assertEquals(61, seekBar.getProgress());
        assertEquals("0:01:01", text(R.id.starts));

        // Once the screen is gone, the refresh stops.
        controller.pause().stop().destroy();
        video.seekTo(30000);
        idleFor(1000);
        assertEquals(61, seekBar.getProgress());
    }

    @Test
    public void playIconPausesAPlayingVideoAndStartsAPausedOne() {
        prepared(90500);
        click(R.id.iv_play);
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play, playIcon());
        click(R.id.iv_play);
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pause, playIcon());
    }

    @Test
    public void seekBarPausesWhileTouchedAndSeeksWhereLetGo() {
        prepared(90500);
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        // Touching the middle of the bar guarantees a nonzero position.
        float x = seekBar.getWidth() / 2f;
        touch(seekBar, 0, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f);
        // Touch down alone already pauses the video.
        assertEquals(ShadowVideoView.PAUSE, host.getCurrentVideoState());
        touch(seekBar, 50, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f);
        assertTrue(video.isPlaying());
        assertTrue(seekBar.getProgress() > 0);
        // The bar counts seconds, so the seek target is the progress times 1000 ms.
        assertEquals(seekBar.getProgress() * 1000, video.getCurrentPosition());
    }

    @Test
    public void swipesRightAndLeftSeekFiveSecondsAndShowItBriefly() {
        video.seekTo(20000);
        fling(60, 0); // shorter than a swipe: no seek
        assertEquals(20000, video.getCurrentPosition());
        // 200 pixels passes the swipe thresholds, so 20000 plus 5000 gives 25000 ms.
        fling(200, 0);
        assertEquals(25000, video.getCurrentPosition());
        // The labels are visible 500 ms after the swipe and gone 1000 ms after it, so a timed task
        // hides them.
        idleFor(500);
        assertEquals("[ +5 ]", text(R.id.prog));
        assertEquals("0:00:25", text(R.id.currprog));
        assertEquals(View.VISIBLE, visibility(R.id.prog));
        assertEquals(View.VISIBLE, visibility(R.id.currprog));
        idleFor(500);
        assertEquals(View.GONE, visibility(R.id.prog));
        assertEquals(View.GONE, visibility(R.id.currprog));

        fling(-200, 0);
        // Two left swipes from 25000 take off 10000 ms, yet the label still reads a single step of
        // 5.
        fling(-200, 0);
        assertEquals(15000, video.getCurrentPosition());
        idleFor(500);
        assertEquals("[ -5 ]", text(R.id.prog));
        assertEquals("0:00:15", text(R.id.currprog));
    }

    @Test
    public void swipesUpAndDownStepTheMusicVolumeAndShowTheLevel() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // A mid-range level leaves room to step both up and down by one.
        int volume = 7;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // An upward fling is a swipe to the top and raises the music volume by exactly one step.
        fling(0, -300);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        idleFor(500);
        assertEquals(String.valueOf(volume + 1), text(R.id.volevel));
        assertEquals(View.VISIBLE, visibility(R.id.volevel));
        // Waits out the rest of the display time before the next swipes.
        idleFor(500);

        fling(0, 300);
        // Two downward flings from 8 end at 6, one step each.
        fling(0, 300);
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        idleFor(500);
        assertEquals(String.valueOf(volume - 1), text(R.id.volevel));
        assertEquals(View.VISIBLE, visibility(R.id.volevel));
        idleFor(500);
        assertEquals(View.GONE, visibility(R.id.volevel));
    }

    /** Installs an app of that package that takes video sends. */
    private void install(String packageName) throws Exception {
        // Registering an activity with a matching send filter for video makes it resolvable, so
        // the screen may start Intents aimed at it.
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(share, filter);
    }

    private void assertSent(Intent sent) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        // The stream extra must be a file URI built from the absolute path.
        assertEquals(Uri.parse("file://" + videoFile.getAbsolutePath()), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareSendsTheFileAndDoesNothingWhenNoAppTakesIt() throws Exception {
        click(R.id.share);
        // With no handler, nothing starts and, unlike with the named apps, no toast appears.
        assertNull(nextStarted());
        assertNull(latestToast());

        install("com.example.player");
        click(R.id.share);
        assertSent(nextStarted());
    }

    @Test
    public void sharesToEachAppOnlyWhenItIsInstalled() throws Exception {
        Object[][] apps = {{R.id.whtsapp, "com.whatsapp", "Whatsapp"},
                {R.id.facebook, "com.facebook.katana", "Facebook"},
                {R.id.insta, "com.instagram.android", "Instagram"}};
        // A generic video player is present throughout, so a named app's own package must be
        // missing for its toast to show.
        install("com.example.player");
        for (Object[] app : apps) {
            click((Integer) app[0]);
            assertNull(nextStarted());
            assertEquals(app[2] + " have not been installed.", latestToast());

            install((String) app[1]);
            click((Integer) app[0]);
            Intent sent = nextStarted();
            // Once the app is installed, the send Intent is pinned to that package.
            assertEquals(app[1], sent.getPackage());
            assertSent(sent);
        }
    }

    private void assertCreationListOpensAndScreenCloses() {
        assertEquals(RENRELIX_CreationActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The preview closes itself rather than staying under the list.
        assertTrue(activity.isFinishing());
    }

    private Dialog askToDelete() {
        click(R.id.delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure,You want to Delete?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void answer(Dialog dialog, int button) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        // Zero-length idling runs the tasks the click posted, such as the dialog's dismissal and
        // its handler.
        idleFor(0);
    }

    @Test
    public void deleteAsksThenDeletesTheFileAndOpensTheCreationList() {
        prepared(90500);
        Dialog dialog = askToDelete();
        // Opening the confirmation pauses playback.
        assertEquals(ShadowVideoView.PAUSE, host.getCurrentVideoState());
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(video.isPlaying());
        assertFalse(dialog.isShowing());
        assertTrue(videoFile.exists());

        answer(askToDelete(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(videoFile.exists());
        assertEquals("Video Deleted", latestToast());
        assertCreationListOpensAndScreenCloses();
    }

    @Test
    public void deleteToastsWhenTheFileCannotBeDeletedOrIsMissing() throws Exception {
        // A directory that holds a file exists but can't be deleted.
        assertTrue(videoFile.delete() && videoFile.mkdir() && new File(videoFile, "part").createNewFile());
        answer(askToDelete(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error while deleting video", latestToast());

        assertTrue(new File(videoFile, "part").delete() && videoFile.delete());
        answer(askToDelete(), DialogInterface.BUTTON_POSITIVE);
        // With nothing at the path, the screen reports the file as missing. In neither failure
        // case does it leave or open the list.
        assertEquals("Sorry,Video not Exist", latestToast());
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backControlAndSystemBackOpenTheCreationList() {
        click(R.id.back);
        assertCreationListOpensAndScreenCloses();

        // The first activity has finished, so a new one is launched before testing the system back
        // key.
        launch();
        // Back arrives as a down and up pair, as a hardware key would send it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertCreationListOpensAndScreenCloses();
    }

    @Test
    public void endOfTheVideoShowsPlayAndRewinds() {
        prepared(90500);
        video.seekTo(90000);
        // The completion callback is called directly, and the activity shows the play icon and
        // rewinds to 0 from 90000.
        host.getOnCompletionListener().onCompletion(null);
        assertEquals(R.drawable.play, playIcon());
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void playbackErrorLoadsTheVideoAgainOnceThenTellsTheUser() {
        video.setVideoURI(Uri.parse("elsewhere"));
        // Returning true marks the error as handled, and the first error reloads the original path
        // in place of the stray URI.
        assertTrue(host.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals(videoFile.getPath(), host.getVideoURIString());

        // The empty file fails again: no endless reloading, and the user is told.
        video.setVideoURI(Uri.parse("elsewhere"));
        assertTrue(host.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals("elsewhere", host.getVideoURIString());
        assertEquals("Error while playing video", latestToast());
    }
}
