/*
 * Turns a picked item's URI into a file system path, either straight from a file URI or by asking
 * the content resolver for the media DATA column.
 */
package helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Finds the file behind a picked item's URI. */
public class UriUtils {
    /** The file path of a file URI, or the media store's DATA column of a content URI, or null. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Try-with-resources closes the cursor and skips a null one. Any runtime error from the
        // query, such as a provider that rejects the column, makes the method return null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            // Only the first row's first column is read; an empty result gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
