/*
 * Static queries on the Firebase Auth current user: whether it is anonymous, its uid if so, and an
 * asynchronous check of the deleted flag in its Firestore user_detail document. Nothing is cached,
 * so each call reads the current user afresh.
 */
package helper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * The signed-in user as the screens see it.
 */
public class UserSession {

    /** Told on the main thread whether the user's account is marked deleted. */
    public interface DeletedStatusCallback {
        void onStatus(boolean isDeleted);
    }

    public static boolean isAnonymousUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null && user.isAnonymous();
    }

    /** The uid of the anonymous user signed in, or null. */
    public static String getAnonymousUserId() {
        // isAnonymousUser has already shown the current user is not null, so getUid is reached
        // only for a signed-in anonymous user.
        return isAnonymousUser() ? FirebaseAuth.getInstance().getCurrentUser().getUid() : null;
    }

    /**
     * Reads the is_deleted flag of the user's document in user_detail. A user who is not signed
     * in, or whose document cannot be read, counts as not deleted.
     */
    public static void checkUserDeleted(DeletedStatusCallback callback) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user the callback is answered at once, without a read.
        if (user == null) {
            callback.onStatus(false);
            return;
        }
        // The callback fires once either way. A failed read, a missing document, or a flag that is
        // absent or not true all give false. Firestore runs its completion listeners on the main
        // thread.
        FirebaseFirestore.getInstance().collection("user_detail").document(user.getUid()).get()
                .addOnCompleteListener(task -> callback.onStatus(task.isSuccessful()
                        && Boolean.TRUE.equals(task.getResult().get("is_deleted"))));
    }
}
