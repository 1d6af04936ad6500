/*
 * A category's name and table, plus an optional view type, passed between screens as a Parcelable.
 * writeToParcel and CREATOR must keep the same field order, or the fields come back swapped.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of the guide by its name and the table of its entries, as screens hand it to each
 * other.
 */
public class Category implements Parcelable {
    private final String name;
    private final String tableName;
    private String viewType;

    /**
     * Leaves viewType null; the null is still written to and read from the parcel.
     */
    public Category(String name, String tableName) {
        this.name = name;
        this.tableName = tableName;
    }

    public Category(String name, String tableName, String viewType) {
        this(name, tableName);
        this.viewType = viewType;
    }

    public String getName() {
        return name;
    }

    public String getTableName() {
        return tableName;
    }

    /** The kind of detail screen its entries open: list_view, map_view, food_view, language_view or news_view. */
    public String getViewType() {
        return viewType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the fields in this order: name, table, view type.
        out.writeString(name);
        out.writeString(tableName);
        out.writeString(viewType);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads take name, table and view
            // type in the order they were written.
            return new Category(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
