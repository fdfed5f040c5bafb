/* Stand-in for Google Play services, which is not served here: only the members this app calls. */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

/** The support-library map fragment; this app only names the type. */
public class SupportMapFragment extends Fragment {
}
