/*
 * Its default onComplete maps a successful Task to onUploadSuccess and any other outcome to
 * onUploadFailure, so implementers write only the three outcome methods.
 */
package callback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Hears a contribution being saved: the start, then its success or failure (a failure while
 * offline means it was kept to be sent later). It is also the save's Task listener, so the save
 * service takes it where it takes any OnCompleteListener.
 */
public interface ContributionCallback extends OnCompleteListener<Void> {
    void onUploadStart();

    void onUploadSuccess();

    void onUploadFailure();

    @Override
    default void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            onUploadSuccess();
        } else {
            onUploadFailure();
        }
    }
}
