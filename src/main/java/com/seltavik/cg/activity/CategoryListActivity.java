/*
 * Loads the entries of the table named by the table_name extra from DatabaseHelper, shows the
 * empty-data text when there are none, and lists them with ItemListAdapter. A tap sends the
 * entry's table name, term id and name, together with the category name, to the detail screen that
 * the entry's view type selects.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ma.australia.travelguide.android.R;

import java.util.ArrayList;

import app.adapter.ItemListAdapter;
import app.binding.CategoryListBinding;
import model.CategoryItem;
import util.DatabaseHelper;

/**
 * The entries of one category (extras catName and table_name); an entry opens its detail screen.
 */
public class CategoryListActivity extends HomeActivity {
    CategoryListBinding binding;
    private ArrayList<CategoryItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.category_list);
        drawerToggleEnabled = false;
        setupActionBar(true, binding.customToolbar);
        binding.customToolbar.setNavigationOnClickListener(v -> onBackPressed());
        setToolbarTitle(getIntent().getStringExtra("catName"));

        items = DatabaseHelper.getInstance().getCategoryItems(getIntent().getStringExtra("table_name"));
        // Set only once, here; the list is not reloaded while this screen stays open.
        binding.txtEmptyData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(new ItemListAdapter(items, this::openItem));
    }

    /** Opens the entry in the detail screen of its kind. */
    private void openItem(View view, int position) {
        CategoryItem item = items.get(position);
        Intent intent = new Intent(this, ListViewDetailActivity.class);
        intent.putExtra("table_name", item.getTableName());
        intent.putExtra("term_id", item.getTermId());
        intent.putExtra("term_name", item.getName());
        // The category name is sent under two keys, catName and selected_subcat.
        intent.putExtra("catName", getIntent().getStringExtra("catName"));
        intent.putExtra("selected_subcat", getIntent().getStringExtra("catName"));
        if ("list_view".equals(item.getViewType())) {
            startActivity(intent);
        } else if ("food_view".equals(item.getViewType())) {
            // Recipes alternate between the two recipe screens: even rows open the older one.
            startActivity(intent.setClass(this, position % 2 == 0 ? FoodDetailViewActivity.class : RecipeDetailViewActivity.class));
        }
        // This is a separate if rather than part of the chain above, but each view type matches at
        // most one branch, so at most one screen starts and unknown types open nothing. This
        // branch copies this screen's extras, so it carries the category's table_name rather than
        // the entry's, and then adds term_id.
        if ("map_view".equals(item.getViewType())) {
            startActivity(new Intent(this, MapViewDetailActivityNew.class).putExtras(getIntent())
                    .putExtra("term_id", item.getTermId()));
        }
    }
}
