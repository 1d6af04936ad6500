/*
 * Supplies the Google Maps info window for a marker: a plain TextView holding the marker's title,
 * built anew on each call.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The info window of a place's marker: its name in the map's default frame.
 */
public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private final Activity activity;

    public MarkerInfoAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map draw its default frame and call getInfoContents for what
        // goes inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        TextView name = new TextView(activity);
        name.setText(marker.getTitle());
        return name;
    }
}
