/*
 * Maps layout resources to their binding classes for the data-binding runtime. getDataBinder
 * builds the binding for an inflated root view, and getLayoutId turns a root view's layout tag
 * back into the layout id that getDataBinder tests. The two must list the same layouts, or a
 * tagged view would resolve to an id with no binding. Layouts with several root views and variable
 * names get no support here: those methods return null.
 */
package androidx.databinding;

import android.view.View;

import com.ma.australia.travelguide.android.R;

import app.binding.CategoryListBinding;
import app.binding.DeleteAccountBinding;
import app.binding.LoginBindingImpl;
import app.binding.MainDrawerBinding;
import app.binding.ProgressBinding;
import app.binding.ReviewFormBinding;
import app.binding.SettingsBinding;
import app.binding.UserListBinding;
import app.binding.PurchaseRestoreBinding;
import app.binding.ShareDetailBinding;
import app.binding.RecipeDetailBindingImpl;

/**
 * What the data-binding compiler would generate for this app: hands each binding layout's
 * binding to DataBindingUtil.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each branch passes the component and root view to the binding's constructor, which finds
        // the layout's views. Any other id, including the 0 that getLayoutId gives for an unknown
        // tag, falls through to null.
        if (layoutId == R.layout.login_activity) {
            return new LoginBindingImpl(component, view);
        } else if (layoutId == R.layout.main_drawer) {
            return new MainDrawerBinding(component, view);
        } else if (layoutId == R.layout.category_list) {
            return new CategoryListBinding(component, view);
        } else if (layoutId == R.layout.settings) {
            return new SettingsBinding(component, view);
        } else if (layoutId == R.layout.delete_account) {
            return new DeleteAccountBinding(component, view);
        } else if (layoutId == R.layout.user_list) {
            return new UserListBinding(component, view);
        } else if (layoutId == R.layout.progress) {
            return new ProgressBinding(component, view);
        } else if (layoutId == R.layout.review_form) {
            return new ReviewFormBinding(component, view);
        } else if (layoutId == R.layout.activity_map_detail_view) {
            // The activity_map_detail_view layout is bound by ShareDetailBinding, so its ids must
            // match that class's fields.
            return new ShareDetailBinding(component, view);
        } else if (layoutId == R.layout.purchase_restore) {
            return new PurchaseRestoreBinding(component, view);
        } else if (layoutId == R.layout.activity_recipe_detail) {
            return new RecipeDetailBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Every call returns null, so none of the listed layouts can be bound when inflated as
        // several root views.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A tag is "layout/" plus the layout name plus "_0": "layout/settings_0" gives
        // R.layout.settings. Switching on a null tag throws NullPointerException.
        switch (tag) {
            case "layout/login_activity_0":
                return R.layout.login_activity;
            case "layout/main_drawer_0":
                return R.layout.main_drawer;
            case "layout/category_list_0":
                return R.layout.category_list;
            case "layout/settings_0":
                return R.layout.settings;
            case "layout/delete_account_0":
                return R.layout.delete_account;
            case "layout/user_list_0":
                return R.layout.user_list;
            case "layout/progress_0":
                return R.layout.progress;
            case "layout/review_form_0":
                return R.layout.review_form;
            case "layout/activity_map_detail_view_0":
                return R.layout.activity_map_detail_view;
            case "layout/purchase_restore_0":
                return R.layout.purchase_restore;
            case "layout/activity_recipe_detail_0":
                return R.layout.activity_recipe_detail;
            default:
                // 0 is never a resource id, so it marks an unknown tag, and getDataBinder returns
                // null for it.
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No id has a name here, so every call gets null.
        return null;
    }
}
