/*
 * Shows the elements of any list, one line each, with the text taken from String.valueOf. A null
 * element therefore shows as "null", and any other object as its toString.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The rows of a recipe's ingredient list, one text each.
 */
public class RecipeIngredientAdapter extends RecyclerView.Adapter<RecipeIngredientAdapter.RowHolder> {
    private final Context context;
    private final List<?> rows;

    public RecipeIngredientAdapter(Context context, int termId, List<?> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from the context passed in, not from the parent's, so that context's
        // theme styles them.
        return new RowHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // For example, an Integer 3 shows as "3".
        holder.text.setText(String.valueOf(rows.get(position)));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RowHolder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }
    }
}
