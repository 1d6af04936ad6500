/*
 * Data binding class for the purchase and restore screen: it collects the toolbar, restore row,
 * premium card, price, purchase image and progress bar into the typed fields of
 * PurchaseRestoreBindingBase, and tracks whether a rebind is pending. The layout binds no
 * expressions, so executeBindings only clears the flag that invalidateAll sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ma.australia.travelguide.android.R;

public class PurchaseRestoreBinding extends PurchaseRestoreBindingBase {

	/**
	 * Maps view ids to slots 1 to 14; slot 0 is the root RelativeLayout.
	 */
	private static final SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.custom_toolbar, 1);
		sViewsWithIds.put(R.id.toolbar_title, 2);
		sViewsWithIds.put(R.id.restore_layout, 3);
		sViewsWithIds.put(R.id.restore_text, 4);
		sViewsWithIds.put(R.id.restore_icon, 5);
		sViewsWithIds.put(R.id.cardLayout, 6);
		sViewsWithIds.put(R.id.entity_name, 7);
		sViewsWithIds.put(R.id.fullPremium_layout, 8);
		sViewsWithIds.put(R.id.entity_icon_premium, 9);
		sViewsWithIds.put(R.id.entity_description, 10);
		sViewsWithIds.put(R.id.price, 11);
		sViewsWithIds.put(R.id.iv_purchase, 12);
		sViewsWithIds.put(R.id.iv_transparent, 13);
		sViewsWithIds.put(R.id.progressBar, 14);
	}

	private long dirtyFlags;
	private final RelativeLayout rootLayout;

	public PurchaseRestoreBinding(DataBindingComponent bindingComponent,
								  View root) {
		// 15 is the highest slot (14) plus one.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
	}

	private PurchaseRestoreBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
		// The arguments follow the base constructor's order, not slot order: slot 6 (cardLayout)
		// is passed first as a CardView. Each cast must match the layout's view type.
		super(bindingComponent, root, 0, (CardView) objects[6], (Toolbar) objects[1], (TextView) objects[10], (ImageView) objects[9], (TextView) objects[7], (LinearLayout) objects[8], (ImageView) objects[12], (ImageView) objects[13], (TextView) objects[11], (ProgressBar) objects[14], (ImageView) objects[5], (RelativeLayout) objects[3], (TextView) objects[4], (TextView) objects[2]);
		// -1 sets every bit until invalidateAll below narrows the flag to 1.
		dirtyFlags = -1L;
		rootLayout = ((RelativeLayout) objects[0]);
		// Clears the root's tag before setRootTag links the root view to this binding.
		rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	protected void executeBindings() {
		// Locking on this keeps the reset from interleaving with invalidateAll.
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
			// 1 is the only flag used; requestRebind schedules executeBindings.
			dirtyFlags = 1L;
		}
		requestRebind();
	}
}
