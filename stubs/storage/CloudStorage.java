// Replacement for the app's cloud file storage (the uploads of contributed photos and audio; the
// code names no storage SDK, only AppUtils' upload helpers): each file is kept under the app's files
// directory, in storage/ at its storage path. It also serves the recordings of the language audio
// packs that it ships beside this file (audio/<language>/<name>.wav, made with espeak-ng).
package storage;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public final class CloudStorage {
    private CloudStorage() {
    }

    /** Where the file stored at the storage path is kept. */
    public static File file(Context context, String path) {
        return new File(context.getFilesDir(), "storage/" + path);
    }

    /** Stores the bytes at the storage path, replacing any file there. */
    public static void put(Context context, String path, byte[] data) throws IOException {
        File file = file(context, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** The bytes stored at the storage path: a file put there, else one this replacement ships. */
    public static byte[] get(Context context, String path) throws IOException {
        File file = file(context, path);
        if (file.exists()) {
            return Files.readAllBytes(file.toPath());
        }
        try (InputStream in = CloudStorage.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            return in.readAllBytes();
        }
    }
}
