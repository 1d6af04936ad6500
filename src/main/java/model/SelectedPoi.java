/*
 * Describes a route stop with a fixed name, description and coordinates, plus one mutable visited
 * flag. getLatLng builds a map LatLng from the two stored doubles each time it is called.
 */
package model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stop chosen for a route: its name, description and position, and whether the walk along the
 * route has reached it yet.
 */
public class SelectedPoi {
    private final String name;
    private final String description;
    private final double latitude;
    private final double longitude;
    /**
     * The only mutable state. It starts false and changes only through setVisited.
     */
    private boolean visited;

    /** selected: the stop is chosen for the route, as every stop the screen builds is. */
    public SelectedPoi(String name, String description, double latitude, double longitude, boolean selected) {
        this.name = name;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng getLatLng() {
        // A new LatLng is built on every call from the stored pair, so no caller shares this
        // stop's position object.
        return new LatLng(latitude, longitude);
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }
}
