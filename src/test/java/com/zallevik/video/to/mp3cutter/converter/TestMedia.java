package com.zallevik.video.to.mp3cutter.converter;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ws.schild.jave.MultimediaObject;
import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

/** Media files made at test time with JAVE's ffmpeg, and their real lengths. */
public final class TestMedia {

    private TestMedia() {
    }

    /** A video (MPEG-4 with an AAC track, a keyframe each second) in the external storage. */
    public static File video(String relativePath, int seconds) throws Exception {
        return make(relativePath, "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "mpeg4", "-g", "25", "-c:a", "aac", "-shortest");
    }

    /** An MP3 track in the external storage. */
    public static File audio(String relativePath, int seconds) throws Exception {
        return make(relativePath, "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "libmp3lame");
    }

    private static File make(String relativePath, String... args) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>();
        command.add(new DefaultFFMPEGLocator().getExecutablePath());
        command.addAll(Arrays.asList("-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(file.getAbsolutePath());
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed for " + file);
        }
        return file;
    }

    /** The file's length in milliseconds, read by ffmpeg. */
    public static long lengthOf(File file) throws Exception {
        return new MultimediaObject(file).getInfo().getDuration();
    }
}
