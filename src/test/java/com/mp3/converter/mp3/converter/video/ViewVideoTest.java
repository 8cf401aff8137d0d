/*
 * Drives ViewVideo under Robolectric. A ShadowMediaPlayer clip with a known duration is registered
 * for each path. open builds the activity from the same extra MainActivity sends, then passes a
 * prepared MediaPlayer to the VideoView's OnPreparedListener, after which the slice bar spans the
 * clip. drag sends down, move and up events to VideoSliceSeekBar, so thumb choice and clamping
 * follow its onTouchEvent. The conversion tests rely on the AsyncTask executor override to finish
 * the work inside the click.
 */
package com.mp3.converter.mp3.converter.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.VideoView;

import com.netcompss.loader.LoadJNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewVideoTest {

    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void runTasksInPlace() {
        // Runs AsyncTask work on the calling thread, so a conversion completes during the click
        // that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens ViewVideo on path as MainActivity does and prepares its player with a clip of duration ms. */
    private ViewVideo open(String path, int duration) throws Exception {
        // ShadowMediaPlayer can prepare only sources it has info for. The second MediaInfo
        // argument is the preparation delay, here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        ViewVideo activity = Robolectric.buildActivity(ViewVideo.class, new Intent().putExtra("videofilename", path)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A separate MediaPlayer prepared on the same path carries the duration to the listener,
        // because the shadow VideoView prepares none itself.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        VideoView videoView = activity.findViewById(R.id.videoView1);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        return activity;
    }

    /** Drags from one point of the slice bar to another. */
    private static void drag(VideoSliceSeekBar bar, float fromX, float toX) {
        float y = bar.getHeight() / 2f;
        // The thumb is chosen on ACTION_DOWN from fromX. Both ACTION_MOVE and ACTION_UP then move
        // that thumb to toX.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Job 2: the slice bar spans the clip, a drag sets the labels and the length, Play plays the slice. */
    @Test
    public void choosesAndPlaysSlice() throws Exception {
        String path = new File(storage, "clip.mp4").getPath();
        ViewVideo activity = open(path, 10000);
        VideoView videoView = activity.findViewById(R.id.videoView1);
        VideoSliceSeekBar bar = activity.findViewById(R.id.sbVideo);
        TextView end = activity.findViewById(R.id.right_pointer);
        assertEquals(path, shadowOf(videoView).getVideoPath());
        assertTrue(new File(storage, "Video To Mp3 Conveter").isDirectory());
        // A 10000 ms clip puts the right thumb at the end of the bar.
        assertEquals(10000, bar.getRightProgress());

        // Starting at the right edge grabs the right thumb. Moving it to mid-width sets it to
        // 5000, shown as "00:05", with the left thumb still at 0.
        drag(bar, bar.getWidth(), bar.getWidth() / 2f);
        assertEquals("00:05", end.getText().toString());
        assertEquals(5000, MyApplication.difference);
        // Mid-width is now the right thumb's spot, so it is grabbed again. Dragging it to 0 stops
        // at 1000, the minimum gap above the left thumb.
        drag(bar, bar.getWidth() / 2f, 0);
        assertEquals(1000, bar.getRightProgress());
        assertEquals(1000, MyApplication.difference);
        assertEquals("00:01", end.getText().toString());

        // Play starts the slice from the left thumb, at position 0.
        activity.findViewById(R.id.buttonply).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(0, videoView.getCurrentPosition());
        // While the slice plays, the bar ignores touches, so this drag leaves the right thumb at
        // 1000.
        drag(bar, 0, bar.getWidth());
        assertEquals(1000, bar.getRightProgress());
        // Reaching the right thumb's 1000 ms stops playback within 50 ms. After that the bar
        // accepts drags again, as the final drag shows.
        videoView.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(videoView.isPlaying());
        drag(bar, bar.getWidth() / 2f, bar.getWidth());
        assertEquals(10000, bar.getRightProgress());
    }

    /** The left thumb stays within 0 and the right thumb less the minimum slice. */
    @Test
    public void leftThumbKeepsWithinBounds() throws Exception {
        VideoSliceSeekBar bar = open(new File(storage, "clip.mp4").getPath(), 10000).findViewById(R.id.sbVideo);
        // From x = 0 the left thumb is nearer. Dragging it to the far end stops at 10000 − 1000 =
        // 9000.
        drag(bar, 0, bar.getWidth());
        assertEquals(9000, bar.getLeftProgress());
        // At 85% of the width the value is near 8500, closer to the left thumb at 9000 than to the
        // right at 10000. Dragging past the left edge then clamps it to 0.
        drag(bar, bar.getWidth() * 0.85f, -50);
        assertEquals(0, bar.getLeftProgress());
    }

    /** Job 3: the chosen slice becomes an mp3 in the output folder, then the list opens. */
    @Test
    public void convertsSliceToMp3() throws Exception {
        String video = new File(storage, "clip.mp4").getPath();
        // Generates a real 10-second clip with a test picture and a sine tone, so the conversion
        // has a readable source.
        new LoadJNI().run(new String[]{"ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=10:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=10", "-shortest", video}, storage + "/", null);
        ViewVideo activity = open(video, 10000);
        VideoSliceSeekBar bar = activity.findViewById(R.id.sbVideo);
        drag(bar, 0, bar.getWidth() / 2f);
        // A preview played to 00:08 and paused leaves the slice at 00:05 to 00:10.
        activity.findViewById(R.id.buttonply).performClick();
        ((VideoView) activity.findViewById(R.id.videoView1)).seekTo(8000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.buttonply).performClick();

        activity.findViewById(R.id.b_compress).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File output = new File(storage, "Video To Mp3 Conveter");
        // Only myaudio mp3 names are counted, which leaves out vk.log, so exactly one output must
        // exist.
        File[] made = output.listFiles((dir, name) -> name.startsWith("myaudio_") && name.endsWith(".mp3"));
        assertEquals(1, made.length);
        assertTrue(made[0].length() > 0);
        // A final progress time of about 4.99 s in the log shows that only the 5-second slice was
        // encoded, not the whole clip.
        assertTrue(new String(Files.readAllBytes(new File(output, "vk.log").toPath())).contains("time=00:00:04.99"));
        assertEquals("Successfully  Created " + made[0].getPath(), ShadowToast.getTextOfLatestToast());
        // After a successful conversion, ViewVideo must open the list.
        assertEquals(VideoSelection.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A source that ffmpeg cannot read points to the log; a missing one is named. */
    @Test
    public void reportsBadAndMissingSources() throws Exception {
        File text = new File(storage, "notes.mp4");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a video");
        }
        ViewVideo activity = open(text.getPath(), 10000);
        activity.findViewById(R.id.b_compress).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For an unreadable source, the toast points to vk.log in the app's files directory rather
        // than in the output folder.
        assertEquals("Check: " + activity.getFilesDir() + "/vk.log for more information.", ShadowToast.getTextOfLatestToast());

        String missing = new File(storage, "gone.mp4").getPath();
        // No looper idle precedes this check, so the missing-file toast must be shown directly
        // within the click.
        open(missing, 10000).findViewById(R.id.b_compress).performClick();
        assertEquals(missing + " not found", ShadowToast.getTextOfLatestToast());
    }
}
