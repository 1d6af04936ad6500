/*
 * Mutable holder for a review and its entry: the term id, name, image and table, the reviewer's
 * id, name and photo, the rating and comment as text, a synced marker and the date. The
 * no-argument form is filled by setters; the five-argument form holds only what another user's
 * review shows.
 */
package model;

import android.net.Uri;

/**
 * A user's review of an entry: the rating and comment with who wrote it and when.
 */
public class FavouriteItem {
    private int termId;
    private String termName;
    private String imageName;
    private String tableName;
    private String userId;
    private String userName;
    private Uri photoUrl;
    private String rating;
    private String comment;
    /**
     * An int marker rather than a boolean; it is 0 until set.
     */
    private int synced;
    private String date;

    public FavouriteItem() {
    }

    /** Another user's review as listed under an entry. */
    public FavouriteItem(String userName, Uri photoUrl, String rating, String comment, String date) {
        // Leaves the term, table, user id and synced fields at their defaults, so getEntityId on
        // such an item throws, because tableName is null.
        this.userName = userName;
        this.photoUrl = photoUrl;
        this.rating = rating;
        this.comment = comment;
        this.date = date;
    }

    /** The review's entry as Firestore names it: the table in lower case, "_" and the term id. */
    public String getEntityId() {
        // Lower-cases the table in the default locale; for example, table Places and term 42 give
        // places_42. A null table throws NullPointerException.
        return tableName.toLowerCase() + "_" + termId;
    }

    public int getTermId() {
        return termId;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Uri getPhotoUrl() {
        // Set only by the review constructor, since there is no setter; an item built empty keeps
        // it null.
        return photoUrl;
    }

    /** The rating as text, e.g. "3.5". */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        // Stored as given, without checks, so readers must parse the number themselves.
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getSynced() {
        return synced;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    /** When the review was written, as "yyyy-MM-dd HH:mm:ss". */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        // Expected in the same format as getDate returns, but the text is not checked.
        this.date = date;
    }
}
