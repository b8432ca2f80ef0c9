/*
 * Plays one video, whose location comes from the "path" Intent extra, in a fullscreen portrait
 * screen with a play/pause toggle, a seek bar, swipe gestures, share buttons and a delete action.
 * onCreate binds the views and calls playVideo, which registers the prepared, completion and error
 * listeners on the video view. onPrepared sizes the seek bar in whole seconds, fills the end-time
 * label, starts the SeekUpdation loop that refreshes the bar and the elapsed label once per
 * second, and then starts playback. Horizontal swipes seek 5 s and vertical swipes change the
 * music stream volume by one step, each briefly flashing a label. Deleting the file and pressing
 * back both open RENRELIX_CreationActivity and finish this screen.
 */
package com.renrelix.cameraforsten.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renrelix.cameraforsten.Classes.RENRELIX_CustomVideoView;
import com.renrelix.cameraforsten.Classes.RENRELIX_OnSwipeTouchListener;
import com.renrelix.cameraforsten.R;

import java.io.File;

public class RENRELIX_VideoPreviewActivity extends AppCompatActivity {
    boolean autoStart = true;
    boolean keepPlaying = true;
    /**
     * Set to true by the error listener on the first playback error and never cleared in this
     * class, so playVideo is re-run at most once per activity instance.
     */
    boolean reloadedOnError;
    RENRELIX_CustomVideoView play_video;
    ImageView ivPlay, ivshares, facebook, insta, whatsapp, delete;
    Context context;
    LinearLayout seeks, layout_video;
    /**
     * Written when playback is paused from the play button and reset to 0 on completion; resuming
     * relies on the video view's own paused position, not on this value.
     */
    private int stopPosition;
    SeekBar sb;
    Handler handler = new Handler();
    /**
     * SeekUpdation posts this runnable again each time it runs. Once the first call is made, it
     * ticks every 1000 ms until the screen is destroyed.
     */
    Runnable seekRunnable = new Runnable() {
        public void run() {
            SeekUpdation();

        }

    };
    TextView starts, ends, progtxt, curprogtxt, volevel;
    String outputVideo;
    /**
     * currentPosition holds the millisecond target of the latest horizontal swipe.
     */
    int screenWidth, screenHeight, currentPosition;

    AudioManager audioManager;
    /**
     * Shared between each vertical swipe and its delayed label runnable, which reads the field
     * when it runs, not when it was posted.
     */
    int currentVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renrelix_activity_video_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = RENRELIX_VideoPreviewActivity.this;
        play_video = findViewById(R.id.play_video);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        ivPlay = findViewById(R.id.iv_play);
        seeks = findViewById(R.id.seeks);
        progtxt = findViewById(R.id.prog);
        curprogtxt = findViewById(R.id.currprog);
        volevel = findViewById(R.id.volevel);
        ivshares = findViewById(R.id.share);
        facebook = findViewById(R.id.facebook);
        insta = findViewById(R.id.insta);
        whatsapp = findViewById(R.id.whtsapp);
        delete = findViewById(R.id.delete);

        RENRELIX_MainActivity.SetUILinear(this, whatsapp, 169, 199, 0);
        RENRELIX_MainActivity.SetUILinear(this, facebook, 169, 199, 0);
        RENRELIX_MainActivity.SetUILinear(this, insta, 169, 199, 0);
        RENRELIX_MainActivity.SetUILinear(this, ivshares, 169, 199, 0);


        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Locks the screen to portrait regardless of the device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The same string is parsed as a URI for playback and wrapped in a File for sharing and
        // deletion.
        outputVideo = getIntent().getStringExtra("path");

        playVideo(outputVideo);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivshares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(outputVideo).getAbsolutePath()));
                shareIntent.setType("video/*");
                try {
                    startActivity(shareIntent);
                } catch (android.content.ActivityNotFoundException ex) {

                }
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                // setPackage limits the send to one fixed app, so startActivity throws
                // ActivityNotFoundException when that app is not installed, which shows the toast
                // instead.
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.setType("video/*");
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(outputVideo).getAbsolutePath()));

                try {
                    startActivity(whatsappIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
                }
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fbIntent = new Intent(Intent.ACTION_SEND);
                // Same targeted send as the previous button, with a different package and toast
                // text.
                fbIntent.setPackage("com.facebook.katana");
                fbIntent.setType("video/*");
                fbIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(outputVideo).getAbsolutePath()));

                try {
                    startActivity(fbIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Facebook have not been installed.", Toast.LENGTH_LONG).show();
                }
            }
        });

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent InstaIntent = new Intent(Intent.ACTION_SEND);
                // Same targeted send again, with a third package and its own not-installed toast.
                InstaIntent.setPackage("com.instagram.android");
                InstaIntent.setType("video/*");
                InstaIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(outputVideo).getAbsolutePath()));

                try {
                    startActivity(InstaIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Instagram have not been installed.", Toast.LENGTH_LONG).show();
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteVideo();
            }
        });
        sb = findViewById(R.id.seekBar1);
        starts = findViewById(R.id.starts);
        ends = findViewById(R.id.ends);

        // The bar's units are whole seconds, matching the max set in onPrepared and the progress
        // set by SeekUpdation.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (play_video != null) {
                    play_video.start();
                }
                // Converts the released bar position back to milliseconds, e.g. progress 42 seeks
                // to 42000 ms.
                play_video.seekTo(sb.getProgress() * 1000);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (play_video != null) {
                    play_video.pause();
                }

            }

            // Left empty, so the setProgress calls made every second by SeekUpdation never trigger
            // a seek.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });


        ivPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles on the view's actual playing state and swaps the icon to show the action
                // the next tap will perform.
                if (play_video.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.play);

                    play_video.pause();
                    stopPosition = play_video.getCurrentPosition();
                    Log.e("stop->", stopPosition + "");

                } else {
                    ivPlay.setImageResource(R.drawable.pause);
                    Log.e("start->", stopPosition + "");
                    play_video.start();
                }
            }
        });

        play_video.setOnTouchListener(new RENRELIX_OnSwipeTouchListener(RENRELIX_VideoPreviewActivity.this) {
            public void onSwipeRight() {
                // Jumps 5000 ms ahead of the current position, e.g. from 12000 ms to 17000 ms.
                currentPosition = play_video.getCurrentPosition() + 5000;
                play_video.seekTo(currentPosition);

                // Waits 500 ms so the label reads the position after the seek has taken effect,
                // formatted as h:mm:ss.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progtxt.setText("[ +5 ]");
                        int millis = play_video.getCurrentPosition();
                        millis = millis / 1000;
                        int hours = millis / 3600;
                        int minutes = millis / 60 - hours * 60;
                        int seconds = millis - hours * 3600 - minutes * 60;
                        String times = String.format("%d:%02d:%02d", hours, minutes, seconds);
                        curprogtxt.setText(times);
                        progtxt.setVisibility(View.VISIBLE);
                        curprogtxt.setVisibility(View.VISIBLE);
                    }
                }, 500);
                // Hides both labels at 1000 ms, so they stay visible for about 500 ms after
                // appearing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progtxt.setVisibility(View.GONE);
                        curprogtxt.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            public void onSwipeLeft() {
                // Mirrors the right swipe with a 5000 ms step back, e.g. from 12000 ms to 7000 ms;
                // the same show-then-hide timing follows.
                currentPosition = play_video.getCurrentPosition() - 5000;
                play_video.seekTo(currentPosition);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progtxt.setText("[ -5 ]");
                        int millis = play_video.getCurrentPosition();
                        millis = millis / 1000;
                        int hours = millis / 3600;
                        int minutes = millis / 60 - hours * 60;
                        int seconds = millis - hours * 3600 - minutes * 60;
                        String times = String.format("%d:%02d:%02d", hours, minutes, seconds);
                        curprogtxt.setText(times);
                        progtxt.setVisibility(View.VISIBLE);
                        curprogtxt.setVisibility(View.VISIBLE);
                    }
                }, 500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progtxt.setVisibility(View.GONE);
                        curprogtxt.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            public void onSwipeTop() {
                // Raises STREAM_MUSIC by one step from its current level; flag 0 asks the system
                // to show no volume UI of its own, so volevel is the only feedback.
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the requested level (current + 1), which is the value passed to
                        // setStreamVolume, not one read back from the AudioManager.
                        volevel.setText(""+(currentVolume + 1));
                        volevel.setVisibility(View.VISIBLE);
                    }
                }, 500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volevel.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            public void onSwipeBottom() {
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Lowers STREAM_MUSIC by one step, with the same label timing as the upward swipe.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volevel.setText(""+(currentVolume - 1));
                        volevel.setVisibility(View.VISIBLE);
                    }
                }, 500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volevel.setVisibility(View.GONE);
                    }
                }, 1000);
            }

        });

    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so the self-reposting seek loop stops and does not touch views
        // after destruction.
        handler.removeCallbacks(seekRunnable);
        super.onDestroy();
    }

    /**
     * Converts the playback position to whole seconds and splits it into h:mm:ss, e.g. 3725000 ms
     * gives 3725 s, hours 1, minutes 62 - 60 = 2, seconds 3725 - 3600 - 120 = 5, shown as
     * "1:02:05".
     */
    public void SeekUpdation() {

        if (play_video != null) {
            int mCurrentPosition = play_video.getCurrentPosition() / 1000;

            int hours = mCurrentPosition / 3600;
            int minutes = (mCurrentPosition / 60) - (hours * 60);
            int seconds = mCurrentPosition - (hours * 3600) - (minutes * 60);
            String times = String.format("%d:%02d:%02d", hours, minutes, seconds);

            sb.setProgress(mCurrentPosition);
            starts.setText(times);

            // Re-posts itself for the next tick; this is the only place the loop continues, and it
            // stops only when play_video is null or the callbacks are removed.
            handler.postDelayed(seekRunnable, 1000);
        }
    }

    /**
     * Registers all playback listeners before preparation finishes; the error listener calls this
     * method again with the same path for its single reload.
     */
    private void playVideo(final String paths) {
        play_video.setVideoURI(Uri.parse(paths));
        play_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                int videoHeight = mp.getVideoHeight();
                Log.e("height", "" + videoHeight);

                try {

                    // Seek bar max is the duration in whole seconds, e.g. 90500 ms gives 90, so
                    // the final fraction of a second is not reachable from the bar.
                    int durationSeconds = play_video.getDuration() / 1000;
                    sb.setMax(durationSeconds);

                    int hours = durationSeconds / 3600;
                    int minutes = (durationSeconds / 60) - (hours * 60);
                    int seconds = durationSeconds - (hours * 3600) - (minutes * 60);
                    String times = String.format("%d:%02d:%02d", hours, minutes, seconds);
                    ends.setText(times);

                } catch (Exception ex) {
                    Log.e("JJ", ex.toString());
                }
                // Starts the once-per-second refresh before playback so the labels and bar begin
                // from the prepared position.
                SeekUpdation();
                play_video.start();
            }
        });

        play_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ivPlay.setImageResource(R.drawable.play);
                // Rewinds to the start and resets the icon, so the next play tap replays from 0.
                stopPosition = 0;
                play_video.seekTo(stopPosition);
            }

        });

        // On a playback error the video is loaded again once; a further error is shown instead.
        play_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (reloadedOnError) {
                    Toast.makeText(getApplicationContext(), "Error while playing video", Toast.LENGTH_LONG).show();
                    return true;
                }
                // Set before reloading so that an error raised during the retry is reported rather
                // than causing another reload.
                reloadedOnError = true;
                playVideo(paths);
                return true;
            }
        });
    }

    /**
     * Pauses playback and asks for confirmation. Yes tries to delete the file, and No starts the
     * video again where it paused and closes the dialog.
     */
    private void DeleteVideo() {
        play_video.pause();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure,You want to Delete?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the file on disk only; a toast reports success, failure or a missing
                // file, and the screen stays open unless deletion succeeds.
                File file = new File(outputVideo);

                if (file.exists()) {
                    if (file.delete()) {
                        Toast.makeText(getApplicationContext(), "Video Deleted", Toast.LENGTH_LONG).show();

                        // After a successful delete this screen cannot play the file any more, so
                        // it opens the creation list and finishes.
                        startActivity(new Intent(RENRELIX_VideoPreviewActivity.this, RENRELIX_CreationActivity.class));
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), "Error while deleting video", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry,Video not Exist", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resumes from where DeleteVideo paused, since pause keeps the view's position.
                play_video.start();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onBackPressed() {
        // Back always opens RENRELIX_CreationActivity and finishes this screen instead of
        // returning to whichever screen launched it.
        startActivity(new Intent(this, RENRELIX_CreationActivity.class));
        finish();
    }
}
