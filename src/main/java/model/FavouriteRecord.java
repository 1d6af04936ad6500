/*
 * Builds Firestore documents as maps, with one constructor for each kind: a login profile, a
 * favourite, the user's own review, or a review listed under an entry. Each constructor fills only
 * its own keys, and toMap hands out a copy.
 */
package model;

import java.util.HashMap;
import java.util.Map;

/**
 * A record stored for a user in Firestore: the user's login profile, one of the user's
 * favourites, or a review.
 */
public class FavouriteRecord {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * The login profile; null arguments are kept as null values.
     */
    public FavouriteRecord(String uid, String displayName, String email, String photoUrl) {
        values.put("uid", uid);
        values.put("display_name", displayName);
        values.put("email", email);
        values.put("photo_url", photoUrl);
    }

    /**
     * A favourite: the entry by term id, name, table and image, with the app it was saved from.
     */
    public FavouriteRecord(int termId, String name, String tableName, String imageName,
            String appId, String appName) {
        values.put("term_id", termId);
        values.put("name", name);
        values.put("table_name", tableName);
        values.put("image_name", imageName);
        values.put("app_id", appId);
        values.put("app_name", appName);
    }

    /** The user's own review of an entry, kept under the user. */
    public FavouriteRecord(int termId, String termName, String tableName, String imageName, double rating,
            String feedback, String timestamp, String appId, String appName, String userImageUrl) {
        // The term id is stored under entity_id as a number, not as the table_id text that
        // FavouriteItem.getEntityId builds.
        values.put("entity_id", termId);
        values.put("entity_name", termName);
        values.put("entity_table", tableName);
        values.put("entity_image", imageName);
        // The rating goes in as a double, such as 3.5, while FavouriteItem keeps it as text.
        values.put("entity_rating", rating);
        values.put("entity_feedback", feedback);
        values.put("entity_rate_timeStamp", timestamp);
        values.put("app_id", appId);
        values.put("app_name", appName);
        values.put("user_image_url", userImageUrl);
    }

    /** A user's review as listed under the entry, with who wrote it. */
    public FavouriteRecord(double rating, String feedback, String timestamp, String appId, String appName,
            String userId, String userName, String userImageUrl) {
        // Holds no entity keys, so the entry is not named in the map; the reviewer is given by
        // user_id and user_name instead.
        values.put("entity_rating", rating);
        values.put("entity_feedback", feedback);
        values.put("entity_rate_timeStamp", timestamp);
        values.put("app_id", appId);
        values.put("app_name", appName);
        values.put("user_id", userId);
        values.put("user_name", userName);
        values.put("user_image_url", userImageUrl);
    }

    public Map<String, Object> toMap() {
        // A new shallow copy on each call, so changes to the returned map do not reach this
        // record.
        return new HashMap<>(values);
    }
}
