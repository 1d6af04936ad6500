/*
 * Decodes an image file in two passes: first only its size, then its pixels at a power-of-two
 * sample size so the bitmap stays within the requested box.
 */
package helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes image files at a reduced size. */
public class BitmapUtils {
    /** How the decoded image is bounded by the requested size. */
    public enum ScaleMode {
        /** Fits inside it, keeping the aspect ratio. */
        FIT
    }

    /** Decodes the file sampled down by powers of two until it fits within reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, ScaleMode mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and returns no bitmap, so the full-size
        // pixels are never loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles until both reduced sides fit; for example, 4000x3000 into 1000x1000
        // gives a sample of 4, or 1000x750. If the size could not be read, both sides are -1 and
        // the sample stays 1. The mode argument is not read.
        while (options.outWidth / sample > reqWidth || options.outHeight / sample > reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
