package model;

import android.net.Uri;

/**
 * A user's review (feedback) of an entry: who wrote it, the rating and comment, and when. A review
 * kept on the device also has its row id and the entry's name as its title.
 */
public class FavouriteItem {
    private final long id;
    private final String title;
    private final String userName;
    private final Uri photoUrl;
    private final String rating;
    private final String comment;
    private final String date;

    public FavouriteItem(String userName, Uri photoUrl, String rating, String comment, String date) {
        this(0, null, userName, photoUrl, rating, comment, date);
    }

    public FavouriteItem(long id, String title, String userName, Uri photoUrl, String rating, String comment,
            String date) {
        this.id = id;
        this.title = title;
        this.userName = userName;
        this.photoUrl = photoUrl;
        this.rating = rating;
        this.comment = comment;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The rating as text, e.g. "3.5". */
    public String getRating() {
        return rating;
    }

    public String getComment() {
        return comment;
    }

    /** When it was written, "yyyy-MM-dd HH:mm:ss", so text order is time order. */
    public String getDate() {
        return date;
    }
}
