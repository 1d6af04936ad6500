/*
 * Holds typed, final references to the 30 views of the main drawer screen, from the drawer layout
 * and navigation view to the home grid, recycler list, sorting controls and bottom navigation. A
 * subclass passes each view to the constructor once, and screen code then reads the fields
 * directly; nothing here reassigns them. The layout declares no binding variables or observable
 * fields, so setVariable and onFieldChange refuse every id and the data-binding runtime has
 * nothing to push into these views.
 */
package app.binding;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.seltavik.cg.utils.FastScroller;
import com.seltavik.cg.widgets.CircleButton;

/**
 * Base of MainDrawerBinding: the views of its layout, by id.
 */
public abstract class MainDrawerBindingBase extends ViewDataBinding {
    public final LinearLayout adViewLayout;
    public final LinearLayout alphabetSortingLayout;
    public final BottomNavigationView bottomNav;
    public final RelativeLayout contentFrame;
    public final Toolbar customToolbar;
    public final DrawerLayout drawerLayout;
    public final ExpandableListView expandableListView;
    public final FastScroller fastscroller;
    public final LinearLayout flyerFirstTime;
    public final LinearLayout flyerOrientation;
    public final GridView gridViewHome;
    public final RecyclerView homeRecyclerView;
    public final ImageView ivAlphabet;
    public final ImageView ivPopularity;
    public final TextView menuContribute;
    public final TextView menuMoreApps;
    public final TextView menuSettings;
    public final TextView menuUser;
    public final NavigationView navView;
    public final LinearLayout navigationLayout;
    public final CircleButton nearby;
    public final LinearLayout optionsMenu;
    public final LinearLayout popularitySortingLayout;
    public final LinearLayout progressLayout;
    public final RelativeLayout recyclerLayout;
    public final RelativeLayout sortingLayout;
    public final TextView toolbarTitle;
    /**
     * Typed as plain View, so the layout may use any view class for this id.
     */
    public final View transparentView;
    public final TextView tvAlphabet;
    public final TextView tvPopularity;

    /**
     * The parameters follow the field order exactly, and a subclass must pass its views in that
     * order. Every parameter is a view type and several share one (seven LinearLayouts, four
     * TextViews for the menu entries), so swapping two of the same type still compiles but binds
     * the wrong view.
     */
    protected MainDrawerBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            LinearLayout adViewLayout,
            LinearLayout alphabetSortingLayout,
            BottomNavigationView bottomNav,
            RelativeLayout contentFrame,
            Toolbar customToolbar,
            DrawerLayout drawerLayout,
            ExpandableListView expandableListView,
            FastScroller fastscroller,
            LinearLayout flyerFirstTime,
            LinearLayout flyerOrientation,
            GridView gridViewHome,
            RecyclerView homeRecyclerView,
            ImageView ivAlphabet,
            ImageView ivPopularity,
            TextView menuContribute,
            TextView menuMoreApps,
            TextView menuSettings,
            TextView menuUser,
            NavigationView navView,
            LinearLayout navigationLayout,
            CircleButton nearby,
            LinearLayout optionsMenu,
            LinearLayout popularitySortingLayout,
            LinearLayout progressLayout,
            RelativeLayout recyclerLayout,
            RelativeLayout sortingLayout,
            TextView toolbarTitle,
            View transparentView,
            TextView tvAlphabet,
            TextView tvPopularity) {
        // localFieldCount tells the base class how many observable fields to track. The subclass
        // chooses it, but since onFieldChange returns false, no tracked field would ever trigger a
        // rebind.
        super(bindingComponent, root, localFieldCount);
        this.adViewLayout = adViewLayout;
        this.alphabetSortingLayout = alphabetSortingLayout;
        this.bottomNav = bottomNav;
        this.contentFrame = contentFrame;
        this.customToolbar = customToolbar;
        this.drawerLayout = drawerLayout;
        this.expandableListView = expandableListView;
        this.fastscroller = fastscroller;
        this.flyerFirstTime = flyerFirstTime;
        this.flyerOrientation = flyerOrientation;
        this.gridViewHome = gridViewHome;
        this.homeRecyclerView = homeRecyclerView;
        this.ivAlphabet = ivAlphabet;
        this.ivPopularity = ivPopularity;
        this.menuContribute = menuContribute;
        this.menuMoreApps = menuMoreApps;
        this.menuSettings = menuSettings;
        this.menuUser = menuUser;
        this.navView = navView;
        this.navigationLayout = navigationLayout;
        this.nearby = nearby;
        this.optionsMenu = optionsMenu;
        this.popularitySortingLayout = popularitySortingLayout;
        this.progressLayout = progressLayout;
        this.recyclerLayout = recyclerLayout;
        this.sortingLayout = sortingLayout;
        this.toolbarTitle = toolbarTitle;
        this.transparentView = transparentView;
        this.tvAlphabet = tvAlphabet;
        this.tvPopularity = tvPopularity;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for every id, so a value set through the generic setter is ignored. A
        // layout variable added later would need an override that accepts its id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means a change in an observed field never marks this binding dirty.
        return false;
    }
}
