/*
 * Binds a list of CategoryItem to the platform's one-line list rows. Taps go to the listener
 * passed in, with the position the row was bound at.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.CategoryItem;

/**
 * The entries of one category, a name per row; a tap reports the row's position.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<CategoryItem> items;
    private final OnItemClickListener clickListener;

    public ItemListAdapter(List<CategoryItem> items, OnItemClickListener clickListener) {
        this.items = items;
        // The list is kept as given, and a null listener makes every tap throw.
        this.clickListener = clickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.name.setText(items.get(position).getName());
        // The position is fixed when the row is bound, so after inserts or removals without a
        // rebind, a tap reports the old position.
        holder.itemView.setOnClickListener(view -> clickListener.onItemClick(view, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ItemViewHolder(View view) {
            super(view);
            // text1 is the TextView inside android.R.layout.simple_list_item_1.
            name = view.findViewById(android.R.id.text1);
        }
    }
}
