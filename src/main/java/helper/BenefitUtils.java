/*
 * Static helpers the screens call around recording and picking media: they check and request the
 * audio, camera and storage permissions, tell images apart by type, format counts, and decide
 * whether a denial is counted. Each check asks ContextCompat whether the permission is granted.
 * Each request opens the system dialog, and its answer comes back to the activity's permission
 * result callback under the given request code.
 */
package helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class BenefitUtils {
    /** A count with thousands separators, as 10,500. */
    public static String formatCount(int count) {
        // Locale.US fixes the separator as a comma whatever the device language; for example,
        // 1234567 gives 1,234,567.
        return String.format(Locale.US, "%,d", count);
    }

    public static boolean hasAudioPermission(Context context) {
        // The check that matches requestAudioPermission; call it first so the dialog is shown only
        // when it is needed.
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestAudioPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
    }

    public static boolean hasCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public static boolean hasStoragePermission(Context context) {
        // Both must be granted; if either is denied the answer is false, which is why the request
        // asks for both.
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Asks for reading and writing storage: the result holds the two answers in that order. */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /** Whether a picked file is not a JPEG or PNG image, by its type or else its name. */
    public static boolean isUnsupportedMediaFormat(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        // A content URI usually has a MIME type such as image/png. When the resolver knows none,
        // the last path segment is used instead, so photo.JPG becomes photo.jpg. String.valueOf
        // turns a missing segment into the text null, which then counts as unsupported.
        String name = (type != null ? type : String.valueOf(uri.getLastPathSegment())).toLowerCase(Locale.ROOT);
        // Only the ending is tested, so image/jpeg, image/png and names ending in jpg pass;
        // anything else, such as image/gif or a .webp name, is unsupported.
        return !(name.endsWith("jpeg") || name.endsWith("jpg") || name.endsWith("png"));
    }

    /** Denied permissions are counted from Android 10 on, where a second denial stops the system asking. */
    public static boolean shouldCountPermissionDenial() {
        // Build.VERSION_CODES.Q is API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private static boolean granted(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
