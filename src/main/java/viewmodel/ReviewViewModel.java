/*
 * Loads the reviews of one entry from Firestore asynchronously and hands them back through
 * LiveData. The document path is built from the view type, the table name and the term id. Each
 * review document is mapped to a FavouriteItem, and the current user's own review is left out. The
 * returned LiveData stays empty until Firestore answers. It then receives the list exactly once,
 * and that list is empty when the read fails.
 */
package viewmodel;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

import config.AppConfig;
import model.FavouriteItem;

/**
 * The reviews other users wrote of an entry, read from Firestore.
 */
public class ReviewViewModel extends ViewModel {

    /**
     * The reviews of the entry except the one by userKey, once Firestore answers. They are kept
     * where UserFeedbackActivity writes them: a recipe's (food_view) under "food", unless the app
     * is places-only, and a place's under "places".
     */
    public LiveData<ArrayList<FavouriteItem>> getReviews(int termId, String userKey, String viewType, String tableName) {
        MutableLiveData<ArrayList<FavouriteItem>> reviews = new MutableLiveData<>();
        // The top document is "food" only for a food_view when placesOnly is off; otherwise it is
        // "places". For example, table "Beaches" with term id 12 gives the entity document
        // "beaches_12".
        FirebaseFirestore.getInstance().collection("user_contribution").document(!AppConfig.placesOnly && "food_view".equals(viewType) ? "food" : "places")
                .collection("entity_collection").document(tableName.toLowerCase() + "_" + termId)
                .collection("user_list").get().addOnCompleteListener(task -> {
                    // A failed task still sets an empty list, so observers are told the load
                    // finished.
                    ArrayList<FavouriteItem> found = new ArrayList<>();
                    if (task.isSuccessful()) {
                        for (DocumentSnapshot review : task.getResult().getDocuments()) {
                            // Each review document is keyed by its author, so the one whose id
                            // equals userKey is skipped.
                            if (!review.getId().equals(userKey)) {
                                // String.valueOf turns a missing image url or rating into the text
                                // "null", while the cast fields stay null.
                                found.add(new FavouriteItem((String) review.get("user_name"),
                                        Uri.parse(String.valueOf(review.get("user_image_url"))),
                                        String.valueOf(review.get("entity_rating")), (String) review.get("entity_feedback"),
                                        (String) review.get("entity_rate_timeStamp")));
                            }
                        }
                    }
                    reviews.setValue(found);
                });
        return reviews;
    }
}
