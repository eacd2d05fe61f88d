/*
 * Part of the device stand-in (see README): what a device's media framework reads from a media
 * file, here read with ffmpeg through the JAVE package.
 */
package device;

import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ws.schild.jave.MultimediaObject;
import ws.schild.jave.info.MultimediaInfo;

final class MediaFile {

    private static final Map<String, MultimediaInfo> CACHE = new HashMap<>();

    private MediaFile() {
    }

    /** The file's media info, or null where it is missing or no media file. */
    static synchronized MultimediaInfo info(String path) {
        File file = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
        String key = file.getAbsolutePath() + "@" + file.lastModified() + "/" + file.length();
        if (!CACHE.containsKey(key)) {
            MultimediaInfo info = null;
            try {
                info = file.isFile() ? new MultimediaObject(file).getInfo() : null;
            } catch (Exception e) {
                // not a media file
            }
            CACHE.put(key, info);
        }
        return CACHE.get(key);
    }

    static boolean isVideo(MultimediaInfo info) {
        return info.getVideo() != null && !"mp3".equals(info.getFormat());
    }
}
