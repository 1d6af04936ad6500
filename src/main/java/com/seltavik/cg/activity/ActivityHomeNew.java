/*
 * Builds the home grid from the categories DatabaseHelper returns for the saved base language,
 * falling back to english, and gives EntityCardAdapter openCategory as its tap handler. A tap
 * routes by the category's view type to the news, language or generic category screen, passing the
 * category's name and table name. The drawer items open the contribution, pending contributions
 * and nearby screens.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ma.australia.travelguide.android.R;

import java.util.ArrayList;

import app.adapter.EntityCardAdapter;
import app.binding.MainDrawerBinding;
import model.CategoryItem;
import util.DatabaseHelper;

/**
 * The home screen: the guide's categories in a grid with a letter index, the contribute card and
 * the drawer's menu. A category opens the screen for its kind of content.
 */
public class ActivityHomeNew extends HomeActivity {
    private static final int COLUMNS = 3;
    MainDrawerBinding binding;
    private ArrayList<CategoryItem> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.main_drawer);
        setupActionBar(true, binding.customToolbar);
        setToolbarTitle(getString(R.string.app_name));

        String language = prefs.getString("base_lang_selected", "english");
        categories = DatabaseHelper.getInstance().getCategories(language);
        // Cards are one column's width tall, so they come out roughly square; on a 1080 px wide
        // screen that gives 360 px.
        int cardHeight = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        binding.homeRecyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        binding.homeRecyclerView.setAdapter(new EntityCardAdapter(categories, language, this,
                this::openCategory, cardHeight, COLUMNS));
        binding.fastscroller.setRecyclerView(binding.homeRecyclerView);
        binding.menuContribute.setOnClickListener(v -> startActivity(new Intent(this, ContributionActivity.class)));
        binding.menuUser.setOnClickListener(v -> startActivity(new Intent(this, ContributionPendingActivity.class)));
        binding.nearby.setOnClickListener(v -> startActivity(new Intent(this, NearByActivity.class)));
    }

    /** Opens the tapped category; the card after the categories is the contribute card. */
    private void openCategory(View view, int position) {
        // With 12 categories, positions 0 to 11 index the list and position 12, or anything
        // beyond, opens the contribute screen.
        if (position >= categories.size()) {
            startActivity(new Intent(this, ContributionActivity.class));
            return;
        }
        CategoryItem category = categories.get(position);
        // Any view type other than news_view or language_view, including null, opens
        // CategoryListActivity.
        Intent intent = new Intent(this, "news_view".equals(category.getViewType()) ? NewsActivityNew.class
                : "language_view".equals(category.getViewType()) ? LanguagesDetailViewActivity.class
                : CategoryListActivity.class);
        intent.putExtra("catName", category.getName());
        intent.putExtra("table_name", category.getTableName());
        startActivity(intent);
    }
}
