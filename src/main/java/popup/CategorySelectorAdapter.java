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
 * A popup of category rows (icon, name and a tick box, chk_icon), shown under the view that opens
 * it, in a row (orientation 0) or a column (1). A tap on a row is reported to the toggle listener;
 * the popup stays open for more taps unless it is set to close.
 */
public class CategorySelectorAdapter {
    public interface OnItemToggleListener {
        void onItemToggled(CategorySelectorAdapter adapter, int position, int itemId);
    }

    private final Context context;
    private final LinearLayout rows;
    private final PopupWindow popup;
    private OnItemToggleListener listener;
    private boolean dismissOnToggle;

    public CategorySelectorAdapter(Context context, int orientation) {
        this.context = context;
        rows = new LinearLayout(context);
        rows.setOrientation(orientation);
        popup = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    public void addItem(CategoryMarker item) {
        View row = LayoutInflater.from(context).inflate(R.layout.category_selector_item, rows, false);
        ((ImageView) row.findViewById(R.id.item_icon)).setImageDrawable(item.getIcon());
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
        int position = rows.getChildCount();
        row.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemToggled(this, position, item.getId());
            }
            if (dismissOnToggle) {
                popup.dismiss();
            }
        });
        rows.addView(row);
    }

    public View getItemView(int position) {
        return rows.getChildAt(position);
    }

    public void setOnItemToggleListener(OnItemToggleListener listener, boolean dismissOnToggle) {
        this.listener = listener;
        this.dismissOnToggle = dismissOnToggle;
    }

    /** Marks the row chosen, or no longer chosen. */
    public void toggleItem(int position) {
        getItemView(position).setSelected(!getItemView(position).isSelected());
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }
}
