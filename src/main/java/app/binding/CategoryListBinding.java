/*
 * Data binding class for the category list layout: it collects the layout's views by id into the
 * typed fields of CategoryListBindingBase and tracks whether a rebind is pending. The layout binds
 * no expressions, so executeBindings only clears the dirty flag that invalidateAll sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.utils.FastScroller;
import com.ma.australia.travelguide.android.R;

public class CategoryListBinding extends CategoryListBindingBase {

	/**
	 * Maps each view id to its slot in the array filled by mapBindings; slot 0 is the root
	 * RelativeLayout and slots 1 to 14 are the views listed here.
	 */
	private static final SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.custom_toolbar, 1);
		sViewsWithIds.put(R.id.toolbar_title, 2);
		sViewsWithIds.put(R.id.searchLayout, 3);
		sViewsWithIds.put(R.id.ll_cat_subcat, 4);
		sViewsWithIds.put(R.id.selectCat, 5);
		sViewsWithIds.put(R.id.llSubcat, 6);
		sViewsWithIds.put(R.id.selectSubCat, 7);
		sViewsWithIds.put(R.id.searchView, 8);
		sViewsWithIds.put(R.id.pb_start, 9);
		sViewsWithIds.put(R.id.txtEmptyData, 10);
		sViewsWithIds.put(R.id.recycler_view, 11);
		sViewsWithIds.put(R.id.progress_bar, 12);
		sViewsWithIds.put(R.id.fastscroller, 13);
		sViewsWithIds.put(R.id.adViewLayout, 14);
	}

	private long dirtyFlags;
	private final RelativeLayout rootLayout;

	public CategoryListBinding(DataBindingComponent bindingComponent,
							   View root) {
		// 15 is the slot count, that is, the highest slot (14) plus one; a new view needs a new
		// slot and a larger count.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
	}

	private CategoryListBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
		// Each cast must match the view type in the layout, and the order must follow the base
		// constructor's parameters, not slot order; for example, slot 14 (adViewLayout) goes first
		// as a LinearLayout.
		super(bindingComponent, root, 0, (LinearLayout) objects[14], (Toolbar) objects[1], (FastScroller) objects[13], (LinearLayout) objects[4], (LinearLayout) objects[6], (ProgressBar) objects[9], (ProgressBar) objects[12], (RecyclerView) objects[11], (LinearLayout) objects[3], (SearchView) objects[8], (Spinner) objects[5], (Spinner) objects[7], (TextView) objects[2], (TextView) objects[10]);
		// -1 sets every bit until invalidateAll below narrows the flag to 1.
		dirtyFlags = -1L;
		rootLayout = ((RelativeLayout) objects[0]);
		// Clears the root's tag, then setRootTag links the root view to this binding.
		rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	protected void executeBindings() {
		// Locking on this keeps the flag update from interleaving with invalidateAll on another
		// thread.
		synchronized (this) {
			dirtyFlags = 0L;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Stays true from construction or invalidateAll until executeBindings runs.
			if (dirtyFlags != 0L) {
				return true;
			}
			return false;
		}
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// 1 is the only flag used; requestRebind then schedules executeBindings.
			dirtyFlags = 1L;
		}
		requestRebind();
	}
}
