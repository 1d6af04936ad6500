// Part of the Places stand-in (see Places): the search box. With no places server to suggest
// places, choosePlace (which the real fragment does not have) stands for the user picking one of
// its suggestions: the box shows the place's name and the listener hears the place.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private EditText searchBox;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare EditText takes the real fragment's search bar's place, and tapping or typing in
        // it brings up no suggestions.
        searchBox = new EditText(inflater.getContext());
        searchBox.setHint(android.R.string.search_go);
        searchBox.setSingleLine(true);
        return searchBox;
    }

    /** The fields a chosen place comes with; this stand-in's places have their name and position. */
    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        return this;
    }

    public AutocompleteSupportFragment setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public AutocompleteSupportFragment setText(CharSequence text) {
        searchBox.setText(text);
        return this;
    }

    public void choosePlace(Place place) {
        searchBox.setText(place.getName());
        // onError is never called here, unlike the real fragment.
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }
}
