/*
 * Content provider over one private SharedPreferences file named "preferences". The static
 * getBoolean and putBoolean let callers reach it through a ContentResolver instead of the file.
 * Writes go through insert or update and reads through query. delete always reports 0 rows and
 * getType gives null.
 */
package rocket.service.superv;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Boolean preferences behind content://rocket.service.super/preferences. A query's selection is
 * the key; its one row holds 1 or 0, and an unset key gives no row.
 */
public class PreferencesProvider extends ContentProvider {

    /**
     * A missing provider (null cursor) and an unset key (empty cursor) both give defaultValue.
     * try-with-resources allows a null cursor and closes a real one on every path.
     */
    public static boolean getBoolean(ContentResolver resolver, Uri uri, String key, boolean defaultValue) {
        try (Cursor cursor = resolver.query(uri, null, key, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return defaultValue;
            }
            return cursor.getInt(0) != 0;
        }
    }

    public static void putBoolean(ContentResolver resolver, Uri uri, String key, boolean value) {
        // The value is put as a Boolean, which is the only type insert stores as true.
        ContentValues values = new ContentValues();
        values.put(key, value);
        resolver.insert(uri, values);
    }

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        SharedPreferences preferences = preferences();
        // contains is checked first, so an unset key yields no row rather than a 0 row. A null
        // selection also gives an empty cursor.
        if (selection != null && preferences.contains(selection)) {
            cursor.addRow(new Object[]{preferences.getBoolean(selection, false) ? 1 : 0});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SharedPreferences.Editor editor = preferences().edit();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            // Any value that is not Boolean.TRUE, including the string "true" or the integer 1, is
            // stored as false.
            editor.putBoolean(entry.getKey(), Boolean.TRUE.equals(entry.getValue()));
        }
        // commit writes synchronously, so a query right after insert sees the new value.
        editor.commit();
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        // Every key in values is written whatever the selection. The count returned is the number
        // of values given, not the number changed.
        return values.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
