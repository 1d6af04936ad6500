/*
 * Implementers must supply all three methods, even those they leave empty.
 */
package callback;

/** Hears a file upload's progress (in percent) and outcome. */
public interface UploadCallback {
    void onSuccess();

    void onFailure(Exception exception);

    void onProgress(int percent);
}
