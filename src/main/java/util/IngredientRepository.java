/*
 * Reads recipe data from the app's SQLite database through DatabaseHelper's shared instance: all
 * ingredient names for suggestions, one recipe's detail row, and its ingredient and nutrient
 * lines. Every per-recipe read goes through query, which binds the term id as the only argument.
 * texts turns any one-column result into a list of strings. Each cursor is closed by
 * try-with-resources once its rows are read.
 */
package util;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import model.RecipeDetail;

/**
 * The recipes' data in the app's database: the known ingredient names, and a recipe's details,
 * ingredients and nutrient values by the recipe's entry id.
 */
public class IngredientRepository {
    private static IngredientRepository instance;

    /**
     * The context argument is never used. The single instance is made on the first call and shared
     * after that, and synchronized keeps two threads from each making one.
     */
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

    /** The recipe's details: one, or none when the entry is no recipe. */
    public ArrayList<RecipeDetail> getRecipeDetails(int termId) {
        ArrayList<RecipeDetail> details = new ArrayList<>();
        // The inner join takes the image from the entity row with the same id, so a recipe row
        // without a matching entity yields no details.
        try (Cursor cursor = query("SELECT e.image, r.servings, r.taste, r.cooking_type, r.cooking_time, r.method,"
                + " r.rating FROM recipe r JOIN entity e ON e.id = r.term_id WHERE r.term_id = ?", termId)) {
            while (cursor.moveToNext()) {
                details.add(new RecipeDetail(cursor.getString(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        }
        return details;
    }

    /** The recipe's ingredients in order, each as quantity and name, e.g. "4 egg whites". */
    public ArrayList<String> getIngredients(int termId) {
        // SQLite's || makes the whole row NULL when quantity or name is NULL, and getString then
        // adds null to the list.
        return texts("SELECT quantity || ' ' || name FROM recipe_ingredient WHERE term_id = ? ORDER BY id", termId);
    }

    /** The recipe's nutrient values per serve, e.g. "Energy: 1050 kJ". */
    public ArrayList<String> getNutrients(int termId) {
        return texts("SELECT nutrient || ': ' || amount FROM recipe_nutrient WHERE term_id = ? ORDER BY id", termId);
    }

    private ArrayList<String> texts(String sql, int termId) {
        ArrayList<String> texts = new ArrayList<>();
        try (Cursor cursor = query(sql, termId)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(0));
            }
        }
        return texts;
    }

    private Cursor query(String sql, int termId) {
        // The id is bound as a string to the single ? placeholder, so the SQL text never contains
        // the id itself.
        return DatabaseHelper.getInstance().getWritableDatabase().rawQuery(sql, new String[]{String.valueOf(termId)});
    }
}
