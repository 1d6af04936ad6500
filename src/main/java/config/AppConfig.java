/*
 * Mutable static flags that the screens read to choose between variants of titles, places, reviews
 * and contribution fields. None is final, so any code can change a flag at run time, and readers
 * see whatever value is current.
 */
package config;

/**
 * Settings that tell this app's branding and titles apart from its sister apps.
 */
public class AppConfig {
    /**
     * Starts false like the other non-country flags, and no code shown reads or changes it.
     */
    public static boolean isAlternateBranding = false;
    /** Whether list titles name the fauna and flora tables as such. */
    public static boolean useFaunaFloraTitles = false;
    /** Whether the app is a places-only guide, so that every review counts as a place review. */
    public static boolean placesOnly = false;
    /** The guide is to a country, so contributions record it as their country. */
    public static boolean isCountryApp = true;
    /** Whether the places screens show cities (titles, favourites and feedback by city). */
    public static boolean isCitiesMode = false;
    /** Whether the nearby map hides its category selection (and its contributions name no region). */
    public static boolean hideCategorySelection = false;
}
