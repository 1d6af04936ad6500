/*
 * Point-in-polygon test for map points by the even-odd ray casting rule, in plain latitude and
 * longitude.
 */
package geo;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Whether places lie inside a shape drawn on the map.
 */
public class PolygonUtils {
    /**
     * Whether the point lies inside the polygon (closed from its last point to its first), by the
     * crossings of a ray from the point. The edges are taken as straight in latitude and longitude,
     * which for a shape drawn on a city map is as good as geodesic edges.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so each pass tests edge (j, i) and the
        // closing edge is included. An empty list makes no pass and gives false. The geodesic
        // argument is not read.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            // An edge counts only if it straddles the point's latitude, which also skips
            // horizontal edges, so the division never divides by zero. The crossing flips the
            // result when the edge meets that latitude east of the point.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
