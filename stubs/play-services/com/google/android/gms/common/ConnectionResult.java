/* Stand-in for Google Play services, which is not served here: only the members this app calls. */
package com.google.android.gms.common;

/** Why a connection failed; this stand-in never fails, so it carries nothing. */
public class ConnectionResult {
}
