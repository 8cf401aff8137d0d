// Stand-in for the native ffmpeg library's file helpers, working with the log that the LoadJNI
// stand-in writes.
package com.netcompss.ffmpeg4android;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class GeneralUtils {

    private static final String LICENSE_FILE = "license.lic";

    public static boolean checkIfFileExistAndNotEmpty(String path) {
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    /** Copies the file into folder under its own name. */
    public static void copyFileToFolder(String filePath, String folder) throws IOException {
        File source = new File(filePath);
        Files.copy(source.toPath(), new File(folder, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Tells from the last line of LoadJNI's log whether ffmpeg ended well. */
    public static String getReturnCodeFromLog(String logPath) {
        try {
            List<String> lines = Files.readAllLines(new File(logPath).toPath());
            if (lines.get(lines.size() - 1).equals("Exit code: 0")) {
                return "Transcoding Status: Finished OK";
            }
        } catch (IOException e) {
            // No log: the run did not end well.
        }
        return "Transcoding Status: Failed";
    }

    /** Copies the licence file from the app's assets into workFolder, when the app ships one. */
    public static void copyLicenseFromAssetsToSDIfNeeded(Activity activity, String workFolder) {
        File target = new File(workFolder, LICENSE_FILE);
        if (target.exists()) {
            return;
        }
        try (InputStream in = activity.getAssets().open(LICENSE_FILE)) {
            Files.copy(in, target.toPath());
        } catch (IOException e) {
            // The app ships no licence file.
        }
    }
}
