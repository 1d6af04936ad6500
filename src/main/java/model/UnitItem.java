/*
 * Wraps a unit name. getInstance gives a nameless item whose getAllUnits reads the names of the
 * entries kept under the "unit" table through the shared DatabaseHelper, and wraps each in a new
 * item.
 */
package model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import util.DatabaseHelper;

/** A unit of measure for ingredients; getInstance gives the one that lists them all. */
public class UnitItem {
    private final String name;

    private UnitItem(String name) {
        this.name = name;
    }

    public static UnitItem getInstance(Context context) {
        return new UnitItem(null);
    }

    /** Every unit the database knows, by name. */
    public List<UnitItem> getAllUnits() {
        List<UnitItem> units = new ArrayList<>();
        // The names arrive sorted by name from the query, and that order is kept.
        for (String unit : DatabaseHelper.getInstance().getCategoryList("unit", null)) {
            units.add(new UnitItem(unit));
        }
        return units;
    }

    public String getName() {
        return name;
    }
}
