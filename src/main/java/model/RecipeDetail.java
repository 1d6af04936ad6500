/*
 * Carries a recipe's details as immutable values that the constructor sets once and the getters
 * read back. Servings is the only number; every other detail, the cooking time included, is kept
 * as text.
 */
package model;

/**
 * A recipe's own details: its image, how many it serves, its taste, how it is cooked and for how
 * long, its method and its rating (null when it has none).
 */
public class RecipeDetail {
    private final String imageName;
    /**
     * The one numeric field, so it can be scaled or compared without parsing.
     */
    private final int servings;
    private final String taste;
    private final String cookingType;
    /**
     * Text rather than minutes: the unit travels inside the value, so sorting or adding times
     * means parsing this first.
     */
    private final String cookingTime;
    private final String method;
    /**
     * Text rather than a number, so a caller tests for null before it parses or shows a rating.
     */
    private final String rating;

    public RecipeDetail(String imageName, int servings, String taste, String cookingType, String cookingTime,
            String method, String rating) {
        this.imageName = imageName;
        this.servings = servings;
        this.taste = taste;
        this.cookingType = cookingType;
        this.cookingTime = cookingTime;
        this.method = method;
        this.rating = rating;
    }

    public String getImageName() {
        return imageName;
    }

    public int getServings() {
        return servings;
    }

    public String getTaste() {
        return taste;
    }

    public String getCookingType() {
        return cookingType;
    }

    /** How long it takes, with its unit, e.g. "40 min". */
    public String getCookingTime() {
        return cookingTime;
    }

    public String getMethod() {
        return method;
    }

    public String getRating() {
        return rating;
    }
}
