package com.jalvono.delphi.obu.ui.map;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalvono.delphi.obu.Host;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * What the map on the current screen shows, as a user sees it, and taps on it.
 */
final class MapScreen {

    private final Host host;

    MapScreen(Host host) {
        this.host = host;
    }

    GoogleMap map() {
        return ReflectionHelpers.getField(host.fragment(AbstractSupportMapFragment.class), "googleMap");
    }

    /** What the map draws, bottom to top. */
    List<MapObject> drawn() {
        List<MapObject> shown = new ArrayList<>();
        for (MapObject object : ReflectionHelpers.<List<MapObject>>getField(map(), "objects")) {
            if (ReflectionHelpers.<Boolean>getField(object, "visible")) {
                shown.add(object);
            }
        }
        return shown;
    }

    /** The titles of the markers shown. */
    List<String> markers() {
        List<String> titles = new ArrayList<>();
        for (MapObject object : drawn()) {
            if (object instanceof Marker) {
                titles.add(((Marker) object).getTitle());
            }
        }
        return titles;
    }

    /** Taps the map just above the point, where a marker standing on it is drawn. */
    void tap(double latitude, double longitude) {
        Point point = map().getProjection().toScreenLocation(new LatLng(latitude, longitude));
        View mapView = host.fragment(AbstractSupportMapFragment.class).getView();
        host.tap(mapView, point.x, point.y - 10);
    }

    LatLng camera() {
        return map().getCameraPosition().target;
    }
}
