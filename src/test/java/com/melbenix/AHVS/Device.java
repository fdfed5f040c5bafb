package com.melbenix.AHVS;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What a user or the device does around the app under Robolectric: network, GPS, grants, waiting. */
final class Device {
    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void online(boolean wifiOn) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = wifiOn ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = wifiOn ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, wifiOn, state));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** A device without a mobile radio, such as a Wi-Fi-only tablet: it has no mobile network info. */
    static void wifiOnly(boolean wifiOn) {
        online(wifiOn);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    static LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static void gps(boolean on) {
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The map screen's fix is shared by the whole process, so each test starts without one. */
    static void noFixYet() {
        MapsActivity.lat = 0;
        MapsActivity.lng = 0;
        MapsActivity.mLastLocation = null;
    }

    /** A fix from the GPS provider, as the device would report it. */
    static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(location);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (AsyncTask, Volley) finish and post back, for ten seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
    }

    /** The stand-in server of stubs/ at the address that the ahvs.server setting names. */
    static StubServer server(Path received) throws IOException {
        int port = URI.create(System.getProperty("ahvs.server")).getPort();
        return new StubServer(port, Paths.get("stubs/server/stubserver/institutes.csv"), received);
    }

    static SQLiteDatabase db() {
        return app().openOrCreateDatabase("ITIDB", Context.MODE_PRIVATE, null);
    }

    /** The next screen of this app that the activity started; system requests are passed over. */
    static Intent next(android.app.Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    static String started(android.app.Activity from) {
        Intent next = next(from);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The message of the newest dialog, framework or support. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
