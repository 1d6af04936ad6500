// Plain stand-in for the Google Maps SDK's map (a renderer that needs Google Play services, which
// cannot run here). It draws nothing: it keeps what the app puts on it (the markers with their
// titles and positions, lines, shapes, circles, the camera, the listeners) so that the app's own
// code can be seen at work. Camera moves take effect at once and report the move and the idle
// camera as the real map does; the map counts as loaded as soon as it is asked. A user's taps are
// not possible on a map that is not drawn, so clickMarker, clickInfoWindow, clickMap and
// longClickMap (and getMarkers, getPolylines, getPolygons, getCircles), which the real map does
// not have, let a test tap through to the app's listeners as the real map would.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    View view;

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public final void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        infoWindowMarker = null;
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = update.move.apply(cameraPosition);
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        handler.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The camera ends where the update takes it; the callback hears the end after the duration. */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The idle callback is posted at once, so onCameraIdle can come long before onFinish; the
        // real map goes idle only when the animation ends.
        moveCamera(update);
        if (callback != null) {
            // onCancel is never called, even when a later move would cut the animation short on
            // the real map, and a duration that is not positive is accepted, where the real map
            // throws IllegalArgumentException.
            handler.postDelayed(callback::onFinish, durationMs);
        }
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final Projection getProjection() {
        // Needs view, which only SupportMapFragment.onCreateView sets, so this throws before the
        // fragment's view exists; the real map has its view when it is handed over.
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return new Projection(cameraPosition, view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels,
                view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels, metrics.density);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored, so Projection keeps the camera target at the view's centre; on the real map padding
     * moves it to the centre of the padded area.
     */
    public final void setPadding(int left, int top, int right, int bottom) {
    }

    public final void setBuildingsEnabled(boolean enabled) {
    }

    public final boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    public final void setTrafficEnabled(boolean enabled) {
    }

    /** The device's position is not drawn on this map. */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // A null callback throws here, since the method reference needs its receiver; the real map
        // takes null to clear the callback.
        handler.post(callback::onMapLoaded);
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called by Marker.showInfoWindow: the adapter makes the window, as on the real map. */
    public void showInfoWindow(Marker marker) {
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
            infoWindowAdapter.getInfoContents(marker);
        }
        infoWindowMarker = marker;
    }

    public Marker getShownInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Called by Marker.remove. */
    public void remove(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
        }
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /** A tap on the marker: the app's listener, else the map's own answer (its info window). */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            // Only the info window opens; on the real map the default answer also moves the camera
            // to the marker.
            marker.showInfoWindow();
        }
    }

    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public void clickMap(LatLng latLng) {
        infoWindowMarker = null;
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    public void longClickMap(LatLng latLng) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(latLng);
        }
    }
}
