/*
 * Holds mutable static values that screens read and write within one process. Nothing here is
 * persisted, so each value is back at its default whenever the process starts again.
 */
package util;

/**
 * Values shared by the screens while the app runs.
 */
public class AppConstants {
    /** 0 until the launcher has started the app. */
    public static int launchState = 0;
    /**
     * Starts false; nothing here sets it.
     */
    public static boolean edubankSynced = false;
    /** Where the downloaded images are kept; set as the first screen starts. */
    public static String imageBasePath;
    /** The app's files directory, with a trailing slash; set as the first screen starts. */
    public static String basePath;
    /** The table of the cities, under which cities mode keeps its favourites. */
    public static final String CITY_TABLE = "cities";
    /** Whether a screen may still ask for the storage permission; it asks once per run. */
    public static boolean canRequestStoragePermission = true;
}
