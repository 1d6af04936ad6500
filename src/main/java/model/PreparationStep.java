/*
 * Holds one immutable step description. The image argument the constructor accepts is not stored.
 */
package model;

/** One step of a recipe's method. */
public class PreparationStep {
    private final String description;

    /** The form passes an empty image name: only the description is kept. */
    public PreparationStep(String description, String image) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
