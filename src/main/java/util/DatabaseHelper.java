/*
 * Wraps one SQLite database that is built from the schema.sql and seed.sql assets the first time
 * it is opened. It answers the screens' queries on categories, their entries (entity rows with
 * entity_detail sections), favourites, reviews, words, video unlocks and contributions waiting to
 * be sent. Every query goes through db(), which asks the single instance from getInstance for its
 * connection, so even a helper made with new reads through the shared one. The static appContext
 * is set before the first call, and refreshAfterSync drops the instance so the next query reopens
 * the file. All methods run on the caller's thread except loadRecordCount.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ma.australia.travelguide.android.R;

import listener.InAppBenefitCallback;
import model.Category;
import model.CategoryItem;
import model.FavouriteItem;
import model.ContributionRequest;
import model.FavouriteRecord;
import model.Word;

/**
 * The app's database: the categories, their entries and the user's favourites. It is created from
 * the schema and seed files in the assets on first use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "travelguide.db";
    /**
     * onCreate runs only for a new file and onUpgrade does nothing. Changes to schema.sql or
     * seed.sql therefore take effect only where the database is created afresh.
     */
    private static final int DATABASE_VERSION = 1;

    /** The application context, set by each screen as it is created. */
    public static Context appContext;
    private static DatabaseHelper instance;
    /**
     * The context this helper was built with; getInstance compares it with appContext to tell
     * whether the instance is still current.
     */
    private final Context context;

    public DatabaseHelper() {
        this(false);
    }

    /**
     * @param openNow whether to open the database at once rather than on the first query
     */
    public DatabaseHelper(boolean openNow) {
        // appContext is read here, so it must be set before the first helper is built.
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        context = appContext;
        if (openNow) {
            // db() goes through getInstance, so this opens the shared instance's connection, which
            // is not necessarily this object's.
            db();
        }
    }

    /** Every helper queries through the one shared connection. */
    private static SQLiteDatabase db() {
        // getWritableDatabase opens the file on its first call, running onCreate for a new file,
        // and returns the same open connection after that.
        return getInstance().getWritableDatabase();
    }

    public static synchronized DatabaseHelper getInstance() {
        // A new helper replaces the held one when there is none or when appContext has changed
        // since it was made. The old helper is closed first so that its connection is released.
        if (instance == null || instance.context != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema runs first so that the seed's statements find their tables. SQLiteOpenHelper
        // runs onCreate in a transaction, so a failing statement leaves no half-built database and
        // creation is tried again on the next open.
        runScript(db, "schema.sql");
        runScript(db, "seed.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void runScript(SQLiteDatabase db, String asset) {
        try (InputStream in = context.getAssets().open(asset)) {
            // The buffer is sized by available() and filled by repeated reads, because one read
            // may return fewer bytes than asked for.
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            // Statements are split on a semicolon followed by optional whitespace and a newline,
            // so each statement ends its line with ";". A semicolon inside a line, as in a string
            // literal, does not split. Example: "CREATE TABLE a(x);\n\nINSERT INTO a VALUES
            // (1);\n" gives two statements and a blank tail.
            for (String statement : new String(bytes, StandardCharsets.UTF_8).split(";\\s*\n")) {
                // Skips blank pieces, such as the tail after the last ";\n".
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // The failure is rethrown unchecked, so it propagates out of onCreate and out of the
            // getWritableDatabase call that triggered it.
            throw new IllegalStateException("Cannot read " + asset, e);
        }
    }

    /** The number of places: the entries of the map categories. */
    public int getPlaceCount() {
        // Only entries joined to a category whose view_type is map_view are counted; an entry
        // whose table_name has no category row is left out.
        return (int) DatabaseUtils.longForQuery(db(),
                "SELECT COUNT(*) FROM entity e JOIN category c ON e.table_name = c.table_name"
                        + " WHERE c.view_type = ?", new String[]{"map_view"});
    }

    /** Counts every entry of every category off the main thread; the callback runs on it. */
    public void loadRecordCount(InAppBenefitCallback callback) {
        // The Handler is bound to the main looper here, so the callback runs on the main thread
        // whichever thread called this.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // queryNumEntries counts every entity row across all tables. An SQLiteException is
                // a RuntimeException, so a failed query ends in onFailure instead of ending the
                // thread silently.
                int count = (int) DatabaseUtils.queryNumEntries(db(), "entity");
                main.post(() -> callback.onCountLoaded(count));
            } catch (RuntimeException e) {
                main.post(callback::onFailure);
            }
        }).start();
    }

    /** Closes the shared connection so that the next query reads the synced data afresh. */
    public void refreshAfterSync() {
        // Locks the class, which is the lock that static synchronized getInstance holds, so
        // getInstance cannot run between the close and the reset.
        synchronized (DatabaseHelper.class) {
            if (instance != null) {
                instance.close();
                // With the instance null, the next db() builds a new helper whose
                // getWritableDatabase opens the file again.
                instance = null;
            }
        }
    }

    /** The categories of the guide, by name; the list may be added to. */
    public ArrayList<CategoryItem> getCategories(String language) {
        return categories("SELECT id, name, image, table_name, view_type FROM category ORDER BY name", null);
    }

    /** The categories that have a contribution form (map, list and food categories, and the words), by name. */
    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        // Category rows are cut down to name, table and view type; their id and image are dropped.
        for (CategoryItem item : categories("SELECT id, name, image, table_name, view_type FROM category"
                + " WHERE view_type IN (?, ?, ?) OR table_name = ? ORDER BY name",
                new String[]{"map_view", "list_view", "food_view", "ld_word"})) {
            categories.add(new Category(item.getName(), item.getTableName(), item.getViewType()));
        }
        return categories;
    }

    /** The categories of the language guides. */
    public ArrayList<CategoryItem> getLanguageItems(String language) {
        return categories("SELECT id, name, image, table_name, view_type FROM category"
                + " WHERE view_type = ? ORDER BY name", new String[]{"language_view"});
    }

    /** The entries of one category's table, by name. */
    public ArrayList<CategoryItem> getCategoryItems(String tableName) {
        // The join supplies only the view type. An entry whose table has no category row is left
        // out.
        return categories("SELECT e.id, e.name, e.image, e.table_name, c.view_type FROM entity e"
                + " JOIN category c ON c.table_name = e.table_name WHERE e.table_name = ? ORDER BY e.name",
                new String[]{tableName});
    }

    /** One entry of the table with its detail sections (keys and values), or null. */
    public CategoryItem getTermDetails(int termId, String tableName) {
        // The entry row comes through categories(); its key and value lists are then filled in
        // step, so keys.get(i) pairs with values.get(i).
        ArrayList<CategoryItem> found = categories("SELECT e.id, e.name, e.image, e.table_name, c.view_type FROM entity e"
                + " JOIN category c ON c.table_name = e.table_name WHERE e.id = ? AND e.table_name = ?",
                new String[]{String.valueOf(termId), tableName});
        if (found.isEmpty()) {
            return null;
        }
        CategoryItem item = found.get(0);
        try (Cursor cursor = db().rawQuery("SELECT detail_key, detail_value FROM entity_detail"
                + " WHERE term_id = ? ORDER BY position", new String[]{String.valueOf(termId)})) {
            while (cursor.moveToNext()) {
                item.getKeys().add(cursor.getString(0));
                item.getValues().add(cursor.getString(1));
            }
        }
        return item;
    }

    /**
     * Maps rows whose first five columns are id, name, image, table name and view type. Every
     * SELECT passed in keeps that order, and try-with-resources closes the cursor.
     */
    private ArrayList<CategoryItem> categories(String sql, String[] args) {
        ArrayList<CategoryItem> items = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                items.add(new CategoryItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        return items;
    }

    /** The stored text of each message key that has one. */
    public HashMap<String, String> getMessages(ArrayList<String> keys) {
        HashMap<String, String> messages = new HashMap<>();
        for (String key : keys) {
            // One query is run per key. A key with no row is left out of the map rather than
            // mapped to null, and a repeated key is simply queried again.
            try (Cursor cursor = db().rawQuery("SELECT text FROM message WHERE msg_key = ?", new String[]{key})) {
                if (cursor.moveToFirst()) {
                    messages.put(key, cursor.getString(0));
                }
            }
        }
        return messages;
    }

    /** The id of the category whose entries are in the table, or 0. */
    public int getCategoryId(String tableName) {
        // MAX makes an aggregate that always returns one row, and IFNULL turns the null of no
        // match into 0, so longForQuery never meets an empty result. NOCASE lets "Cities" match
        // "cities".
        return (int) DatabaseUtils.longForQuery(db(),
                "SELECT IFNULL(MAX(id), 0) FROM category WHERE table_name = ? COLLATE NOCASE", new String[]{tableName});
    }

    /** Stores a favourite; synced is 1 once it is stored in Firestore too. */
    public void addFavourite(int termId, String name, String imageName, String tableName, int categoryId,
            String viewType, int synced) {
        // INSERT OR REPLACE deletes any row that clashes on one of the table's unique constraints
        // before inserting, so storing again updates rather than fails.
        db().execSQL("INSERT OR REPLACE INTO favourite"
                        + " (term_id, table_name, name, image, category_id, view_type, synced) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{termId, tableName, name, imageName, categoryId, viewType, synced});
    }

    public boolean isFavourite(int termId, String tableName) {
        // Any matching row counts, so the result is true however many rows match.
        return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM favourite WHERE term_id = ? AND table_name = ?",
                new String[]{String.valueOf(termId), tableName}) > 0;
    }

    public void removeFavourite(int termId, String tableName) {
        // Every matching row is removed; removing one that is not there changes nothing.
        db().execSQL("DELETE FROM favourite WHERE term_id = ? AND table_name = ?", new Object[]{termId, tableName});
    }

    /** The favourites not yet stored in Firestore. */
    public List<FavouriteRecord> getUnsyncedFavourites() {
        List<FavouriteRecord> records = new ArrayList<>();
        // Only rows with synced = 0 are returned. Every record gets the same two constant trailing
        // arguments, which no column supplies.
        try (Cursor cursor = db().rawQuery(
                "SELECT term_id, name, table_name, image FROM favourite WHERE synced = 0", null)) {
            while (cursor.moveToNext()) {
                records.add(new FavouriteRecord(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), "24", "Australia"));
            }
        }
        return records;
    }

    public void markFavouriteSynced(int termId, String tableName) {
        // Once this runs, getUnsyncedFavourites no longer returns the row.
        db().execSQL("UPDATE favourite SET synced = 1 WHERE term_id = ? AND table_name = ?",
                new Object[]{termId, tableName});
    }

    /** Keeps a favourite read from Firestore, unless it is already stored. */
    public void saveRemoteFavourite(int termId, String name, String imageName, String tableName) {
        // The category id and view type come from the category row matched without regard to case,
        // and the stored table_name is that row's spelling, not the argument's. When no category
        // has the table, nothing is inserted. OR IGNORE skips a row that clashes with a unique
        // constraint, so a local favourite and its synced flag are kept.
        db().execSQL("INSERT OR IGNORE INTO favourite"
                        + " (term_id, table_name, name, image, category_id, view_type, synced)"
                        + " SELECT ?, table_name, ?, ?, id, view_type, 1 FROM category WHERE table_name = ? COLLATE NOCASE",
                new Object[]{termId, name, imageName, tableName});
    }

    /** The name of the category whose entries are in the table, or null. */
    public String getCategoryName(String tableName) {
        try (Cursor cursor = db().rawQuery("SELECT name FROM category WHERE table_name = ?", new String[]{tableName})) {
            // Takes the first row when several match.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The category's name in the language, or null where none is stored. */
    public String getCategoryLocalizedName(String language, String categoryName) {
        // The language is matched without regard to case; the category name must match exactly.
        try (Cursor cursor = db().rawQuery("SELECT name FROM category_localized"
                + " WHERE language = ? COLLATE NOCASE AND category_name = ?", new String[]{language, categoryName})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Stores the user's review of an entry, replacing an earlier one; a missing comment is stored empty. */
    public void saveUserReview(FavouriteItem review) {
        // user_id is stored as text through String.valueOf. synced and the date are stored as the
        // review gives them.
        db().execSQL("INSERT OR REPLACE INTO user_review (user_id, term_id, term_name, image_name, table_name,"
                        + " user_name, rating, comment, synced, review_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{String.valueOf(review.getUserId()), review.getTermId(), review.getTermName(),
                        review.getImageName(), review.getTableName(), review.getUserName(), review.getRating(),
                        review.getComment() == null ? "" : review.getComment(), review.getSynced(), review.getDate()});
    }

    /** The user's review of the entry: an empty list or one review. */
    public ArrayList<FavouriteItem> getUserReviews(String userId, int termId) {
        ArrayList<FavouriteItem> reviews = new ArrayList<>();
        // Both ids are bound as text, and every matching row is read into the list.
        try (Cursor cursor = db().rawQuery("SELECT term_id, term_name, image_name, table_name, user_id, user_name,"
                + " rating, comment, synced, review_date FROM user_review WHERE user_id = ? AND term_id = ?",
                new String[]{String.valueOf(userId), String.valueOf(termId)})) {
            while (cursor.moveToNext()) {
                FavouriteItem review = new FavouriteItem();
                review.setTermId(cursor.getInt(0));
                review.setTermName(cursor.getString(1));
                review.setImageName(cursor.getString(2));
                review.setTableName(cursor.getString(3));
                review.setUserId(cursor.getString(4));
                review.setUserName(cursor.getString(5));
                review.setRating(cursor.getString(6));
                review.setComment(cursor.getString(7));
                review.setSynced(cursor.getInt(8));
                review.setDate(cursor.getString(9));
                reviews.add(review);
            }
        }
        return reviews;
    }

    public void deleteUserReview(int termId, String userId) {
        // The parameters come termId first, but they bind in the SQL's order: user_id, then
        // term_id.
        db().execSQL("DELETE FROM user_review WHERE user_id = ? AND term_id = ?",
                new Object[]{String.valueOf(userId), termId});
    }

    /** When a rewarded video last unlocked the table's words (epoch milliseconds), or null. */
    public String getVideoUnlockTime(String tableName) {
        // unlock_time is stored and returned as text, so the caller parses the milliseconds.
        try (Cursor cursor = db().rawQuery("SELECT unlock_time FROM video_unlock WHERE table_name = ?",
                new String[]{tableName})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void setVideoUnlockTime(String tableName, String unlockTime) {
        db().execSQL("INSERT OR REPLACE INTO video_unlock (table_name, unlock_time) VALUES (?, ?)",
                new Object[]{tableName, unlockTime});
    }

    /** The words of the word groups (a language category's entries) with these ids, group by group. */
    public List<Word> getWords(String categoryName, String language, ArrayList<Integer> groupIds) {
        // One query is run per group id, and results are appended in the order of groupIds, each
        // group's words by id. The language is matched without regard to case; a repeated group id
        // repeats its words.
        List<Word> words = new ArrayList<>();
        for (int groupId : groupIds) {
            try (Cursor cursor = db().rawQuery("SELECT word, rendering, phonetic, image, audio_name FROM word"
                    + " WHERE group_id = ? AND language = ? COLLATE NOCASE ORDER BY id",
                    new String[]{String.valueOf(groupId), language})) {
                while (cursor.moveToNext()) {
                    words.add(new Word(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4)));
                }
            }
        }
        return words;
    }

    /** The words of the groups in a comma-separated id list such as " 3, 7 ". */
    public List<Word> getWordsByCategoryIds(String language, String groupIds) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Example: " 3, 7 ," splits into " 3", " 7 " and " ". The blank piece is skipped, giving
        // [3, 7]; a piece that is not a number raises NumberFormatException.
        for (String id : groupIds.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return getWords(null, language, ids);
    }

    /** The names of the words' recordings, each once. */
    public List<String> getAudioNames() {
        List<String> names = new ArrayList<>();
        // DISTINCT runs over every language's words; words with no recording are left out.
        try (Cursor cursor = db().rawQuery("SELECT DISTINCT audio_name FROM word WHERE audio_name IS NOT NULL", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /** The title a table's screens show: its category's name, or the table name without one. */
    public String getTableTitle(String tableName) {
        String name = getCategoryName(tableName);
        // Example: a table with no category row, such as "misc", gives the title "misc".
        return name != null ? name : tableName;
    }

    /** The names of the entries kept under a table (word categories, units, ingredients), by name. */
    public List<String> getCategoryList(String tableName, String language) {
        List<String> names = new ArrayList<>();
        // Matches the entity rows whose table_name equals the argument and returns only their
        // names.
        try (Cursor cursor = db().rawQuery("SELECT name FROM entity WHERE table_name = ? ORDER BY name",
                new String[]{tableName})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /** Keeps a contribution that could not be sent, with the collection and start time to send it with. */
    public void addPendingContribution(String collection, long startTime, ContributionRequest request) {
        // The request is stored as JSON text built from its toMap; getPendingContributions
        // rebuilds the map from that text.
        db().execSQL("INSERT INTO pending_contribution (collection, start_time, request) VALUES (?, ?, ?)",
                new Object[]{collection, startTime, new JSONObject(request.toMap()).toString()});
    }

    /** The contributions kept while offline, oldest first. */
    public ArrayList<ContributionRequest> getPendingContributions() {
        ArrayList<ContributionRequest> requests = new ArrayList<>();
        // Ordered by id, so rows come back in the order their ids were assigned.
        try (Cursor cursor = db().rawQuery("SELECT id, collection, start_time, request FROM pending_contribution"
                + " ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject(cursor.getString(3));
                Map<String, Object> values = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = json.get(key);
                    // Only top-level arrays become Lists. Arrays nested inside them and nested
                    // objects stay org.json types, and a JSON null comes back as JSONObject.NULL.
                    if (value instanceof JSONArray) {
                        List<Object> items = new ArrayList<>();
                        for (int i = 0; i < ((JSONArray) value).length(); i++) {
                            items.add(((JSONArray) value).get(i));
                        }
                        value = items;
                    }
                    values.put(key, value);
                }
                // The row id goes with each request; removePendingContribution takes it once the
                // request is sent.
                requests.add(new ContributionRequest(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), values));
            }
        } catch (JSONException e) {
            // Stored text that is not valid JSON is rethrown unchecked, and the whole list is
            // abandoned.
            throw new IllegalStateException(e);
        }
        return requests;
    }

    public void removePendingContribution(long pendingId) {
        db().execSQL("DELETE FROM pending_contribution WHERE id = ?", new Object[]{pendingId});
    }

    /** The place with its detail sections and position, as a list of one; empty when there is none. */
    public ArrayList<CategoryItem> getEntityDetails(int termId, String tableName) {
        // The constant 1 fills the count column that places() reads, since a single entry stands
        // alone here.
        ArrayList<CategoryItem> found = places("SELECT e.id, e.name, e.image, e.table_name, c.view_type, e.latitude,"
                + " e.longitude, 1, e.description FROM entity e JOIN category c ON c.table_name = e.table_name"
                + " WHERE e.id = ? AND e.table_name = ?", new String[]{String.valueOf(termId), tableName});
        // getTermDetails runs the same entry join plus the detail query. When found is non-empty
        // it finds the same row, so details is non-null wherever it is used below.
        CategoryItem details = getTermDetails(termId, tableName);
        if (!found.isEmpty()) {
            found.get(0).getKeys().addAll(details.getKeys());
            found.get(0).getValues().addAll(details.getValues());
        }
        return found;
    }

    /** A city with its detail sections and position, as getEntityDetails gives it. */
    public ArrayList<CategoryItem> getCityEntityDetails(int termId) {
        // Reads the "cities" table through the same path as any other place.
        return getEntityDetails(termId, AppConstants.CITY_TABLE);
    }

    /** The entry's "type" detail section (an event's kind, such as DAY or FESTIVAL), or null. */
    public String getEntityType(int termId) {
        // Takes the first matching row; detail_key must be exactly "type".
        try (Cursor cursor = db().rawQuery("SELECT detail_value FROM entity_detail WHERE term_id = ? AND detail_key = ?",
                new String[]{String.valueOf(termId), "type"})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The name of the category added last, or null when there is none. */
    public String getLastCategory() {
        // The highest id is taken as the category added last.
        try (Cursor cursor = db().rawQuery("SELECT name FROM category ORDER BY id DESC LIMIT 1", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The entry's name, or null. */
    public String getPrimaryLabel(int termId, String tableName) {
        try (Cursor cursor = db().rawQuery("SELECT name FROM entity WHERE id = ? AND table_name = ?",
                new String[]{String.valueOf(termId), tableName})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Where the entry is: every place of this guide is in its one country. */
    public String getSecondaryLabel(int termId, String tableName) {
        // The arguments are not read: every entry always gets the countryName string resource.
        return context.getString(R.string.countryName);
    }

    /** When the table's entries were last fetched from a server, or null: they ship with the app. */
    public String getLastFetchTime(String tableName) {
        return null;
    }

    /** The entries of the categories that stand at exactly the position of the given one. */
    public ArrayList<CategoryItem> getItemsAtLocation(CategoryItem at, ArrayList<Category> categories) {
        ArrayList<String> args = new ArrayList<>();
        // The coordinates are bound as text and compared for equality, so only entries at the very
        // same stored position match.
        args.add(Double.toString(at.getLatitude()));
        args.add(Double.toString(at.getLongitude()));
        // The argument list holds latitude and longitude first, then the table names that tables()
        // appends, in the same order as the placeholders.
        return places("SELECT e.id, e.name, e.image, e.table_name, c.view_type, e.latitude, e.longitude, 1,"
                + " e.description FROM entity e JOIN category c ON c.table_name = e.table_name WHERE e.latitude = ?"
                + " AND e.longitude = ? AND e.table_name IN (" + tables(categories, args) + ") ORDER BY e.name",
                args.toArray(new String[0]));
    }

    /**
     * One marker per position inside the box for the entries of the categories: the first entry
     * there, with the number of entries that share it. The bounds may come in either order.
     */
    public ArrayList<CategoryItem> getMarkersInBounds(ArrayList<Category> categories, float latitude1,
            float latitude2, float longitude1, float longitude2) {
        ArrayList<String> args = new ArrayList<>();
        // min and max let the bounds come in either order. Example: latitudes -33.9 and -34.1 give
        // BETWEEN -34.1 AND -33.9.
        args.add(Float.toString(Math.min(latitude1, latitude2)));
        args.add(Float.toString(Math.max(latitude1, latitude2)));
        args.add(Float.toString(Math.min(longitude1, longitude2)));
        args.add(Float.toString(Math.max(longitude1, longitude2)));
        // GROUP BY gives one row per exact position, with COUNT(*) as the number of entries there.
        // With a single MIN aggregate, SQLite takes the other bare columns from the row holding
        // that minimum. Example: entries 5, 9 and 12 at one spot give one marker with id 5, entry
        // 5's name and a count of 3.
        return places("SELECT MIN(e.id), e.name, e.image, e.table_name, c.view_type, e.latitude, e.longitude,"
                + " COUNT(*), e.description FROM entity e JOIN category c ON c.table_name = e.table_name"
                + " WHERE e.latitude BETWEEN ? AND ? AND e.longitude BETWEEN ? AND ?"
                + " AND e.table_name IN (" + tables(categories, args) + ") GROUP BY e.latitude, e.longitude",
                args.toArray(new String[0]));
    }

    /** A placeholder per category for an IN list, its table name added to the arguments. */
    private static String tables(ArrayList<Category> categories, ArrayList<String> args) {
        // The list starts with '' so that it is never empty. With no categories it reads IN (''),
        // which matches nothing instead of failing to parse; two categories give "'', ?, ?".
        StringBuilder marks = new StringBuilder("''");
        for (Category category : categories) {
            marks.append(", ?");
            // Each table name is appended to args at the same time as its placeholder, keeping the
            // two in step.
            args.add(category.getTableName());
        }
        return marks.toString();
    }

    /** Rows of id, name, image, table, view type, latitude, longitude, count and description. */
    private ArrayList<CategoryItem> places(String sql, String[] args) {
        // Reads the nine columns in the order the row comment gives. The doubles for latitude and
        // longitude are turned back into text for the item's setters.
        ArrayList<CategoryItem> items = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                CategoryItem item = new CategoryItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));
                item.setLatitude(Double.toString(cursor.getDouble(5)));
                item.setLongitude(Double.toString(cursor.getDouble(6)));
                item.setCount(cursor.getInt(7));
                item.setDescription(cursor.getString(8));
                items.add(item);
            }
        }
        return items;
    }

    /** Whether the entry is open to every user: no entry of this guide is kept for premium users. */
    public boolean isFreeTerm(int termId, String tableName) {
        // Always true, whatever entry is asked for.
        return true;
    }

    /** The table of the first category whose entries open the view type, or null. */
    public String getTableName(String viewType) {
        // Takes the category with the lowest id when several share the view type.
        try (Cursor cursor = db().rawQuery("SELECT table_name FROM category WHERE view_type = ? ORDER BY id LIMIT 1",
                new String[]{viewType})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Every category of places on the map (view type map_view), by name. */
    public ArrayList<Category> getAllCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        // Category rows are cut down to name, table and view type, as in getCategories().
        for (CategoryItem item : categories("SELECT id, name, image, table_name, view_type FROM category"
                + " WHERE view_type = ? ORDER BY name", new String[]{"map_view"})) {
            categories.add(new Category(item.getName(), item.getTableName(), item.getViewType()));
        }
        return categories;
    }

    /** Forgets the reviews kept on the device. */
    public void clearUserFeedback() {
        // Deletes every user's reviews, not only the signed-in user's.
        db().execSQL("DELETE FROM user_review");
    }

    /** Keeps the user's reviews as read from Firestore. */
    public void insertUserFeedback(ArrayList<FavouriteItem> reviews) {
        for (FavouriteItem review : reviews) {
            // Each review is written by its own saveUserReview call, so a review that clashes on a
            // unique key replaces the earlier one, and a null comment is stored empty.
            saveUserReview(review);
        }
    }

    /** Names the entry of the reviews kept for it (by the entry's term id). */
    public void updateFeedbackTitle(String termId, String title) {
        // The term id is bound as text, and every review of that entry is renamed, whichever user
        // wrote it.
        db().execSQL("UPDATE user_review SET term_name = ? WHERE term_id = ?", new Object[]{title, termId});
    }
}
