package cn.bridaren.shuidi.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The phone's media store as far as the screens need it: the images the test lists, and a file a
 * camera intent is to write to, which Android turns into a media store entry (MediaStore.scanFile)
 * before the camera starts.
 */
public class PhoneMediaStore extends ContentProvider {
    /**
     * Static, so the provider instance Robolectric creates reads what install set. Each install
     * replaces the list for the tests that follow.
     */
    public static final ArrayList<String> images = new ArrayList<>();
    /**
     * The path of the last file passed to call.
     */
    public static File scanned;

    /** Makes the store the device's media store, holding just the images given. */
    public static void install(String... paths) {
        images.clear();
        Collections.addAll(images, paths);
        // Registered under MediaStore's authority, so the app's media queries reach this class.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every call is taken as a scan of the file at arg, whatever the method, and it always
        // answers with the same uri.
        scanned = new File(arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // each image in the album of its folder, as the phone lists them
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        // Any other uri gets an empty cursor with the same columns.
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            for (String path : images) {
                File folder = new File(path).getParentFile();
                // _ID is the 1-based place in the list, and a path listed twice gets the id of its
                // first place. Images in one folder share a bucket id, for example the folder path
                // ".../cache".hashCode().
                cursor.addRow(new Object[]{path, images.indexOf(path) + 1, folder.getPath().hashCode(), folder.getName()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
