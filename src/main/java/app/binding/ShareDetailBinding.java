/*
 * Data binding class that fills MapDetailBinding from a share-and-detail layout, including the
 * share area, map shortcut, entity name and image card, review control, term list, fact image and
 * ad area. It collects 24 views by id into the base class's typed fields, and, unlike the list
 * bindings, hands the root view to the base instead of keeping its own root field. The layout
 * binds no expressions, so executeBindings only clears the flag that invalidateAll sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.widgets.CircleButton;
import com.ma.australia.travelguide.android.R;

public class ShareDetailBinding extends MapDetailBinding {

	/**
	 * Maps view ids to slots 1 to 24; slot 0 is the root, which the private constructor passes to
	 * the base as a RelativeLayout.
	 */
	private static final SparseIntArray sViewsWithIds;
	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.custom_toolbar, 1);
		sViewsWithIds.put(R.id.toolbar_title, 2);
		sViewsWithIds.put(R.id.share_layout, 3);
		sViewsWithIds.put(R.id.share_image_view, 4);
		sViewsWithIds.put(R.id.share_text, 5);
		sViewsWithIds.put(R.id.mapLayout, 6);
		sViewsWithIds.put(R.id.goto_google_map, 7);
		sViewsWithIds.put(R.id.createEt, 8);
		sViewsWithIds.put(R.id.btn_goto_map, 9);
		sViewsWithIds.put(R.id.detailLayout, 10);
		sViewsWithIds.put(R.id.rr_card_entity_name_image, 11);
		sViewsWithIds.put(R.id.card_entity_name_image, 12);
		sViewsWithIds.put(R.id.rr_entity_name_image, 13);
		sViewsWithIds.put(R.id.iv_entity_image, 14);
		sViewsWithIds.put(R.id.rr_entity_name, 15);
		sViewsWithIds.put(R.id.tv_entity_name, 16);
		sViewsWithIds.put(R.id.rr_share_edubank, 17);
		sViewsWithIds.put(R.id.write_review, 18);
		sViewsWithIds.put(R.id.iv_eduBank, 19);
		sViewsWithIds.put(R.id.termDetaillist, 20);
		sViewsWithIds.put(R.id.fact_layout, 21);
		sViewsWithIds.put(R.id.fact_image, 22);
		sViewsWithIds.put(R.id.ad_separator, 23);
		sViewsWithIds.put(R.id.adViewLayout, 24);
	}

	private long dirtyFlags;

	public ShareDetailBinding(DataBindingComponent bindingComponent,
							  View root) {
		// 25 is the highest slot (24) plus one; the id table and this count must change together.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, null, sViewsWithIds));
	}

	private ShareDetailBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
		// The arguments follow MapDetailBinding's constructor order, not slot order: slot 23
		// (ad_separator) comes first as a plain View, and slot 0 (the root) is passed among the
		// RelativeLayouts. Each cast must match the layout's view type, and slot 7
		// (goto_google_map) is a CircleButton.
		super(bindingComponent, root, 0, (View) objects[23], (LinearLayout) objects[24], (Button) objects[9], (CardView) objects[12], (ImageView) objects[8], (Toolbar) objects[1], (RelativeLayout) objects[10], (ImageView) objects[22], (RelativeLayout) objects[21], (CircleButton) objects[7], (ImageView) objects[19], (ImageView) objects[14], (RelativeLayout) objects[0], (RelativeLayout) objects[6], (RelativeLayout) objects[11], (RelativeLayout) objects[15], (RelativeLayout) objects[13], (RelativeLayout) objects[17], (ImageView) objects[4], (LinearLayout) objects[3], (TextView) objects[5], (ExpandableListView) objects[20], (TextView) objects[2], (TextView) objects[16], (ImageView) objects[18]);
		// -1 sets every bit until invalidateAll below narrows the flag to 1.
		dirtyFlags = -1L;
		// containerLayout is inherited from the base class; its tag is cleared before setRootTag
		// links the root view to this binding.
		containerLayout.setTag(null);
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
