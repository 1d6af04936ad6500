/*
 * Keeps one process-wide tracker that appends each event as a text entry to an in-memory list and
 * also writes it to the log.
 */
package helper;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the app's analytics events (no analytics service is joined).
 */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    /**
     * Each logEvent call appends one entry, for example "share: item=beach". The list is
     * package-visible and unsynchronized.
     */
    final List<String> events = new ArrayList<>();

    /**
     * Synchronized so two threads cannot both create an instance. The context argument is not
     * used.
     */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void logEvent(String event, String paramName, String paramValue) {
        String entry = event + ": " + paramName + "=" + paramValue;
        events.add(entry);
        Log.i("AnalyticsTracker", entry);
    }
}
