/*
 * Plain holder for a category row or an entry row: ids, name, image, table and view type, and the
 * entry's detail sections as parallel key and value lists. For map places it also holds a
 * position, the number of entries sharing that position, a description, and whether the user added
 * it. Constructors and setters fill the fields without checks.
 */
package model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One row the screens list: a category of the guide, or an entry of a category's table.
 */
public class CategoryItem {
    private int termId;
    private String name;
    private String image;
    private String tableName;
    private String viewType;
    /**
     * Kept parallel with values: keys.get(i) is the title of values.get(i). The getters return
     * these same lists, so callers fill them in place and must keep them the same length.
     */
    private ArrayList<String> keys = new ArrayList<>();
    private ArrayList<String> values = new ArrayList<>();

    public CategoryItem() {
    }

    public CategoryItem(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public CategoryItem(int termId, String name, String image, String tableName, String viewType) {
        this(name, image);
        this.termId = termId;
        this.tableName = tableName;
        this.viewType = viewType;
    }

    public int getTermId() {
        return termId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getTableName() {
        return tableName;
    }

    /** The kind of detail screen the row opens: list_view, map_view, food_view, language_view or news_view. */
    public String getViewType() {
        return viewType;
    }

    /** The image file of an entry, as the detail screens name it. */
    public String getImageName() {
        // Returns the same field as getImage.
        return image;
    }

    /** The titles of an entry's detail sections, in order. */
    public ArrayList<String> getKeys() {
        return keys;
    }

    /** The text of each detail section, in the order of getKeys. */
    public ArrayList<String> getValues() {
        return values;
    }

    private double latitude;
    private double longitude;
    /**
     * Starts at 1, so an item built without a count stands for one entry.
     */
    private int count = 1;

    public double getLatitude() {
        return latitude;
    }

    /**
     * Parses the text; a non-numeric string throws NumberFormatException, and null throws
     * NullPointerException.
     */
    public void setLatitude(String latitude) {
        this.latitude = Double.parseDouble(latitude);
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = Double.parseDouble(longitude);
    }

    public LatLng getLatLng() {
        // A new LatLng on each call from the stored degrees; an item never given a position sits
        // at 0,0.
        return new LatLng(latitude, longitude);
    }

    /** How many entries share this entry's position on the map. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** No entry of this guide is kept for premium users only. */
    public boolean isPremium() {
        return false;
    }

    /** The entry's "address" detail section, or null when it has none. */
    public String getAddress() {
        int index = keys.indexOf("address");
        // Uses the first key equal to "address", matched case-sensitively.
        return index < 0 ? null : values.get(index);
    }

    private String description;
    private boolean userPlace;

    /** A place on the map; categoryId and premium are not kept. */
    public CategoryItem(int termId, String name, int categoryId, String latitude, String longitude,
            String description, String tableName, int count, int premium) {
        // image and viewType stay null for a map place.
        this(termId, name, null, tableName, null);
        setLatitude(latitude);
        setLongitude(longitude);
        this.description = description;
        // Replaces the default count of 1 with the given number.
        this.count = count;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Whether the place was added by the user (searched for or pressed on the map), not the guide's. */
    public boolean isUserPlace() {
        return userPlace;
    }

    public void setUserPlace(boolean userPlace) {
        this.userPlace = userPlace;
    }
}
