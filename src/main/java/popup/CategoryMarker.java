/*
 * Describes a popup row by id, title and icon, all fixed at construction. The two-argument
 * constructor leaves the title null for rows that show only an icon.
 */
package popup;

import android.graphics.drawable.Drawable;

/**
 * One row of a popup selector: an id, an icon and, where the row shows one, a title.
 */
public class CategoryMarker {
    private final int id;
    private final String title;
    private final Drawable icon;

    public CategoryMarker(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public CategoryMarker(int id, Drawable icon) {
        // A null title is passed on to the row's title view, which then shows nothing.
        this(id, null, icon);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
