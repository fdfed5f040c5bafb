/* Stand-in for Google Play services, which is not served here: only the members this app calls. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/** Reports what the user views to the device's search index; there is no index here, so it does nothing. */
public final class AppIndexApi {
    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
