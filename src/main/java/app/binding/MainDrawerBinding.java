/*
 * Data binding class for the main drawer screen, which holds the drawer, toolbar, bottom
 * navigation, options menu, home grid and list, sorting controls, first-run flyers, navigation
 * view and ad area. It collects 30 views by id into the typed fields of MainDrawerBindingBase and
 * tracks whether a rebind is pending. The layout binds no expressions, so executeBindings only
 * clears the flag that invalidateAll sets.
 */
package app.binding;

import android.util.SparseIntArray;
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

import com.seltavik.cg.utils.FastScroller;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ma.australia.travelguide.android.R;

public class MainDrawerBinding extends MainDrawerBindingBase {

	/**
	 * Maps view ids to slots 1 to 30 in the array that mapBindings fills; slot 0 is the root
	 * RelativeLayout, which has no id entry.
	 */
	private static final SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.drawer_layout, 1);
		sViewsWithIds.put(R.id.content_frame, 2);
		sViewsWithIds.put(R.id.custom_toolbar, 3);
		sViewsWithIds.put(R.id.toolbar_title, 4);
		sViewsWithIds.put(R.id.navigation_layout, 5);
		sViewsWithIds.put(R.id.bottom_nav, 6);
		sViewsWithIds.put(R.id.options_menu, 7);
		sViewsWithIds.put(R.id.menu_user, 8);
		sViewsWithIds.put(R.id.menu_contribute, 9);
		sViewsWithIds.put(R.id.menu_settings, 10);
		sViewsWithIds.put(R.id.menu_more_apps, 11);
		sViewsWithIds.put(R.id.recycler_layout, 12);
		sViewsWithIds.put(R.id.progress_layout, 13);
		sViewsWithIds.put(R.id.gridView_home, 14);
		sViewsWithIds.put(R.id.home_recycler_view, 15);
		sViewsWithIds.put(R.id.fastscroller, 16);
		sViewsWithIds.put(R.id.nearby, 17);
		sViewsWithIds.put(R.id.sorting_layout, 18);
		sViewsWithIds.put(R.id.popularity_sorting_layout, 19);
		sViewsWithIds.put(R.id.iv_popularity, 20);
		sViewsWithIds.put(R.id.tv_popularity, 21);
		sViewsWithIds.put(R.id.alphabet_sorting_layout, 22);
		sViewsWithIds.put(R.id.tv_alphabet, 23);
		sViewsWithIds.put(R.id.iv_alphabet, 24);
		sViewsWithIds.put(R.id.transparentView, 25);
		sViewsWithIds.put(R.id.flyer_first_time, 26);
		sViewsWithIds.put(R.id.flyer_orientation, 27);
		sViewsWithIds.put(R.id.nav_view, 28);
		sViewsWithIds.put(R.id.expandableListView, 29);
		sViewsWithIds.put(R.id.adViewLayout, 30);
	}

	private long dirtyFlags;
	private final RelativeLayout rootLayout;

	public MainDrawerBinding(DataBindingComponent bindingComponent,
                             View root) {
		// 31 is the highest slot (30) plus one; a new view needs both a new entry above and a
		// larger count.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 31, null, sViewsWithIds));
	}

	private MainDrawerBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
		// The arguments follow the base constructor's parameter order, not slot order: slot 30
		// (adViewLayout) comes first and slot 22 (alphabet_sorting_layout) second. Each cast must
		// match the view's type in the layout, or construction throws ClassCastException; slot 17
		// (nearby) is a CircleButton and slot 25 (transparentView) is a plain View.
		super(bindingComponent, root, 0, (LinearLayout) objects[30], (LinearLayout) objects[22], (BottomNavigationView) objects[6], (RelativeLayout) objects[2], (Toolbar) objects[3], (DrawerLayout) objects[1], (ExpandableListView) objects[29], (FastScroller) objects[16], (LinearLayout) objects[26], (LinearLayout) objects[27], (GridView) objects[14], (RecyclerView) objects[15], (ImageView) objects[24], (ImageView) objects[20], (TextView) objects[9], (TextView) objects[11], (TextView) objects[10], (TextView) objects[8], (NavigationView) objects[28], (LinearLayout) objects[5], (CircleButton) objects[17], (LinearLayout) objects[7], (LinearLayout) objects[19], (LinearLayout) objects[13], (RelativeLayout) objects[12], (RelativeLayout) objects[18], (TextView) objects[4], (View) objects[25], (TextView) objects[23], (TextView) objects[21]);
		// -1 sets every bit until invalidateAll below narrows the flag to 1.
		dirtyFlags = -1L;
		rootLayout = ((RelativeLayout) objects[0]);
		// Clears the root's tag, then setRootTag links the root view to this binding so the
		// binding can later be found from it.
		rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	protected void executeBindings() {
		// Locking on this keeps the reset from interleaving with invalidateAll on another thread.
		synchronized (this) {
			dirtyFlags = 0L;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Stays true from construction or invalidateAll until executeBindings clears it.
			if (dirtyFlags != 0L) {
				return true;
			}
			return false;
		}
	}

	@Override
	public void invalidateAll() {
		// 1 is the only flag used; requestRebind schedules the next executeBindings call.
		synchronized (this) {
			dirtyFlags = 1L;
		}
		requestRebind();
	}
}
