package util;

/**
 * Values shared by the screens while the app runs.
 */
public class AppConstants {
    /** 0 until the launcher has started the app. */
    public static int launchState = 0;
    public static boolean edubankSynced = false;
    /** Where the downloaded images are kept; set as the first screen starts. */
    public static String imageBasePath;
    /** Whether a screen may still ask for the storage permission; it asks once per run. */
    public static boolean canRequestStoragePermission = true;
}
