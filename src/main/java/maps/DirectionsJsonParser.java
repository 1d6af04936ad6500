/*
 * Turns a Directions JSON answer into one list of string-map points per route, ready to draw as a
 * polyline. A route's legs are joined into one path, and its summed distance and duration are
 * copied into every point. A missing key throws JSONException, which the caller must handle.
 */
package maps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Directions service answer: for each route, the points its steps go through, each as
 * "lat" and "lng", with the route's whole "distance" (metres) and "duration" (seconds).
 */
public class DirectionsJsonParser {
    public List<List<HashMap<String, String>>> parse(JSONObject answer) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = answer.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray legs = jRoutes.getJSONObject(i).getJSONArray("legs");
            // Summed over all legs, so a two-leg route of 1200 m and 800 m puts 2000 on every
            // point.
            long distance = 0;
            long duration = 0;
            List<JSONObject> locations = new ArrayList<>();
            for (int j = 0; j < legs.length(); j++) {
                distance += legs.getJSONObject(j).getJSONObject("distance").getLong("value");
                duration += legs.getJSONObject(j).getJSONObject("duration").getLong("value");
                JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < steps.length(); k++) {
                    // Only the very first step adds its start. Every later step starts where the
                    // previous one ended, so adding just its end avoids duplicate points. A route
                    // with no steps gives an empty path.
                    if (locations.isEmpty()) {
                        locations.add(steps.getJSONObject(k).getJSONObject("start_location"));
                    }
                    locations.add(steps.getJSONObject(k).getJSONObject("end_location"));
                }
            }
            List<HashMap<String, String>> path = new ArrayList<>();
            for (JSONObject location : locations) {
                HashMap<String, String> point = new HashMap<>();
                // Coordinates and totals are stored as text because the maps hold strings; readers
                // must parse them back, with Double.parseDouble for example.
                point.put("lat", Double.toString(location.getDouble("lat")));
                point.put("lng", Double.toString(location.getDouble("lng")));
                point.put("distance", Long.toString(distance));
                point.put("duration", Long.toString(duration));
                path.add(point);
            }
            // Routes keep the answer's order, so the first list is the service's first route.
            routes.add(path);
        }
        return routes;
    }
}
