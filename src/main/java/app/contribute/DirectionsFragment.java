/*
 * Inflates the directions layout and puts the recipeMethod argument into its text view; when the
 * key is missing, getString yields null and the text shows empty.
 */
package app.contribute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ma.australia.travelguide.android.R;

/**
 * A recipe's page of directions: the method text it is given (argument recipeMethod).
 */
public class DirectionsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_directions, container, false);
        ((TextView) page.findViewById(R.id.directions_text)).setText(getArguments().getString("recipeMethod"));
        return page;
    }
}
