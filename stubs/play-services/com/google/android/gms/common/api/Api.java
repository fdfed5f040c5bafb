/* Stand-in for Google Play services, which is not served here: only the members this app calls. */
package com.google.android.gms.common.api;

/** Names an API that a client is built for. */
public final class Api {
}
