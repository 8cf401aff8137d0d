/*
 * Plays one converted audio file in a VideoView and lets the user step through the full paths held
 * in MyApplication.array. onCreate reads the starting path and index that VideoSelection stored in
 * MyApplication, then wires every button. The onEverySecond runnable moves the seek bar, updates
 * the elapsed time and restarts playback when it stops. MyApplication.pausedByUser is the switch
 * shared between the buttons and that runnable: 1 halts the loop, and any other value lets it
 * rewind and play again. Most handlers also call loadAds, which counts clicks in the shared
 * MyApplication.totalClick and requests an interstitial that the ad listener shows as soon as it
 * loads.
 */
package com.mp3.converter.mp3.converter.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class VideoPlay extends Activity {

    /**
     * Step for the backward button in milliseconds. A jump that would go below 0 is refused with a
     * toast rather than clamped to 0.
     */
    private int seekBackwardTime = 5000;
    /**
     * Step for the forward button in milliseconds. A jump past the duration is refused, so with 3
     * s left the button only shows a toast.
     */
    private int seekForwardTime = 5000;
    /**
     * Path of the file currently loaded. Next and previous replace it, and share and delete read
     * it, so those two always act on the track being shown.
     */
    String mFilename;
    TextView textViewLeft, textViewRight, backheader;
    File fname;
    VideoView videoView;
    /**
     * Holds the path passed to setVideoPath; next and previous update it before they reload the
     * view.
     */
    private VideoPlayerState videoPlayerState = new VideoPlayerState();
    SeekBar seekbarvideo;
    ImageButton btnpauseplay, btnnext, btnprevious, btnbackward, btnforward;
    Button  b_share, b_delete, topback;
    LinearLayout lv_adview;
    Context ctx;
    /**
     * Target index worked out by next or previous before currentIndex itself is moved.
     */
    int next_prev;
    int videosongcount;
    /**
     * Position of mFilename in MyApplication.array. It starts from the index VideoSelection
     * stored, and next and previous keep the two in step.
     */
    int currentIndex;
    Typeface typeface;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_share_video_view);
        ctx = this;
        backheader = (TextView) findViewById(R.id.tvVideolistname);
        backheader.setText("Share Audio");
        lv_adview = (LinearLayout) findViewById(R.id.lv_ad_view);

        topback = (Button) findViewById(R.id.btnBack);
        // Counts toward the ad click total, then closes this screen and opens the file list again
        // as a new activity.
        topback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAds();
                Intent inte = new Intent(ctx, VideoSelection.class);
                finish();
                startActivity(inte);
            }
        });

//---------------------- Ad ---------------
        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        // Any ad that finishes loading is shown at once, so the handler whose loadAds call started
        // the load is followed straight away by the interstitial.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("", "Ad Load");
                displayInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("", "Ad fail");
            }

        });

        // VideoSelection writes both values just before it starts this screen. The index must be
        // the path's position in MyApplication.array, or next and previous step from the wrong
        // place.
        currentIndex= MyApplication.videoFileIndex;

        mFilename = MyApplication.output_filepreview_name;

        videoPlayerState.setFilename(mFilename);

        seekbarvideo = (SeekBar) findViewById(R.id.sbVideo);

        textViewLeft = (TextView) findViewById(R.id.left_pointer);
        textViewRight = (TextView) findViewById(R.id.right_pointer);
        videoView = (VideoView) findViewById(R.id.videoView1);

        // VideoView prepares asynchronously, so the prepared listener registered further down in
        // onCreate is already in place when preparation finishes.
        videoView.setVideoPath(videoPlayerState.getFilename());

        seekbarvideo.setOnSeekBarChangeListener(null);
        fname = new File(mFilename);
        b_share = (Button) findViewById(R.id.btnShare);
        b_delete = (Button) findViewById(R.id.btn_delete);


        // The banner row is shown and a banner requested only when a network is connected;
        // otherwise the row keeps the visibility set in the layout.
        if (isNetworkAvailable()) {
            lv_adview.setVisibility(View.VISIBLE);
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
            mAdView.loadAd(adRequest);
        }
        b_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAds();
                // Setting pausedByUser to 1 stops the once-a-second runnable from restarting
                // playback. The screen then closes and a chooser sends the current file as an
                // audio stream through a file URI.
                if (videoView.isPlaying()) {

                    videoView.pause();
                    btnpauseplay.setBackgroundResource(R.drawable.play);
                    MyApplication.pausedByUser = 1;
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Audio Converter");
                sharingIntent.setType("audio/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mFilename)));
                finish();
                startActivity(Intent.createChooser(sharingIntent, "Where to Share?"));
            }

        });
        b_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button bumps the counter here and again inside loadAds, so it counts
                // twice toward the next interstitial.
                MyApplication.totalClick++;
                loadAds();
                if (videoView.isPlaying()) {

                    videoView.pause();
                    btnpauseplay.setBackgroundResource(R.drawable.play);
                    MyApplication.pausedByUser = 1;
                }
                // Nothing is removed until the user taps Yes. With setCancelable(false), the
                // dialog cannot be dismissed with back or an outside tap.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                // set title
                alertDialogBuilder.setTitle("Delete Audio");
                // set dialog message
                alertDialogBuilder.setMessage("Are you sure , you want to delete?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On success deleteTmpFile leaves this screen. If the delete fails, the
                        // dialog closes and the same track stays loaded.
                        deleteTmpFile(mFilename);
                        dialog.cancel();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        });


        // The first prepare never starts playback itself. It only sizes the seek bar and schedules
        // the tick, which then starts from 0 about a second later when pausedByUser is not 1;
        // VideoSelection sets it to 0 before opening this screen.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {

                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                seekbarvideo.setProgress(videoView.getCurrentPosition());
                seekbarvideo.setMax(videoView.getDuration());

                // Total length goes on the right label; for example, a 125000 ms file shows 02:05.
                textViewRight.setText(getTimeForTrackFormat(videoView.getDuration(), true));
                seekbarvideo.postDelayed(onEverySecond, 1000);
            }
        });

        btnpauseplay = (ImageButton) findViewById(R.id.puaseplay);
        // The pause icon is right from the start, because the tick posted by the first prepare
        // begins playback on its own.
        btnpauseplay.setBackgroundResource(R.drawable.pause);
        btnpauseplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAds();
                // Pausing sets pausedByUser to 1, so the posted tick only refreshes the bar and
                // then stops reposting. Playing sets it to 0 and posts a tick so the bar resumes
                // updating.
                if (videoView.isPlaying()) {
                    if (videoView != null) {
                        MyApplication.pausedByUser = 1;
                        videoView.pause();
                        seekbarvideo.postDelayed(onEverySecond, 1000);
                        btnpauseplay.setBackgroundResource(R.drawable.play);
                    }
                } else {
                    if (videoView != null) {
                        MyApplication.pausedByUser = 0;
                        videoView.start();
                        seekbarvideo.postDelayed(onEverySecond, 1000);
                        btnpauseplay.setBackgroundResource(R.drawable.pause);
                    }
                }

            }
        });
        btnbackward = (ImageButton) findViewById(R.id.btnbackword);
        btnbackward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, at 3000 ms, 3000 - 5000 is below 0, so there is no seek and only a
                // toast appears; at 7000 ms it seeks to 2000.
                loadAds();
                // get current song position
                int currentPosition = videoView.getCurrentPosition();
                // check if seekBackward time is greater than 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    // backward song
                    videoView.seekTo(currentPosition - seekBackwardTime);
                } else {
                    Toast.makeText(ctx, "Sorry! You cant backward", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnforward = (ImageButton) findViewById(R.id.btnforword);
        btnforward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, on a 60000 ms track at 56000 ms, 61000 is past the duration, so the
                // jump is refused; at 55000 it lands exactly on 60000.
                loadAds();
                // get current song position
                int currentPosition = videoView.getCurrentPosition();
                // check if seekForward time is lesser than song duration
                if (currentPosition + seekForwardTime <= videoView.getDuration()) {
                    // forward song
                    videoView.seekTo(currentPosition + seekForwardTime);
                } else {
                    Toast.makeText(ctx, "Sorry! You cant forward", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnnext = (ImageButton) findViewById(R.id.btnnext);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadAds();
                // The pause icon is set ahead of time because the prepared listener below starts
                // the new track as soon as it is ready.
                btnpauseplay.setBackgroundResource(R.drawable.pause);

                // Keeps the index within 0 .. size-1. currentIndex moves only after the new path
                // has been set.
                if (currentIndex < MyApplication.array.size() - 1) {

                    // For example, with three paths and currentIndex 1 the target is 2; at index 2
                    // the bound check fails and only a toast is shown.
                    next_prev = currentIndex + 1;
                    mFilename = MyApplication.array.get(next_prev);
                    videoPlayerState.setFilename(mFilename);
                    fname = new File(mFilename);

                    // Replaces the first-load listener. This one starts playback as soon as the
                    // new file is prepared, instead of waiting for the tick.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        public void onPrepared(MediaPlayer mp) {

                            if (videoView.isPlaying()) {
                                videoView.pause();
                            } else {
                                videoView.start();
                            }
                            seekbarvideo.setMax(videoView.getDuration());

                            textViewRight.setText(getTimeForTrackFormat(videoView.getDuration(), true));
                            seekbarvideo.postDelayed(onEverySecond, 1000);
                        }
                    });
                    // Reset before loading, so the tick posted by prepare keeps looping the new
                    // track even when the user had paused the old one.
                    MyApplication.pausedByUser = 0;
                    // A new path makes the view prepare again, which fires the listener set just
                    // above.
                    videoView.setVideoPath(videoPlayerState.getFilename());
                    currentIndex = currentIndex + 1;

                } else {
                    Toast.makeText(VideoPlay.this, "No More Found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnprevious = (ImageButton) findViewById(R.id.btnpreviose);
        btnprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAds();
                btnpauseplay.setBackgroundResource(R.drawable.pause);
                // Works like next with 0 as the lower bound: on the first track only a toast
                // appears.
                if (currentIndex > 0) {

                    next_prev = currentIndex - 1;
                    mFilename = MyApplication.array.get(next_prev);
                    videoPlayerState.setFilename(mFilename);
                    fname = new File(mFilename);

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        public void onPrepared(MediaPlayer mp) {

                            if (videoView.isPlaying()) {
                                videoView.pause();
                            } else {
                                videoView.start();
                            }
                            seekbarvideo.setMax(videoView.getDuration());

                            textViewRight.setText(getTimeForTrackFormat(videoView.getDuration(), true));
                            seekbarvideo.postDelayed(onEverySecond, 1000);
                        }
                    });
                    MyApplication.pausedByUser = 0;
                    videoView.setVideoPath(videoPlayerState.getFilename());
                    currentIndex = currentIndex - 1;

                } else {
                    Toast.makeText(VideoPlay.this, "No More Found", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Only user drags reach seekTo. The runnable's setProgress calls arrive with fromUser
        // false, so they never feed back into a seek.
        seekbarvideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);

                }
            }
        });


    }

    /**
     * A null active network means no connection at all; otherwise the result is the network's
     * connected state.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Does nothing when the file does not exist or cannot be deleted: no toast, and the screen
     * stays open. On success it also removes the MediaStore row whose DATA column equals the
     * path, then returns to the list.
     */
    public void deleteTmpFile(String name) {
        File fdelete = new File(name);
        if (fdelete.exists() && fdelete.delete()) {

            // The row is matched by its exact path in the DATA column; by this point the file
            // itself is already gone.
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{name});
            Toast.makeText(ctx, "Video Deleted Successfully.", Toast.LENGTH_LONG).show();

            Intent inte = new Intent(ctx, VideoSelection.class);
            finish();
            startActivity(inte);
        }
    }

    /**
     * Runs once a second to update the seek bar and the elapsed time. It keeps reposting itself
     * while playing. When playback has stopped and pausedByUser is not 1, it rewinds to 0 and
     * starts again, so playback loops.
     */
    private Runnable onEverySecond = new Runnable() {
        public void run() {

            if (seekbarvideo != null) {

                seekbarvideo.setProgress(videoView.getCurrentPosition());

                textViewLeft.setText(getTimeForTrackFormat(videoView.getCurrentPosition(), true));
            }

            // Not reposting while paused ends the chain. Play, next and previous each post a fresh
            // tick to start it again.
            if (videoView.isPlaying()) {
                seekbarvideo.postDelayed(onEverySecond, 1000);
            } else {
                // At the end of a track isPlaying is false and pausedByUser is still 0, so this
                // branch replays the same file instead of moving to the next path.
                if (MyApplication.pausedByUser != 1) {
                    videoView.seekTo(0);
                    videoView.start();
                    seekbarvideo.postDelayed(onEverySecond, 1000);
                }
            }
        }

    };

    /**
     * Formats as minutes:seconds with no hour field. For 125000 ms, minutes = 2 and seconds = 5,
     * giving "02:05". For 3725000 ms the result is "62:05". padMinutes only controls the leading
     * zero on minutes.
     */
    public static String getTimeForTrackFormat(int timeInMillis, boolean padMinutes) {
        int minutes = timeInMillis / (60 * 1000);
        int seconds = (timeInMillis - (minutes * 60 * 1000)) / 1000;

        String display = (minutes < 10 && padMinutes ? "0" : "") + minutes + ":";
        // Seconds are always padded to two digits. The division truncates, so 125999 ms still
        // gives 02:05.
        display += (seconds < 10) ? "0" + seconds : seconds;

        return display;
    }

    /**
     * Once the shared counter reaches 3, it resets to 0 and an interstitial is requested; the
     * listener shows it when it loads. For example, starting from 0, the third plain click
     * triggers the request. Delete increments first, so two delete presses are enough.
     */
    protected void loadAds() {
        MyApplication.totalClick++;
        if (MyApplication.totalClick >= 3) {
            MyApplication.totalClick = 0;
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Only the ad listener calls this, after a load finishes; the isLoaded check makes a call with
     * no ready ad do nothing.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }

    /**
     * Counts the back press toward ads, then starts the list screen as a new activity instead of
     * relying only on the back stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        loadAds();
        Intent inte = new Intent(ctx, VideoSelection.class);
        finish();
        startActivity(inte);
    }
}
