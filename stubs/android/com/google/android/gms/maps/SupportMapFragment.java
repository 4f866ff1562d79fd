/* Stand-in for Google Maps' SupportMapFragment (a plain stand-in; the maps renderer is not rebuilt): its view is a plain light panel; each getMapAsync posts onMapReady once the panel exists. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panel = new FrameLayout(inflater.getContext());
        panel.setBackgroundColor(0xFFEAE6DF);
        map = new GoogleMap(panel);
        for (OnMapReadyCallback callback : waiting)
            deliver(callback);
        waiting.clear();
        return panel;
    }

    /**
     * Unlike Google Maps, which throws off the main thread, this has no thread check.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null)
            waiting.add(callback);
        else
            deliver(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(ready);
                ready.loaded();
            }
        });
    }
}
