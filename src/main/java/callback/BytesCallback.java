/*
 * Has a single method, so a lambda can receive the encoded bytes.
 */
package callback;

/** Receives an image read and encoded as JPEG bytes. */
public interface BytesCallback {
    void onBytesReady(byte[] bytes);
}
