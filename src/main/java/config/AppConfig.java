package config;

/**
 * Settings that tell this app's branding and titles apart from its sister apps.
 */
public class AppConfig {
    public static boolean isAlternateBranding = false;
    /** A build that offers only place contributions. */
    public static boolean placesOnly = false;
    /** The guide is to a country, so contributions record it as their country. */
    public static boolean isCountryApp = true;
}
