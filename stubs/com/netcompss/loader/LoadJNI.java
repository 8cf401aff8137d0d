// Stand-in for the native ffmpeg library's loader: runs the command with the ffmpeg binary that
// the jave-nativebin package ships, instead of a JNI build.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

public class LoadJNI {

    /**
     * Runs command, whose first word is "ffmpeg", and writes ffmpeg's output to workFolder +
     * "vk.log", ending with a line that tells how the run ended.
     */
    public void run(String[] command, String workFolder, Context context) throws IOException, InterruptedException {
        String ffmpeg = new DefaultFFMPEGLocator().getExecutablePath();
        new File(ffmpeg).setExecutable(true);
        List<String> args = Arrays.asList(command.clone());
        args.set(0, ffmpeg);
        File log = new File(workFolder + "vk.log");
        Process process = new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(log).start();
        process.getOutputStream().close();
        int exitCode = process.waitFor();
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write("\nExit code: " + exitCode + "\n");
        }
    }
}
