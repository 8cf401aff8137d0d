/*
 * Drives MainActivity under Robolectric. One test finds the launcher activity through the package
 * manager instead of naming the class, so it checks the manifest wiring. The other test clicks
 * both buttons and feeds pick results back through the shadow activity. Gallery, registered under
 * the media store authority, answers the path query MainActivity makes after a successful pick.
 */
package com.mp3.converter.mp3.converter.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start: the manifest's launcher opens its screen. */
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // The class is loaded from the name the manifest gives, so the test passes for whichever
        // activity is declared as launcher, as long as it shows both buttons.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity.findViewById(R.id.btnSelectVideo).isShown());
        assertTrue(activity.findViewById(R.id.btnMyMp3).isShown());
    }

    /** Job 1: the picked gallery video goes to ViewVideo; My MP3 opens the list. */
    @Test
    public void picksVideoForViewVideoAndOpensMyMp3() {
        // This must happen before the RESULT_OK result below, because MainActivity queries the
        // returned URI through the content resolver.
        Gallery.register();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btnSelectVideo).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A cancelled result with null data must start no activity.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        // The returned URI ends in id 7, so Gallery answers with /sdcard/DCIM/clip7.mp4, the path
        // expected in the extra below.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(pick.getData(), 7)));
        Intent viewVideo = shadow.getNextStartedActivity();
        assertEquals(ViewVideo.class.getName(), viewVideo.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/clip7.mp4", viewVideo.getStringExtra("videofilename"));

        activity.findViewById(R.id.btnMyMp3).performClick();
        assertEquals(VideoSelection.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** Plays the gallery: each video row's DATA is a file path named after its id. */
    public static class Gallery extends ContentProvider {
        /**
         * Attaching the provider to MediaStore.AUTHORITY makes media store content URIs resolve to
         * it for the rest of the test.
         */
        static void register() {
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            Robolectric.buildContentProvider(Gallery.class).create(info);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row is returned whatever the URI or projection, with DATA as its only column.
            // MainActivity reads column 0, so that single column suffices.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/clip" + ContentUris.parseId(uri) + ".mp4"});
            return cursor;
        }

        /**
         * The remaining ContentProvider methods are required overrides and do nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
