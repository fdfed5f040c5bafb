/* Stand-in for Google Play services, which is not served here: only the members this app calls. */
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on one map; remove() takes it off that map. */
public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    private String title;
    private final boolean draggable;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.draggable = options.draggable;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
