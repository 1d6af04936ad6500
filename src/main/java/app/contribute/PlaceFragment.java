/*
 * Reuses CelebrityFragment's form, name watcher and submit path. It swaps the photo for latitude
 * and longitude fields and overrides the collection, view type and request fields, so a place is
 * saved to the Places collection and followed by map_view. The location button checks the fine
 * location permission first, then fills both fields through showLastLocation.
 */
package app.contribute;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ma.australia.travelguide.android.R;

import model.ContributionRequest;
import util.AppUtils;

/**
 * The form for a place (map categories, and the only form of a place-only build, which gives it
 * no table name): its name, details and position. The position is typed, or taken from the
 * device's last known location after the location permission (request 505); when the device knows
 * none, the location settings open, and their result (505, which the activity forwards) tries once
 * more.
 */
public class PlaceFragment extends CelebrityFragment {
    /**
     * One code serves both the permission request and the settings screen, so each of their
     * results is told apart from other codes by this value alone.
     */
    private static final int REQUEST_LOCATION = 505;
    private EditText latitudeInput, longitudeInput;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Called first because it finds the shared inputs, wires submit and the name watcher, and
        // shows the image that the next line hides again.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.contribute_image).setVisibility(View.GONE);
        view.findViewById(R.id.position_layout).setVisibility(View.VISIBLE);
        latitudeInput = view.findViewById(R.id.entry_latitude);
        longitudeInput = view.findViewById(R.id.entry_longitude);
        view.findViewById(R.id.use_location).setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                showLastLocation(true);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            }
        });
    }

    @Override
    String getCollection() {
        return AppUtils.getCollectionName("Places");
    }

    @Override
    String getViewType() {
        return "map_view";
    }

    @Override
    void fillRequest(ContributionRequest request) {
        // Sets the place name rather than the title, and skips the parent's photo fields entirely.
        request.setPlaceName(nameInput.getText().toString().trim());
        request.setDetail(detailInput.getText().toString().trim());
        // The location is set only when both fields have text, joined as typed; for example,
        // -33.86 and 151.21 give "-33.86,151.21".
        if (latitudeInput.length() > 0 && longitudeInput.length() > 0) {
            request.setLocation(latitudeInput.getText() + "," + longitudeInput.getText());
        }
    }

    /** Fills the position from the last known location; without one, opens the location settings when asked. */
    private void showLastLocation(boolean openSettings) {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first; the network provider's last fix is used only when GPS has none.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            latitudeInput.setText(String.valueOf(location.getLatitude()));
            longitudeInput.setText(String.valueOf(location.getLongitude()));
        } else if (openSettings) {
            getActivity().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant runs the same lookup as a tap, including opening the settings when there is
            // no fix.
            showLastLocation(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the settings screen returns, the lookup runs again with openSettings false. A
        // device that still has no fix therefore leaves the fields empty instead of reopening the
        // settings in a loop.
        if (requestCode == REQUEST_LOCATION) {
            showLastLocation(false);
        }
    }
}
