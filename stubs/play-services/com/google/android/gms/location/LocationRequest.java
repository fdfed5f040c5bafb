/* Stand-in for Google Play services, which is not served here: only the members this app calls. */
package com.google.android.gms.location;

/** How often updates are wanted; the stand-in hands the interval on to the GPS provider. */
public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
