/*
 * Robolectric tests of the map screen. MapsActivity keeps its fix, picked point, map and taluk
 * view in static fields shared by the whole process, so @Before clears the fix through
 * Device.noFixYet. Note that noFixYet does not reset plat and plng. Tests insert rows straight
 * into the AHVS table with record and open the map with openMap. They drive GoogleMap clicks,
 * drags and menu items, then read markers, the camera, the static fields, toasts, dialogs and the
 * next started screen. collect sets the fix fields directly and returns either the started form's
 * class name or the toast that blocked it.
 */
package com.melbenix.AHVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The map screen. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Before
    public void noFixYet() {
        // Resets only lat, lng and mLastLocation.
        Device.noFixYet();
    }

    static MapsActivity openMap() {
        // Idling after setup runs whatever the screen posted to the main looper while starting,
        // before the test reads it.
        MapsActivity maps = Robolectric.setupActivity(MapsActivity.class);
        Device.idle();
        return maps;
    }

    /** A record as the collection form stores it: picked point, device fix, sync state. */
    static void record(double plat, double plng, double gpsLat, double gpsLon, String status) {
        // The parameters come in the order picked point then fix, but the columns are listed fix
        // first. latitude/longitude hold the picked point and gps_lat/gps_lon hold the fix.
        Device.db().execSQL("INSERT INTO AHVS(gps_lat,gps_lon,latitude,longitude,updatestatus) VALUES(?,?,?,?,?)",
                new Object[]{gpsLat, gpsLon, plat, plng, status});
    }

    private static void assertAt(Marker marker, double lat, double lng) {
        // A delta of 0 demands the exact double values.
        assertEquals(lat, marker.getPosition().latitude, 0);
        assertEquals(lng, marker.getPosition().longitude, 0);
    }

    @Test
    public void mapShowsUnsyncedRecordsAndFollowsTheDeviceFix() {
        Device.online(true);
        Device.grantLocation();
        // A first map instance is started and paused before any rows are inserted. The second
        // opening below then starts with the rows already in place.
        Robolectric.buildActivity(MapsActivity.class).setup().pause();
        record(12.9, 77.5, 13.0, 77.6, "no");
        record(0, 0, 13.1, 77.7, "no");
        record(14.0, 76.0, 14.0, 76.0, "yes");

        MapsActivity maps = openMap();
        GoogleMap map = MapsActivity.mGoogleMap;
        List<Marker> markers = map.getMarkers();
        // Of the three records, only the two marked 'no' are drawn. The first sits at its picked
        // point 12.9,77.5. The second has the picked point 0,0 and appears at its fix, 13.1,77.7.
        // The 'yes' row is left out.
        assertEquals(2, markers.size());
        assertAt(markers.get(0), 12.9, 77.5);
        assertAt(markers.get(1), 13.1, 77.7);
        assertTrue(map.isMyLocationEnabled());
        assertSame(maps.findViewById(R.id.tvtaluk), MapsActivity.tvtaluk);

        // The first fix is stored in lat, lng and mLastLocation, and it moves the camera to
        // 15.3,75.1 at zoom 15.
        Device.fix(15.3, 75.1);
        assertEquals(15.3, MapsActivity.lat, 0);
        assertEquals(75.1, MapsActivity.lng, 0);
        assertEquals(15.3, MapsActivity.mLastLocation.getLatitude(), 0);
        assertEquals(75.1, map.getCameraPosition().target.longitude, 0);
        assertEquals(15f, map.getCameraPosition().zoom, 0);

        // A second fix leaves lat at 15.3.
        Device.fix(16.0, 76.0);
        assertEquals("updates stop after the first fix", 15.3, MapsActivity.lat, 0);
    }

    /**
     * With the device offline, the internet dialog appears first. Its negative button resets plat:
     * it is set to 12.5 just before the click, so the reset to 0 is visible. The screen then
     * requests location with MY_PERMISSIONS_REQUEST_LOCATION.
     */
    @Test
    public void offlineNoGrantAndGpsOff_eachAsks() {
        Device.online(false);
        Device.gps(false);
        MapsActivity maps = openMap();

        AlertDialog internet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("INTERNET DISABLED!", shadowOf(internet).getTitle().toString());
        MapsActivity.plat = 12.5;
        internet.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertEquals(0, MapsActivity.plat, 0);

        ShadowActivity.PermissionsRequest request = shadowOf(maps).getLastRequestedPermission();
        assertEquals(MapsActivity.MY_PERMISSIONS_REQUEST_LOCATION, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // An empty results array is handled as not granted: the screen toasts and leaves
        // mGoogleApiClient null.
        maps.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(maps.mGoogleApiClient);

        // The permission is granted on the app as well as in the results array. With GPS still
        // off, the grant leads to the GPS dialog, and my-location is turned on.
        Device.grantLocation();
        maps.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("GPS is disabled in your device. Would you like to enable it?", Device.dialogMessage());
        assertTrue(MapsActivity.mGoogleMap.isMyLocationEnabled());
    }

    /** In a locale that writes a decimal comma, as the German one does. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aTapLeavesOneDraggableMarkerAndADragMovesThePoint() {
        // Runs under the German locale, which writes a decimal comma, yet the point text keeps
        // dots. A tap at 12.97159871,77.59456789 is rounded to six places, giving plat 12.971599
        // and "12.971599:77.594568". A drag to 13.1234567,77.6543219 gives 13.123457 and
        // 77.654322, while the marker title keeps the full digits separated by " : ".
        Device.online(true);
        MapsActivity maps = openMap();
        record(12.5, 76.5, 12.5, 76.5, "no");
        // btviewpoints redraws the markers from the database, so the row inserted after opening
        // becomes the single marker.
        maps.findViewById(R.id.btviewpoints).performClick();
        GoogleMap map = MapsActivity.mGoogleMap;
        assertEquals(1, map.getMarkers().size());

        // The tap replaces the record's marker: a single draggable marker remains, at the exact
        // tapped position.
        map.performClick(new LatLng(12.97159871, 77.59456789));
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertTrue(markers.get(0).isDraggable());
        assertAt(markers.get(0), 12.97159871, 77.59456789);
        assertEquals(12.971599, MapsActivity.plat, 0);
        assertEquals(77.594568, MapsActivity.plng, 0);
        assertEquals("12.971599:77.594568", ((TextView) maps.findViewById(R.id.tvpoint)).getText().toString());

        map.performDrag(markers.get(0), new LatLng(13.1234567, 77.6543219));
        assertEquals(13.123457, MapsActivity.plat, 0);
        assertEquals(77.654322, MapsActivity.plng, 0);
        assertEquals("13.123457:77.654322", ((TextView) maps.findViewById(R.id.tvpoint)).getText().toString());
        assertEquals("13.1234567 : 77.6543219", markers.get(0).getTitle());
    }

    @Test
    public void aFixAndAPickedPointOpenTheCollectionForm() {
        Device.online(true);
        Device.grantLocation();
        MapsActivity maps = openMap();
        Device.fix(12.97, 77.59);
        MapsActivity.mGoogleMap.performClick(new LatLng(12.5, 76.5));

        maps.findViewById(R.id.collection).performClick();
        assertEquals(UploadActivity.class.getName(), Device.started(maps));
    }

    private static String collect(MapsActivity maps, double lat, double lng) {
        // Setting lat and lng directly stands in for a device fix, so each collect call tests one
        // fix value.
        MapsActivity.lat = lat;
        MapsActivity.lng = lng;
        // The reset means a null toast can only mean that this click showed none.
        ShadowToast.reset();
        maps.findViewById(R.id.collection).performClick();
        String form = Device.started(maps);
        return form != null ? form : ShadowToast.getTextOfLatestToast();
    }

    /**
     * The checks run in this order. A zero in either fix coordinate gives "location not
     * available". A fix outside the box gives "not properly set": a latitude of 11.57 is refused
     * while 11.58 passes, both at longitude 74.08. Online, a picked point is then required and
     * must lie inside the box: 19.0,76.0 is refused and 18.48,78.59 is accepted.
     */
    @Test
    public void collectionRules_fixThenNetworkThenPointInsideTheKarnatakaBox() {
        Device.online(true);
        MapsActivity maps = openMap();
        GoogleMap map = MapsActivity.mGoogleMap;
        String form = UploadActivity.class.getName();

        assertEquals("Please wait location is not available....", collect(maps, 0, 0));
        assertEquals("Please wait location is not available....", collect(maps, 12.97, 0));
        assertEquals("Please wait your current location is not properly set....", collect(maps, 19.0, 76.0));
        assertEquals("Please wait your current location is not properly set....", collect(maps, 11.57, 74.08));
        assertEquals("Please set a location to be captured on Map ....", collect(maps, 11.58, 74.08));

        map.performClick(new LatLng(19.0, 76.0));
        assertEquals("You have set marker out of Karnataka boundary....Please set a proper marker location on map......",
                collect(maps, 12.97, 77.59));
        map.performClick(new LatLng(18.48, 78.59));
        assertEquals(form, collect(maps, 12.97, 77.59));

        // Offline, the same out-of-bounds point no longer blocks the form.
        Device.online(false);
        map.performClick(new LatLng(19.0, 76.0));
        assertEquals("offline, the point is not needed", form, collect(maps, 12.97, 77.59));
    }

    @Test
    public void mapTypeTogglesAndPointsAddUnsyncedRecordsOnTop() {
        Device.online(true);
        MapsActivity maps = openMap();
        GoogleMap map = MapsActivity.mGoogleMap;

        // action_map toggles the map type from normal to hybrid, and the second press returns it
        // to normal.
        maps.onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        maps.onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // The tapped point is kept as a marker. After view points it comes first, followed by the
        // unsynced records in insertion order: 3 markers, with the 'yes' row left out.
        map.performClick(new LatLng(12.5, 76.5));
        record(12.9, 77.5, 13.0, 77.6, "no");
        record(0, 0, 13.1, 77.7, "no");
        record(14.0, 76.0, 14.0, 76.0, "yes");
        maps.findViewById(R.id.btviewpoints).performClick();
        List<Marker> markers = map.getMarkers();
        assertEquals(3, markers.size());
        assertAt(markers.get(0), 12.5, 76.5);
        assertAt(markers.get(1), 12.9, 77.5);
        assertAt(markers.get(2), 13.1, 77.7);
    }

    @Test
    public void viewAndSyncButtons_openTheirScreensOrSayWhyNot() {
        // Offline with an empty table, view toasts that there are no records and sync toasts to
        // enable the internet. Neither click starts a screen.
        Device.online(false);
        MapsActivity maps = openMap();

        maps.findViewById(R.id.view).performClick();
        assertEquals("There are no records collected to display ....", ShadowToast.getTextOfLatestToast());
        maps.findViewById(R.id.sync).performClick();
        assertEquals("Please Enable your internet to Synchronize data....", ShadowToast.getTextOfLatestToast());
        assertNull(Device.started(maps));

        // One unsynced row is enough for view to open ViewActivity. Sync also needs the network.
        record(0, 0, 13.1, 77.7, "no");
        maps.findViewById(R.id.view).performClick();
        assertEquals(ViewActivity.class.getName(), Device.started(maps));
        Device.online(true);
        maps.findViewById(R.id.sync).performClick();
        assertEquals(SyncActivity.class.getName(), Device.started(maps));
    }
}
