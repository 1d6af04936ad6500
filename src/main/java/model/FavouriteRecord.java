package model;

import java.util.HashMap;
import java.util.Map;

/**
 * A record stored for a user in Firestore: the user's login profile, or one of the user's
 * favourites.
 */
public class FavouriteRecord {
    private final Map<String, Object> values = new HashMap<>();

    public FavouriteRecord(String uid, String displayName, String email, String photoUrl) {
        values.put("uid", uid);
        values.put("display_name", displayName);
        values.put("email", email);
        values.put("photo_url", photoUrl);
    }

    public FavouriteRecord(int termId, String name, String tableName, String imageName,
            String appId, String appName) {
        values.put("term_id", termId);
        values.put("name", name);
        values.put("table_name", tableName);
        values.put("image_name", imageName);
        values.put("app_id", appId);
        values.put("app_name", appName);
    }

    public Map<String, Object> toMap() {
        return new HashMap<>(values);
    }
}
