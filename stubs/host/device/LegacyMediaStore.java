/*
 * Part of the device stand-in (see README): the device's media store (authority "media") as a
 * target-28 app sees it. It keeps video and audio rows in one SQLite table, takes the app's own
 * "_data" values, names each row's bucket after the file's folder and runs the app's selections
 * and sort orders as given, "1) GROUP BY 1,(2" included.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * Keeps all media rows in one in-memory SQLite table; the URI's second path segment (audio or
 * video) picks the media_type filter, and a numeric last segment narrows to one _id. Insert fills
 * absent columns from the file on disk and replaces a row with the same _data.
 */
public class LegacyMediaStore extends ContentProvider {

    static final int TYPE_AUDIO = 2;
    static final int TYPE_VIDEO = 3;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER, duration INTEGER,"
                + " _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT, artist TEXT, is_music INTEGER DEFAULT 0,"
                + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
        return true;
    }

    /** 2 for audio, 3 for video, 0 for the files table (every row). */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        return "audio".equals(kind) ? TYPE_AUDIO : "video".equals(kind) ? TYPE_VIDEO : 0;
    }

    private static SQLiteQueryBuilder table(Uri uri) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        String where = mediaType(uri) != 0 ? "media_type=" + mediaType(uri) : "1";
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where += " AND _id=" + Long.parseLong(last);
        }
        builder.appendWhere(where);
        return builder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return table(uri).query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues given) {
        ContentValues values = new ContentValues(given);
        File file = new File(values.getAsString("_data"));
        File folder = file.getParentFile();
        String name = file.getName();
        long now = System.currentTimeMillis();
        values.put("media_type", mediaType(uri));
        putIfAbsent(values, "_display_name", name);
        putIfAbsent(values, "title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        putIfAbsent(values, "_size", file.length());
        putIfAbsent(values, "date_added", now / 1000);
        putIfAbsent(values, "date_modified", file.lastModified() / 1000);
        putIfAbsent(values, "datetaken", file.exists() ? file.lastModified() : now);
        putIfAbsent(values, "bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
        putIfAbsent(values, "bucket_display_name", folder.getName());
        long id = db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key)) {
            values.put(key, String.valueOf(value));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteQueryBuilder builder = table(uri);
        return builder.delete(db, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return table(uri).update(db, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI in this stub, unlike the platform's media provider, which reports
        // MIME types for its media URIs.
        return null;
    }
}
