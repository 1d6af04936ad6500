/*
 * Binds a list of titles, one per platform single-line row. Every element must be a String, or
 * binding throws ClassCastException.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The headlines of a news category's feed, a title per row, in feed order.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    private final ArrayList titles;

    /** The rows show the titles only; the category's name is the screen's title. */
    public NewsAdapter(ArrayList titles, String categoryName) {
        // The list is kept as given, so changes to it show only after the adapter is notified.
        this.titles = titles;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        holder.title.setText((String) titles.get(position));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        NewsViewHolder(View view) {
            super(view);
            // text1 is the single TextView of android.R.layout.simple_list_item_1.
            title = view.findViewById(android.R.id.text1);
        }
    }
}
