/*
 * The device stand-in (see README): what a phone gives the app and Robolectric doesn't. It grants
 * the manifest's permissions, serves the legacy media store, scans media files into it (as the
 * media scanner does for ACTION_MEDIA_SCANNER_SCAN_FILE), reads media lengths from the real files,
 * and runs the app's services: they are created at start, bound through their own binders, and
 * each started intent reaches onStartCommand.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import ws.schild.jave.info.MultimediaInfo;

public final class Device {

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;
    /** Tasks handed to AsyncTask's pool that have not finished yet. */
    private static final AtomicInteger TASKS = new AtomicInteger();
    private static Executor countedPool;

    private Device() {
    }

    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String[] permissions = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFilter.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, scanFilter);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            MultimediaInfo info = MediaFile.info(pathOf(dataSource));
            return info == null ? null : new ShadowMediaPlayer.MediaInfo((int) info.getDuration(), 0);
        });
        if (AsyncTask.THREAD_POOL_EXECUTOR != countedPool) {
            Executor pool = AsyncTask.THREAD_POOL_EXECUTOR;
            countedPool = task -> {
                TASKS.incrementAndGet();
                pool.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        TASKS.decrementAndGet();
                    }
                });
            };
            ReflectionHelpers.setStaticField(AsyncTask.class, "THREAD_POOL_EXECUTOR", countedPool);
        }
        SERVICES.clear();
        for (ServiceInfo service : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, service.name);
            ServiceController<? extends Service> controller =
                    Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent).create();
            SERVICES.put(service.name, controller);
            IBinder binder = controller.get().onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.name), binder);
            }
        }
    }

    private static String pathOf(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a media file's row into the media store, as the media scanner does; false if it is no media file. */
    public static boolean scan(File file) {
        MultimediaInfo info = MediaFile.info(file.getAbsolutePath());
        if (info == null) {
            return false;
        }
        boolean video = MediaFile.isVideo(info);
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, (video ? "video/" : "audio/") + ("mp3".equals(extension) ? "mpeg" : extension));
        values.put(MediaStore.Audio.Media.DURATION, info.getDuration());
        if (!video) {
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return true;
    }

    /** Copies the media files under folder into the external storage, keeping their folder names, and scans them. */
    public static void copyMedia(File folder) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            throw new IOException("no folder " + folder);
        }
        for (File child : children) {
            copy(child, new File(Environment.getExternalStorageDirectory(), child.getName()));
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            scan(to);
        }
    }

    /**
     * Lets the device run until nothing is left to do: the main thread's due messages, the
     * services' started intents and the background tasks. A task posts its result to the main
     * thread before it counts as finished, so the main looper is looked at after the count.
     */
    public static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 180_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                busy = true;
                SERVICES.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
            }
            if (busy || TASKS.get() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
                Thread.sleep(20);
            } else {
                quiet++;
            }
        }
    }

    /** The visible texts of the activity's screen, one a line; buttons in brackets, checked choices marked. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        print(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? "(x) " : "( ) ").append(text);
            } else if (view.isClickable()) {
                out.append('[').append(text).append(']');
            } else {
                out.append(text);
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
