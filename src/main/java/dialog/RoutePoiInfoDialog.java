/*
 * Builds a plain alert dialog from two string arguments, with one OK button.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A stop reached on a route walk: its name (argument rt_poiName) and description (rt_poiLongDesc).
 */
public class RoutePoiInfoDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set before the dialog is shown; otherwise getArguments() is null
        // and building the dialog throws. The OK button has no listener, so pressing it just
        // closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("rt_poiName"))
                .setMessage(getArguments().getString("rt_poiLongDesc"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
