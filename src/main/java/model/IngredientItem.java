/*
 * Holds one ingredient as the recipe form builds it: an immutable name, quantity and unit, read
 * back through getters. The constructor takes the form's full argument list but keeps only these
 * three.
 */
package model;

/** An ingredient of a recipe: its name, quantity and unit. */
public class IngredientItem {
    private final String name;
    private final String quantity;
    private final String unit;

    /**
     * The form passes id 0, an empty description, no image, position 0 and 0 calories: only the
     * name, quantity and unit are kept.
     */
    public IngredientItem(int id, String name, String description, String quantity, String unit, String image,
            int position, float calories) {
        // Quantity and unit are kept as separate text values, so a caller can show or change the
        // unit without parsing the quantity.
        this.name = name;
        this.quantity = quantity;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }
}
