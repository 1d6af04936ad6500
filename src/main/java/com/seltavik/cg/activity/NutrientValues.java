/*
 * Builds the nutrient screen from the launching intent's extras: the title from recipeName, an
 * optional circular recipe image, and a plain list of the nutrients that IngredientRepository
 * returns for recipeId.
 */
package com.seltavik.cg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ma.australia.travelguide.android.R;

import util.AppConstants;
import util.IngredientRepository;

/**
 * A recipe's nutrient values (extras recipeId and recipeName), under the recipe's image (extra
 * recipeImage) when the recipe screen's image was tapped (extra isRecipeImageClick).
 */
public class NutrientValues extends HomeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutrient_values);
        // Cleared before setupActionBar, which reads it, so the toolbar gets the up arrow and no
        // drawer toggle.
        drawerToggleEnabled = false;
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setupActionBar(true, toolbar);
        // The up arrow acts like Back, returning to the screen that opened this one.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setupBannerAd();
        // The screen expects to be started with extras; with none, the reads below have nothing to
        // read from.
        Bundle extras = getIntent().getExtras();
        setToolbarTitle(extras.getString("recipeName"));
        // A missing isRecipeImageClick reads as false, leaving the image view in its layout state.
        if (extras.getBoolean("isRecipeImageClick")) {
            ImageView image = findViewById(R.id.recipe_image);
            image.setVisibility(View.VISIBLE);
            String imageName = extras.getString("recipeImage");
            // The file path is imageBasePath, the location part from resources and the file name;
            // a file not yet downloaded shows the placeholder.
            loadCategoryImage(this, image, imageName,
                    AppConstants.imageBasePath + getString(R.string.imageSaveLocationPart) + imageName, true);
        }
        ((ListView) findViewById(R.id.nutrient_list)).setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                IngredientRepository.getInstance(this).getNutrients(extras.getInt("recipeId"))));
    }
}
