/*
 * Gives a recipe screen its data as LiveData by calling IngredientRepository on the calling
 * thread. Each call returns a new LiveData that already holds the result, so an observer sees it
 * at once. A later change in the database is not pushed to it.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import model.RecipeDetail;
import util.IngredientRepository;

/**
 * A recipe's details and its ingredient rows, from the app's database.
 */
public class RecipeViewModel extends AndroidViewModel {
    public RecipeViewModel(Application application) {
        super(application);
    }

    /** The recipe's details; null inside when the entry is no recipe. */
    public LiveData<RecipeDetail> getRecipeDetail(int termId) {
        ArrayList<RecipeDetail> details = IngredientRepository.getInstance(getApplication()).getRecipeDetails(termId);
        // Only the first detail row is used; an empty list becomes a null value rather than an
        // error.
        return new MutableLiveData<>(details.isEmpty() ? null : details.get(0));
    }

    /** The rows of the recipe's ingredient list. */
    public LiveData<List<String>> getIngredients(int termId) {
        return new MutableLiveData<>(IngredientRepository.getInstance(getApplication()).getIngredients(termId));
    }
}
