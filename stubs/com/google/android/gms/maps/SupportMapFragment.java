// Part of the plain stand-in for the Google Maps SDK (see GoogleMap): the fragment that holds the
// map. Its view is a plain map-coloured area; getMapAsync hands over its one GoogleMap on the main
// thread, after the call returns, as the real fragment does.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        map.view = view;
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Posts without waiting for onCreateView, unlike the real fragment, so the map may have no
        // view yet.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
