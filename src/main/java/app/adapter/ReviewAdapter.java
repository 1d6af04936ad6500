/*
 * Binds FavouriteItem reviews to review_list_item rows, one per element, using an inflater made
 * from the given context. The holder looks up its four views once, so a rebind only sets their
 * values.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ma.australia.travelguide.android.R;

import java.util.ArrayList;

import model.FavouriteItem;

/**
 * Other users' reviews of an entry: name, rating, comment and date.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
    private final LayoutInflater inflater;
    private final ArrayList reviews;

    public ReviewAdapter(Context context, ArrayList reviews, Activity activity) {
        this.inflater = LayoutInflater.from(context);
        this.reviews = reviews;
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewViewHolder(inflater.inflate(R.layout.review_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {
        // Every element must be a FavouriteItem, or this cast throws.
        FavouriteItem review = (FavouriteItem) reviews.get(position);
        holder.userName.setText(review.getUserName());
        // The rating is stored as text and parsed here, so "4.5" shows four and a half stars. A
        // null rating throws NullPointerException, and text that is not a number throws
        // NumberFormatException during binding.
        holder.rating.setRating(Float.parseFloat(review.getRating()));
        holder.comment.setText(review.getComment());
        holder.date.setText(review.getDate());
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    static class ReviewViewHolder extends RecyclerView.ViewHolder {
        final TextView userName;
        final RatingBar rating;
        final TextView comment;
        final TextView date;

        /**
         * All four ids must exist in review_list_item. A missing one leaves its field null, and
         * binding then throws.
         */
        ReviewViewHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.review_user_name);
            rating = view.findViewById(R.id.review_rating);
            comment = view.findViewById(R.id.review_comment);
            date = view.findViewById(R.id.review_date);
        }
    }
}
