/*
 * Spherical-earth geometry for map points: the haversine distance, the initial bearing, and the
 * point reached from a start by a distance and bearing. All three use one radius, so offset
 * followed by distanceBetween gives back the distance used.
 */
package geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the earth's surface, taken as a sphere.
 */
public class GeoUtils {
    /**
     * The mean earth radius in metres; changing it scales every distance and offset alike.
     */
    private static final double EARTH_RADIUS_METERS = 6371009;

    /** The great-circle distance between the two points, in metres. */
    public static double distanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        // Math.min clamps sqrt(a) to 1, because rounding can push it just above 1 for
        // near-antipodal points and asin would then give NaN. For example, two points one degree
        // apart on a meridian give about 2 × 6371009 × 0.00873 ≈ 111,195 m.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The initial bearing of the great circle from one point to the other, in degrees (-180..180). */
    public static double headingBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        // atan2 keeps the quadrant, so due east gives 90 and due west gives -90. For identical
        // points both arguments are 0 and the result is 0.
        return Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
    }

    /** The point the distance in metres from the start along the heading in degrees. */
    public static LatLng offset(LatLng from, double distance, double heading) {
        // The distance as an angle at the earth's centre, in radians.
        double angle = distance / EARTH_RADIUS_METERS;
        double bearing = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.latitude);
        // The spherical law of cosines for the destination latitude; a bearing of 0 with an angle
        // of 0 leaves the latitude unchanged.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(bearing));
        double dLng = Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat1),
                Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), from.longitude + Math.toDegrees(dLng));
    }
}
