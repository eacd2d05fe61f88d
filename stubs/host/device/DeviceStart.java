/*
 * The start command (see README): boots the app on the device stand-in as a phone would, from
 * the manifest's launcher activity, after copying the media files of -Dmedia.dir (if given) into
 * the external storage; prints what the screen shows.
 */
package device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    @Test
    public void start() throws Exception {
        Device.setUp();
        String media = System.getProperty("media.dir");
        if (media != null && !media.isEmpty()) {
            Device.copyMedia(new File(media));
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Device.settle();
        System.out.println("---- screen: " + launcher.getSimpleName() + " ----");
        System.out.print(Device.screen(activity));
        System.out.println("----");
    }
}
