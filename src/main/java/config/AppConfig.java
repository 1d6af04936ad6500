package config;

/**
 * Settings that tell this app's branding and titles apart from its sister apps.
 */
public class AppConfig {
    public static boolean isAlternateBranding = false;
    /** Whether the places screens show cities (titles, favourites and feedback by city). */
    public static boolean isCitiesMode = false;
}
