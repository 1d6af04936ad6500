/*
 * Builds its ListView in code, without a layout file, and fills it through an ArrayAdapter with
 * the ingredients IngredientRepository returns for the recipeId argument.
 */
package app.contribute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import util.IngredientRepository;

/**
 * A recipe's page of ingredients (argument recipeId), one per row.
 */
public class IngredientsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        // getInt returns 0 when recipeId is absent, so the repository is then asked for recipe 0.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                IngredientRepository.getInstance(getContext()).getIngredients(getArguments().getInt("recipeId"))));
        return list;
    }
}
