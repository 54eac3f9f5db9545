/*
 * Stand-in for Google Maps' SupportMapFragment, which no registry serves here: a support Fragment
 * with a blank view in place of a map, and the GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View blank = new View(inflater.getContext());
        blank.setBackgroundColor(Color.LTGRAY);
        return blank;
    }

    /**
     * Never null here; the real fragment gives null before its view is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
