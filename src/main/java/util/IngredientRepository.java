package util;

import android.content.Context;

import java.util.List;

/** The recipes' ingredients as the database keeps them. */
public class IngredientRepository {
    private static IngredientRepository instance;

    public static synchronized IngredientRepository getInstance(Context context) {
        if (instance == null) {
            instance = new IngredientRepository();
        }
        return instance;
    }

    /** Every known ingredient name, by name (the recipe form's suggestions). */
    public List<String> getIngredientNames() {
        return DatabaseHelper.getInstance().getCategoryList("ingredient", null);
    }
}
