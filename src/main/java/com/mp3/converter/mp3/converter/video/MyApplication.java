package com.mp3.converter.mp3.converter.video;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The values the screens hand to each other.
 */
public class MyApplication extends Application {

    /** Paths of the listed mp3 files, in the order of VideoSelection's rows. */
    public static List<String> array = new ArrayList<String>();
    /** Index in array of the file VideoPlay opens. */
    public static int videoFileIndex;
    /** 1 while the user has paused VideoPlay, so its tick does not restart playback. */
    public static int pausedByUser;
    /** Clicks counted toward VideoPlay's interstitial. */
    public static int totalClick;
    /** Length in ms of the slice chosen in ViewVideo. */
    public static int difference;
    /** Path of the file VideoPlay opens. */
    public static String output_filepreview_name;
}
