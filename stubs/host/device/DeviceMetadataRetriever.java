/*
 * Part of the device stand-in (see README): MediaMetadataRetriever answers read from the real
 * file, as a device would give them; an unreadable file fails as on a device.
 */
package device;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import ws.schild.jave.info.MultimediaInfo;

@Implements(MediaMetadataRetriever.class)
public class DeviceMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        MultimediaInfo info = MediaFile.info(path);
        if (info == null) {
            addException(DataSource.toDataSource(path), new IllegalArgumentException("cannot read " + path));
        } else {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(info.getDuration()));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, MediaFile.isVideo(info) ? "yes" : null);
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, info.getAudio() != null ? "yes" : null);
        }
        super.setDataSource(path);
    }
}
