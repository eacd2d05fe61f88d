/*
 * Part of the device stand-in (see README): a VideoView that knows the real length of the file
 * it is given. No picture is drawn; the position moves by seekTo.
 */
package device;

import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import ws.schild.jave.info.MultimediaInfo;

@Implements(VideoView.class)
public class DeviceVideoView extends ShadowVideoView {

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        readDuration(uri.toString());
    }

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        readDuration(path);
    }

    private void readDuration(String path) {
        MultimediaInfo info = MediaFile.info(path);
        setDuration(info != null ? (int) info.getDuration() : -1);
    }
}
