/*
 * Acts as the app's first screen with two buttons. One sends an ACTION_PICK request for a video
 * from the external video store. When that pick comes back with RESULT_OK, the screen reads the
 * chosen row's DATA column as a file path and starts ViewVideo with it under the "videofilename"
 * extra. The other button starts VideoSelection directly.
 */
package com.mp3.converter.mp3.converter.video;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

/**
 * The start: picks a video from the gallery for ViewVideo, or opens the list of made mp3 files.
 */
public class MainActivity extends Activity {

    /**
     * The request code ties the pick started in onCreate to its result in onActivityResult; both
     * places must use the same value.
     */
    private static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.btnSelectVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_VIDEO);
            }
        });
        findViewById(R.id.btnMyMp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, VideoSelection.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code starts nothing, so a RESULT_CANCELED result,
        // which here comes with null data, never reaches the query.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK) {
            // Only the DATA column is projected, so column 0 read below is the picked video's file
            // path.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            // An empty result starts no screen, but the cursor is still closed below either way.
            if (cursor.moveToFirst()) {
                Intent intent = new Intent(this, ViewVideo.class);
                intent.putExtra("videofilename", cursor.getString(0));
                startActivity(intent);
            }
            cursor.close();
        }
    }
}
