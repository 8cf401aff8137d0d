/*
 * Lists the converter's output audio files and opens the chosen one in VideoPlay. onCreate checks
 * that the output folder exists, then runs LoadVideo. LoadVideo shows a progress dialog, scans the
 * folder on a background thread for names starting with "myaudio", and hands those names to
 * AlbumAdapter. The same scan rebuilds the shared MyApplication.array of full paths in the same
 * order, so a row's position is also the index VideoPlay uses for next and previous. Tapping a row
 * stores the path, the index and pausedByUser = 0 in MyApplication, then starts the player.
 */
package com.mp3.converter.mp3.converter.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VideoSelection extends Activity {

    TextView backheader;
    ListView grid_video;
    private List<String> fileNameList;
    /**
     * Folder to scan. doInBackground sets it just before calling getFileListfromSDCard, which
     * reads it, so that method must not run any earlier.
     */
    private File file;
    /**
     * Names of the matching files, rebuilt on each scan. The adapter keeps this same list object.
     */
    List<String> flLst;
    ProgressDialog pDialog;
    Button b_back;
    Context ctx;
    LinearLayout lv_adview;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myvideoxml);
        ctx = this;
        lv_adview = (LinearLayout) findViewById(R.id.lv_ad_view);

//---------------------- Ad ---------------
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

            // Finishes this screen once the interstitial is dismissed. The back handler shows the
            // ad after it has started MainActivity.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });
        grid_video = (ListView) findViewById(R.id.VideogridView);

        backheader = (TextView) findViewById(R.id.tvVideolistname2);
        backheader.setText("My MP3");
        b_back = (Button) findViewById(R.id.btnBack);
        b_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This folder name must match the one scanned in doInBackground and the one built in the
        // adapter. If the folder is missing, only a toast appears and the list stays empty.
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + "Video To Mp3 Conveter");
        if (folder.exists() && folder.isDirectory()) {
            LoadVideo ob = new LoadVideo();
            ob.execute();
        } else {
            Toast.makeText(getApplicationContext(), "No Video Found", Toast.LENGTH_LONG).show();
        }
        // When online, both the banner and an interstitial are requested. The interstitial is only
        // loaded here; the back handler shows it later.
        if (isNetworkAvailable()) {
            lv_adview.setVisibility(View.VISIBLE);
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
            mAdView.loadAd(adRequest);
            loadAds();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the names of files in the folder that start with "myaudio" and refills
     * MyApplication.array with their full paths in the same order. If storage is not mounted or
     * the folder is not a directory, it returns an empty list and leaves the shared array as it
     * was.
     */
    private List<String> getFileListfromSDCard() {
        String state = Environment.getExternalStorageState();
        flLst = new ArrayList<String>();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (file.isDirectory()) {
                File[] listFile = file.listFiles();
                // listFiles can return null, for example on an I/O error; that case counts as an
                // empty folder, and the shared array is still cleared.
                int fileCount = listFile == null ? 0 : listFile.length;
                MyApplication.array.clear();
                for (int i = 0; i < fileCount; i++) {
                    File child = listFile[i];
                    // Other files in the folder are skipped. The test is on the name prefix only,
                    // not the extension.
                    if (child.getName().startsWith("myaudio")) {

                        flLst.add(child.getName());
                        MyApplication.array.add(Environment.getExternalStorageDirectory() + "/" + "Video To Mp3 Conveter/" + child.getName());
                    }
                }
            }
        }

        return flLst;
    }

    /**
     * super finishes this screen in the usual way. MainActivity is then started, and any
     * interstitial that has finished loading is shown.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(ctx, MainActivity.class);
        startActivity(intent);
        displayInterstitial();


    }

    /**
     * Runs the folder scan off the UI thread behind a dialog the user cannot cancel. Its return
     * value is unused; onPostExecute reads flLst instead.
     */
    class LoadVideo extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pDialog = new ProgressDialog(ctx);
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            file = new File(Environment.getExternalStorageDirectory() + "/" + "Video To Mp3 Conveter/");
            fileNameList = getFileListfromSDCard();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }


            // onPostExecute runs on the UI thread, so the adapter is attached only after the scan
            // has filled flLst.
            AlbumAdapter adapter = new AlbumAdapter(VideoSelection.this, flLst);
            grid_video.setAdapter(adapter);

        }

    }

    /**
     * Shows each file name with its size on disk. Rows line up one to one with the
     * MyApplication.array positions built by the same scan.
     */
    class AlbumAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        Context mContext;
        List<String> name = new ArrayList<String>();

        public AlbumAdapter(Activity a, List<String> flLst) {
            mContext = a;
            name = flLst;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return name.size();
        }

        @Override
        public Object getItem(int position) {
            return name.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView tvVideoName, filesize;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row; convertView is not used.
            View vi = inflater.inflate(R.layout.myvideolistfile, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvVideoName = (TextView) vi.findViewById(R.id.file_name);
            viewHolder.filesize = (TextView) vi.findViewById(R.id.tv_size);
            vi.setTag(viewHolder);
            viewHolder.tvVideoName.setText(name.get(position));
            String fname = Environment.getExternalStorageDirectory() + "/Video To Mp3 Conveter/" + name.get(position);
            File audioFile = new File(fname);

            // File.length returns 0 for a missing file, which getFileSize shows as "0".
            long size = audioFile.length();
            viewHolder.filesize.setText(getFileSize(size));

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, VideoPlay.class);


                    String path = Environment.getExternalStorageDirectory() + "/Video To Mp3 Conveter/" + name.get(position);
                    // VideoPlay reads these shared fields when it starts. pausedByUser = 0 lets
                    // its tick start playback, and position becomes its currentIndex.
                    MyApplication.pausedByUser = 0;
                    MyApplication.output_filepreview_name = path;
                    MyApplication.videoFileIndex = position;
                    // The list closes before the player opens. The player's back, top-back and
                    // delete handlers each start a new VideoSelection.
                    finish();

                    mContext.startActivity(intent);

                }
            });

            return vi;
        }

    }

    /**
     * Picks the unit from the base-1024 logarithm and prints at most one decimal. For example,
     * 1536 bytes gives a ratio of about 1.06, so KB and "1.5 KB"; 500 gives 0, so "500 B". Sizes
     * of 0 or less return "0" with no unit, which also keeps 0 out of log10.
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * There is no click counter here: each call requests a new interstitial, which only
     * displayInterstitial on back will show.
     */
    protected void loadAds() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice("YOUR_DEVICE_ID")        // This is An example device ID
                        .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * When nothing has loaded, as when onCreate found no network, back simply leaves without
     * showing an ad.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }
}
