/* Stand-in for Google Play services, which is not served here: only the members this app calls. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
