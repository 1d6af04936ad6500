package geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the earth's surface, taken as a sphere.
 */
public class GeoUtils {
    private static final double EARTH_RADIUS_METERS = 6371009;

    /** The great-circle distance between the two points, in metres. */
    public static double distanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
