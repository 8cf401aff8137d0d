/*
 * Plays a video whose path arrives in the "videofilename" intent extra, lets the user mark a slice
 * with a two-thumb seek bar, and extracts that slice's audio into an mp3 with ffmpeg through
 * LoadJNI. onCreate wires views and ads, then LoadVideoFile reads the path into the static field
 * and, on the UI thread, sets up the player, the folders and the listeners. The seek bar callback
 * stores the slice length in MyApplication.difference, which TranscodingBackground later reads as
 * the clip duration. During a preview, StateObserver polls every 50 ms to stop at the right thumb.
 * A successful conversion opens VideoSelection and shows an interstitial whose closing finishes
 * this activity.
 */
package com.mp3.converter.mp3.converter.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;

public class ViewVideo extends Activity {
    Context ctx;
    LinearLayout lv_adview;
    VideoView vvScreen;
    /**
     * Static, so the path read by LoadVideoFile is shared with the compress listener and with
     * TranscodingBackground without being passed along.
     */
    static String path;
    private VideoPlayerState videoPlayerState = new VideoPlayerState();
    Button btnPlay, btnBack;
    VideoSliceSeekBar seekVideo;
    TextView tvStartVideo, tvEndVideo;
    ProgressDialog pd;
    AlertDialog alert;
    Button compress;
    /**
     * These three folder fields stay null until LoadVideoFile.onPostExecute fills them. The
     * compress button gets its listener in that same method, so transcoding can't start before
     * they are set.
     */
    String demoVideoFolder = null;
    String vkLogPath = null;
    String workFolder = null;
    String outputFileName;
    /**
     * Written by TranscodingBackground.doInBackground when LoadJNI throws, and read in its
     * onPostExecute to skip parsing the log.
     */
    private boolean commandValidationFailedFlag = false;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cutview1);
        ctx = ViewVideo.this;
        lv_adview = (LinearLayout) findViewById(R.id.lv_ad_view);
        vvScreen = (VideoView) findViewById(R.id.videoView1);
        btnPlay = (Button) findViewById(R.id.buttonply);
        tvStartVideo = (TextView) findViewById(R.id.left_pointer);
        tvEndVideo = (TextView) findViewById(R.id.right_pointer);
        seekVideo = (VideoSliceSeekBar) findViewById(R.id.sbVideo);
        compress = (Button) findViewById(R.id.b_compress);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // The interstitial is always created, but it is loaded only when a network is found below.
        // Without a network, isLoaded stays false, so displayInterstitial shows nothing.
        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("", "Ad Load");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("", "Ad fail");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad ends this screen after a successful conversion has already
                // started VideoSelection.
                ViewVideo.this.finish();
            }
        });
        // Both the banner and the interstitial request are skipped offline, and the banner
        // container keeps its layout visibility.
        if (isNetworkAvailable()) {
            lv_adview.setVisibility(View.VISIBLE);
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
            mAdView.loadAd(adRequest);

            loadAds();
        }
        new LoadVideoFile().execute();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ViewVideo.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check is what
        // makes this false offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    protected void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Every callback here runs on the UI thread except doInBackground. That one only reads the
     * intent extra, so the real setup sits in onPostExecute.
     */
    class LoadVideoFile extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ViewVideo.this.ctx);
            pd.setMessage("Please wait...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            path = getIntent().getExtras().getString("videofilename");
            // The returned value is ignored by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean value) {
            if (pd.isShowing()) pd.dismiss();
            videoPlayerState.setFilename(path);
            vvScreen.setVideoPath(videoPlayerState.getFilename());
            // Moves playback to 100 ms before the user presses play.
            vvScreen.seekTo(100);

            File fd = new File(Environment.getExternalStorageDirectory()+ "/Video To Mp3 Conveter");
            if(!fd.exists())
            {
                // mkdir creates only this last folder level under external storage.
                fd.mkdir();
            }
            demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video To Mp3 Conveter/";
            workFolder = getApplicationContext().getFilesDir() + "/";
            vkLogPath = workFolder + "vk.log";
            // Called with workFolder before any LoadJNI run, which is also given workFolder as its
            // working folder.
            GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(ViewVideo.this, workFolder);

            vvScreen.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(getApplicationContext(),"Video Player Not Supproting",Toast.LENGTH_LONG).show();
                    // Returning true marks the error as handled, so VideoView does not run its own
                    // error handling on top of the toast.
                    return true;
                }
            });

            vvScreen.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // The play button and the seek bar are wired only here. Until the player is
                    // prepared, the duration is unknown and pressing play does nothing.
                    seekVideo.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {

                        @Override
                        public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                            // Slice length in milliseconds; thumbs at 5000 and 20000 give 15000.
                            // TranscodingBackground formats this as the -t value.
                            MyApplication.difference = rightThumb - leftThumb;
                            tvStartVideo.setText(getTimeForTrackFormat(leftThumb, true));
                            tvEndVideo.setText(getTimeForTrackFormat(rightThumb, true));
                        }
                    });

                    seekVideo.setMaxValue(mp.getDuration());
                    seekVideo.setLeftProgress(0);
                    seekVideo.setRightProgress(mp.getDuration());
                    // One tenth of the duration is passed as the minimum thumb gap, e.g. 6000 for
                    // a 60000 ms video.
                    seekVideo.setProgressMinDiff(mp.getDuration() / 10);

                    btnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performVideoViewClick();
                        }
                    });
                }

            });
            vvScreen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so VideoView's own touch
                    // handling still runs.
                    return false;
                }
            });
            compress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // The file check happens at click time, so a file deleted after loading gives
                    // a toast instead of an ffmpeg run.
                    if (GeneralUtils.checkIfFileExistAndNotEmpty(path)) {
                        new TranscodingBackground(ViewVideo.this).execute();

                    } else {

                        Toast.makeText(getApplicationContext(), path + " not found", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void performVideoViewClick() {
        // Pausing unblocks the slice thumbs and hides the status thumb. Playing always restarts
        // from the left thumb, blocks thumb dragging, and starts the 50 ms observer that stops
        // playback at the right thumb.
        if (vvScreen.isPlaying()) {

            seekVideo.postDelayed(onEverySecond, 1000);

            vvScreen.pause();
            seekVideo.setSliceBlocked(false);
            seekVideo.removeVideoStatusThumb();
            btnPlay.setBackgroundResource(R.drawable.mirror_play);
        } else {
            btnPlay.setBackgroundResource(R.drawable.mirror_pause);
            seekVideo.postDelayed(onEverySecond, 1000);
            vvScreen.seekTo(seekVideo.getLeftProgress());
            vvScreen.start();
            seekVideo.setSliceBlocked(true);
            seekVideo.videoPlayingProgress(seekVideo.getLeftProgress());
            videoStateObserver.startVideoProgressObserving();

        }
    }

    /**
     * Shows the playback position in the start label once a second. It reposts itself only while
     * the video is playing, so it stops on its own after a pause or the observer's stop.
     */
    private Runnable onEverySecond = new Runnable() {

        @Override
        public void run() {

            if (seekVideo != null) {
                tvStartVideo.setText(getTimeForTrackFormat(vvScreen.getCurrentPosition(), true));
            }
            if (vvScreen.isPlaying()) {
                seekVideo.postDelayed(onEverySecond, 1000);

            }
        }
    };



    private StateObserver videoStateObserver = new StateObserver();

    private class StateObserver extends Handler {
        /**
         * Keeps a second message from being queued while one is pending. handleMessage clears it,
         * so each tick can schedule exactly one follow-up.
         */
        private boolean alreadyStarted = false;

        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);

            }
        }

        /**
         * Created as a field during activity construction with the no-argument Handler
         * constructor, so it handles messages on the main looper. Each tick moves the status
         * thumb. Once playback stops or reaches the right thumb, it pauses and unblocks the slice.
         */
        public void handleMessage(Message msg) {
            alreadyStarted = false;
            seekVideo.videoPlayingProgress(vvScreen.getCurrentPosition());
            if (vvScreen.isPlaying() && vvScreen.getCurrentPosition() < seekVideo.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (vvScreen.isPlaying()) {
                    vvScreen.pause();

                }
                seekVideo.setSliceBlocked(false);
                seekVideo.removeVideoStatusThumb();
            }
        }
    }


    /**
     * Runs one ffmpeg job for the current slice. The start is captured on the UI thread before the
     * job, and the result is read back from the log file after it.
     */
    public class TranscodingBackground extends AsyncTask<String, Integer, Integer> {
        private Activity activity;
        private ProgressDialog progressDialog;
        String startTime;

        public TranscodingBackground(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Convert Mp3 Please Wait a Moment...");
            progressDialog.show();
            // The start point is the left thumb, formatted like the label at whole-second
            // precision. The label itself shows the playback position while a preview runs.
            startTime = getTimeForTrackFormat(seekVideo.getLeftProgress(), true);
        }

        @Override
        protected Integer doInBackground(String... paths) {
            Log.i("ffmpeg4android", "doInBackground started...");

            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            Log.d("ffmpeg4android", "Acquire wake lock");
            // A partial wake lock keeps the CPU running while ffmpeg works with the screen off.
            // The finally block releases it even when run throws.
            wl.acquire();

            System.out.println("hrllo" + MyApplication.difference);
            // The duration shares the start's whole-second precision. For a left thumb at 5500 and
            // a difference of 14800, the command gets -ss 00:05 -t 00:14.
            String timeForTrackFormat = getTimeForTrackFormat(MyApplication.difference, true);
            // The millisecond timestamp gives each output its own file name. It is stored in the
            // field so onPostExecute can show it.
            outputFileName = "myaudio_" + System.currentTimeMillis() + ".mp3";
            String workingFolder = Environment.getExternalStorageDirectory().getPath() + "/Video To Mp3 Conveter/";
            // Extract the audio of the selected slice into an mp3 file
            String[] complexCommand = {"ffmpeg", "-i", path, "-vn", "-ab", "256", "-ss", startTime, "-t", timeForTrackFormat, workingFolder + outputFileName};
            LoadJNI vk = new LoadJNI();
            commandValidationFailedFlag = false;
            try {
                vk.run(complexCommand, workFolder, getApplicationContext());
                // Copies vk.log next to the outputs in the external folder. This is skipped when
                // run throws.
                GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);

            } catch (Throwable e) {
                Log.e("ffmpeg4android", "vk run exeption.", e);
                commandValidationFailedFlag = true;
            } finally {
                if (wl.isHeld()) {
                    wl.release();
                } else {
                    Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
                }
            }
            Log.i("ffmpeg4android", "doInBackground finished");
            // Always 0. Success or failure reaches onPostExecute through
            // commandValidationFailedFlag and the log instead.
            return Integer.valueOf(0);
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onCancelled() {
            Log.i("ffmpeg4android", "onCancelled");
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.i("ffmpeg4android", "onPostExecute");
            progressDialog.dismiss();
            super.onPostExecute(result);

            final String status;
            // Only the two status strings checked below produce feedback. Any other value,
            // including the validation failure text, closes the dialog with no message.
            status = commandValidationFailedFlag ? "Command Validation Failed" : GeneralUtils.getReturnCodeFromLog(vkLogPath);
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
            // at once.
            ViewVideo.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("Transcoding Status: Failed")) {
                        Toast.makeText(ctx, "Check: " + vkLogPath + " for more information.", Toast.LENGTH_LONG).show();
                    } else if (status.equals("Transcoding Status: Finished OK")) {
                        Toast.makeText(ctx, "Successfully  Created " + Environment.getExternalStorageDirectory().getPath() + "/Video To Mp3 Conveter/" + outputFileName, Toast.LENGTH_LONG).show();
                        Intent intent=new Intent(ctx,VideoSelection.class);
                        startActivity(intent);
                        ViewVideo.this.displayInterstitial();
                    }
                }
            });
        }
    }

    /**
     * Formats milliseconds as minutes:seconds, truncating to whole seconds. 75500 gives "01:15",
     * or "1:15" with display false. 3725000 gives "62:05", because minutes are not capped at 59
     * and the hour modulo does not change the seconds.
     */
    public static String getTimeForTrackFormat(int timeInMillis, boolean display) {
        String finalTimerString = "";
        String secondsString = "";
        int minutes = timeInMillis / (1000 * 60);
        int seconds = (timeInMillis % (1000 * 60 * 60)) % (1000 * 60) / 1000;
        // Leading zero on minutes only when requested
        if (display && minutes < 10) {
            finalTimerString += "0" + minutes + ":";
        } else {
            finalTimerString += minutes + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString += secondsString;
        return finalTimerString;
    }
}
