/*
 * Builds a contribution as a sparse map: each setter puts one Firestore field, and calling the
 * same setter again replaces the earlier value. toMap copies the map for sending. The offline
 * constructor also carries the pending row id, target collection and start time, which stay
 * outside the map.
 */
package model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's contribution as the forms fill it in: one field per setter, sent to Firestore as the
 * map of the fields that were set. A request kept while offline also knows its pending row, and
 * the collection and start time it is to be sent with.
 */
public class ContributionRequest {
    /**
     * Holds only the fields whose setters were called, so an unset field is absent rather than
     * null. A setter called with null still adds its key with a null value.
     */
    private final Map<String, Object> values = new HashMap<>();
    private long pendingId;
    private String collection;
    private long startTime;

    /**
     * A new request has pendingId 0, a null collection and startTime 0.
     */
    public ContributionRequest() {
    }

    /** A request read back from the pending table. */
    public ContributionRequest(long pendingId, String collection, long startTime, Map<String, Object> values) {
        this.pendingId = pendingId;
        this.collection = collection;
        this.startTime = startTime;
        // Copies the entries into this request's own map, so later changes to the passed map do
        // not reach it.
        this.values.putAll(values);
    }

    public void setContributorName(String contributorName) { values.put("contributor_name", contributorName); }
    public void setTableName(String tableName) { values.put("table_name", tableName); }
    public void setCategory(String category) { values.put("category", category); }
    public void setCreatedDate(String createdDate) { values.put("created_date", createdDate); }
    public void setAppName(String appName) { values.put("app_name", appName); }
    public void setAppId(String appId) { values.put("app_id", appId); }
    public void setCountryName(String countryName) { values.put("country_name", countryName); }
    public void setDestination(String destination) { values.put("destination", destination); }
    public void setImageName(String imageName) { values.put("image_name", imageName); }
    public void setImagePath(String imagePath) { values.put("image_path", imagePath); }
    public void setAudioName(String audioName) { values.put("audio_name", audioName); }
    public void setAudioPath(String audioPath) { values.put("audio_path", audioPath); }
    public void setWord(String word) { values.put("word", word); }
    public void setPhonetic(String phonetic) { values.put("phonetic", phonetic); }
    public void setTitle(String title) { values.put("title", title); }
    /**
     * Stored as an Integer, while the other scalar fields hold strings.
     */
    public void setServings(int servings) { values.put("servings", servings); }
    public void setCookingTime(String cookingTime) { values.put("cooking_time", cookingTime); }
    /** Each ingredient as "name|quantity|unit". */
    public void setIngredients(List<String> ingredients) { values.put("ingredients", ingredients); }
    /** The steps joined with "|". */
    public void setPreparationSteps(String preparationSteps) { values.put("preparation_steps", preparationSteps); }
    public void setPlaceName(String placeName) { values.put("place_name", placeName); }
    public void setDetail(String detail) { values.put("detail", detail); }
    /** The position as "latitude,longitude". */
    public void setLocation(String location) { values.put("location", location); }

    /** The fields that were set, by their Firestore names. */
    public Map<String, Object> toMap() {
        // A shallow copy: the caller may change the returned map freely, but a list given to
        // setIngredients is the same object in both maps.
        return new HashMap<>(values);
    }

    public long getPendingId() {
        return pendingId;
    }

    /**
     * Null for a request made with the no-argument constructor.
     */
    public String getCollection() {
        return collection;
    }

    public long getStartTime() {
        return startTime;
    }

    /** 0 while the contribution awaits review. */
    public void setStatus(int status) { values.put("status", status); }
    /** The screen the contribution was made on. */
    public void setSource(String source) { values.put("source", source); }
}
