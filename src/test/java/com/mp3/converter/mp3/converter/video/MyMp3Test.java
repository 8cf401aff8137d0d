/*
 * Exercises VideoSelection and VideoPlay under Robolectric against a real output folder. Before
 * each test, makeFiles mounts external storage, makes AsyncTask work run on the calling thread,
 * and writes two myaudio mp3 files plus a vk.log that must not be listed. openPlayer goes through
 * the list as a user would, so the MyApplication fields the player reads are set by the list's own
 * click handling. Main-looper idling is used wherever posted or delayed work must run before an
 * assertion.
 */
package com.mp3.converter.mp3.converter.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Jobs 4 to 8: the list of made mp3 files and the player it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyMp3Test {

    /**
     * This is the same folder ViewVideoTest expects ViewVideo to create. The files written into it
     * are what the list shows.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Video To Mp3 Conveter");

    @Before
    public void makeFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask bodies run immediately on the submitting thread, so the list is filled once
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder.mkdirs();
        // 1536 bytes is 1.5 × 1024, which gives the "1.5 KB" label checked below; 10 bytes gives
        // "10 B".
        write("myaudio_1.mp3", 1536);
        write("myaudio_2.mp3", 10);
        // A non-mp3 file in the same folder checks that the list filters by file name.
        write("vk.log", 5);
    }

    private void write(String name, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(new byte[size]);
        }
    }

    private static ListView openList(VideoSelection list) {
        // Idling the main looper delivers posted results to the adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewById(R.id.VideogridView);
    }

    /** Taps the row at index in the list and opens the player it starts. */
    private static VideoPlay openPlayer(int index) {
        VideoSelection list = Robolectric.buildActivity(VideoSelection.class).setup().get();
        ListView rows = openList(list);
        // Clicking the row view runs the list's own click handling, which the next test shows sets
        // MyApplication's fields and starts VideoPlay.
        rows.getAdapter().getView(index, null, rows).performClick();
        // The player is built from the intent the list actually started, so it sees what a real
        // tap would give it.
        return Robolectric.buildActivity(VideoPlay.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static ShadowVideoView video(VideoPlay player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoView1));
    }

    /** Job 4: one row per myaudio file with its size; a tap opens the player on that file and index. */
    @Test
    public void listsMp3sAndOpensTappedOne() {
        VideoSelection list = Robolectric.buildActivity(VideoSelection.class).setup().get();
        ListView rows = openList(list);
        Map<String, String> sizes = new HashMap<>();
        // Rows are collected into a map keyed by name, so the check does not depend on the order
        // the folder lists its files.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView name = row.findViewById(R.id.file_name);
            TextView size = row.findViewById(R.id.tv_size);
            sizes.put(name.getText().toString(), size.getText().toString());
        }
        assertEquals(Map.of("myaudio_1.mp3", "1.5 KB", "myaudio_2.mp3", "10 B"), sizes);

        rows.getAdapter().getView(1, null, rows).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlay.class.getName(), play.getComponent().getClassName());
        assertEquals(1, MyApplication.videoFileIndex);
        // The expected path is rebuilt from the adapter's own item, so the check holds whichever
        // file lands at index 1.
        assertEquals(new File(folder, (String) rows.getAdapter().getItem(1)).getPath(), MyApplication.output_filepreview_name);
        assertEquals(MyApplication.output_filepreview_name, MyApplication.array.get(1));
    }

    /** Job 4: without the folder nothing is listed; back returns to the start. */
    @Test
    public void noFolderAndBack() {
        // The contents go first because File.delete fails on a non-empty directory. listFiles is
        // not null here, since makeFiles created the folder.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        VideoSelection list = Robolectric.buildActivity(VideoSelection.class).setup().get();
        assertEquals("No Video Found", ShadowToast.getTextOfLatestToast());
        list.onBackPressed();
        // getNextStartedActivity records only startActivity calls, so this passes only if back
        // starts MainActivity rather than merely finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 9: the banner shows only while a network is connected; the stand-in gives no ad. */
    @Test
    public void bannerOnlyWhenConnected() {
        VideoSelection connected = Robolectric.buildActivity(VideoSelection.class).setup().get();
        assertEquals(View.VISIBLE, connected.findViewById(R.id.lv_ad_view).getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) connected.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared before the second activity is built, so it sees no
        // connection when it is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideoSelection offline = Robolectric.buildActivity(VideoSelection.class).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.lv_ad_view).getVisibility());
    }

    /** Job 5: playback starts on its own, play/pause toggles it and its image, the steps stop at the ends. */
    @Test
    public void playsPausesAndSeeks() {
        VideoPlay player = openPlayer(0);
        VideoView videoView = player.findViewById(R.id.videoView1);
        ImageButton playPause = player.findViewById(R.id.puaseplay);
        assertEquals(MyApplication.array.get(0), video(player).getVideoPath());
        // Nothing prepares the shadow VideoView's media, so the duration is set and onPrepared is
        // called by hand, with null as the player.
        video(player).setDuration(10000);
        video(player).getOnPreparedListener().onPrepared(null);
        // Advancing the clock one second lets delayed work posted at start run before playback is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(videoView.isPlaying());
        // 10000 ms renders as "00:10" in the padded format FormatTest covers.
        assertEquals("00:10", ((TextView) player.findViewById(R.id.right_pointer)).getText().toString());

        playPause.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play, shadowOf(playPause.getBackground()).getCreatedFromResId());
        // Two seconds of delayed work must not restart playback while the user has paused it;
        // pausedByUser holds that state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(videoView.isPlaying());
        playPause.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(playPause.getBackground()).getCreatedFromResId());

        player.findViewById(R.id.btnbackword).performClick();
        // At position 0, a backward step is refused with a toast.
        assertEquals("Sorry! You cant backward", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.btnforword).performClick();
        // A forward step from 0 lands at 5000, so a step is 5 seconds.
        assertEquals(5000, videoView.getCurrentPosition());
        // From 6000 of 10000 ms, a 5-second step would pass the end, so the next forward step is
        // refused.
        videoView.seekTo(6000);
        player.findViewById(R.id.btnforword).performClick();
        assertEquals("Sorry! You cant forward", ShadowToast.getTextOfLatestToast());
    }

    /** Job 6: next and previous walk the list and stop at its ends. */
    @Test
    public void stepsThroughFiles() {
        VideoPlay player = openPlayer(0);
        player.findViewById(R.id.btnnext).performClick();
        assertEquals(MyApplication.array.get(1), video(player).getVideoPath());
        player.findViewById(R.id.btnnext).performClick();
        // Index 1 is the last of the two files, so next is refused.
        assertEquals("No More Found", ShadowToast.getTextOfLatestToast());
        // Clearing toasts proves that the identical text checked later comes from the second
        // refusal, not this one.
        ShadowToast.reset();
        player.findViewById(R.id.btnpreviose).performClick();
        assertEquals(MyApplication.array.get(0), video(player).getVideoPath());
        // Back at index 0, previous is refused.
        player.findViewById(R.id.btnpreviose).performClick();
        assertEquals("No More Found", ShadowToast.getTextOfLatestToast());
    }

    /** Job 7: share sends the file as audio through a chooser. */
    @Test
    public void sharesFile() {
        VideoPlay player = openPlayer(1);
        player.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser's EXTRA_INTENT, so it is unpacked before
        // checking.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The stream is a file URI of the path stored at index 1, the row the player was opened
        // on.
        assertEquals(Uri.fromFile(new File(MyApplication.array.get(1))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Job 8: No keeps the file, Yes deletes it and returns to the list. */
    @Test
    public void deletesAfterConfirm() {
        MainActivityTest.Gallery.register();
        VideoPlay player = openPlayer(0);
        File file = new File(MyApplication.array.get(0));
        player.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks are handled through the main looper, so it is idled before the file
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.exists());

        player.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals("Video Deleted Successfully.", ShadowToast.getTextOfLatestToast());
        // After a confirmed delete, the player must start the list again rather than only finish.
        assertEquals(VideoSelection.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
