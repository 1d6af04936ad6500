/*
 * Builds its rows into one LinearLayout held by a focusable, wrap-content PopupWindow, which has a
 * white background and closes on a touch outside it. addItem inflates one row per marker and fixes
 * that row's position as it is added. A tap on a row goes through onItemClick, which subclasses
 * may override, and then to the selection listener. The dismiss listener, once set, hears every
 * close: a tap, an outside touch or dismiss().
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ma.australia.travelguide.android.R;

/**
 * A popup of rows (an icon, a title where the row has one), shown under the view that opens it, in
 * a row (orientation 0) or a column (1). A tap on a row closes the popup and reports the row.
 */
public class PopupSelector {
    public interface OnItemSelected {
        void onItemSelected(PopupSelector source, int position, int itemId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout rows;
    private final PopupWindow popup;
    private OnItemSelected listener;

    public PopupSelector(Context context, int orientation) {
        this.context = context;
        rows = new LinearLayout(context);
        rows.setOrientation(orientation);
        // The final true makes the popup focusable, so it takes key events such as Back while it
        // is open.
        popup = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    /** How the popup would grow into view; it opens without animation, whatever the style. */
    public void setAnimationStyle(int style) {
    }

    public void addItem(CategoryMarker item) {
        View row = LayoutInflater.from(context).inflate(R.layout.category_selector_item, rows, false);
        ((ImageView) row.findViewById(R.id.item_icon)).setImageDrawable(item.getIcon());
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
        // The index the row is about to get, read before addView and captured in its click
        // listener. Rows are therefore never removed or reordered: an index must keep matching
        // getItemView.
        int position = rows.getChildCount();
        // The marker's id is captured too, so a tap reports both the position and the id.
        row.setOnClickListener(v -> onItemClick(position, item.getId()));
        rows.addView(row);
    }

    protected void onItemClick(int position, int itemId) {
        // The popup closes before the listener runs, so a listener sees it already gone.
        popup.dismiss();
        if (listener != null) {
            listener.onItemSelected(this, position, itemId);
        }
    }

    public View getItemView(int position) {
        // Null when position is not the index of a row.
        return rows.getChildAt(position);
    }

    public void setOnItemSelectedListener(OnItemSelected listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        // Adapts this class's own interface to PopupWindow's listener; a later call replaces the
        // earlier listener.
        popup.setOnDismissListener(listener::onDismiss);
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }

    protected void dismiss() {
        popup.dismiss();
    }
}
