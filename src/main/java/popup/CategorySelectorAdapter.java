/*
 * Turns PopupSelector's close-on-tap rows into toggle rows. onItemClick is overridden, so a tap
 * calls the toggle listener instead of closing the popup, and it closes only when the listener was
 * set with dismissOnToggle.
 */
package popup;

import android.content.Context;

/**
 * A popup selector of category rows (icon, name and a tick box, chk_icon). A tap on a row is
 * reported to the toggle listener; the popup stays open for more taps unless it is set to close.
 */
public class CategorySelectorAdapter extends PopupSelector {
    public interface OnItemToggleListener {
        void onItemToggled(CategorySelectorAdapter adapter, int position, int itemId);
    }

    private OnItemToggleListener toggleListener;
    private boolean dismissOnToggle;

    public CategorySelectorAdapter(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    protected void onItemClick(int position, int itemId) {
        // With no listener set, a tap reports nothing and at most closes the popup.
        if (toggleListener != null) {
            toggleListener.onItemToggled(this, position, itemId);
        }
        // The listener runs first, so it can call toggleItem before the popup closes.
        if (dismissOnToggle) {
            dismiss();
        }
    }

    public void setOnItemToggleListener(OnItemToggleListener listener, boolean dismissOnToggle) {
        toggleListener = listener;
        this.dismissOnToggle = dismissOnToggle;
    }

    /** Marks the row chosen, or no longer chosen. */
    public void toggleItem(int position) {
        // This reads and then flips the row view's own selected state. position must be the index
        // of a row added through addItem, because getItemView gives null past the last row.
        getItemView(position).setSelected(!getItemView(position).isSelected());
    }
}
