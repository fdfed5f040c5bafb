/* Stand-in for Google Play services, which is not served here: only the members this app calls. */
package com.google.android.gms.maps.model;

/** A marker icon, known by its drawable resource. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
