/*
 * Shows a street view panorama in a dialog fragment whose view is a plain dark grey frame. The
 * panorama object is created with the fragment and handed to the listener once the view exists;
 * showPanorama then moves its camera. The listener must be set before the view is created to hear
 * that the panorama is ready, and it is also told when the dialog is dismissed.
 */
package maps;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

/**
 * A dialog with a street view panorama; its listener hears when the panorama is ready and when the
 * dialog closes.
 */
public class StreetViewDialog extends DialogFragment {
    /**
     * One panorama for the fragment's whole life; every showPanorama call moves this same object.
     */
    private final StreetViewPanorama panorama = new StreetViewPanorama();
    private StreetViewListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.DKGRAY);
        // A minimum size in pixels, so the dialog does not shrink to nothing around the empty
        // frame.
        view.setMinimumWidth(600);
        view.setMinimumHeight(600);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A listener set after this point never hears the ready call.
        if (listener != null) {
            listener.onStreetViewPanoramaReady(panorama);
        }
    }

    public void setStreetViewListener(StreetViewListener listener) {
        this.listener = listener;
    }

    /** Stands the panorama at the position, looking along the bearing; a followed walk turns at once. */
    public void showPanorama(LatLng position, float bearing, int tilt, boolean follow) {
        panorama.setPosition(position);
        // The camera is set to zoom 0 with the given tilt and bearing. A followed walk uses 0 ms,
        // so each new heading applies at once; otherwise the camera turns over 500 ms.
        panorama.animateTo(new StreetViewPanoramaCamera(0, tilt, bearing), follow ? 0 : 500);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is told after the fragment's own dismissal handling has run.
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
