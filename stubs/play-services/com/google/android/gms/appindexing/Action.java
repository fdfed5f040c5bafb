/* Stand-in for Google Play services, which is not served here: only the members this app calls. */
package com.google.android.gms.appindexing;

import android.net.Uri;

/** An app-indexing action; with no index here it carries nothing. */
public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
