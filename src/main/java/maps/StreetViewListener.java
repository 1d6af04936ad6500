/*
 * Callbacks from StreetViewDialog: the panorama once its view exists, and the dialog's dismissal.
 */
package maps;

import android.content.DialogInterface;

import com.google.android.gms.maps.StreetViewPanorama;

/**
 * Told when the street view dialog's panorama is ready, and when the dialog closes.
 */
public interface StreetViewListener {
    void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama);

    void onDismiss(DialogInterface dialog);
}
