/*
 * Shows a map with the device position and one user-placed marker, and routes to the collection,
 * view and sync screens. The static lat/lng hold the last fused location fix, and plat/plng hold
 * the marker position rounded to six decimals. The collection button reads all four to decide
 * whether UploadActivity may open. Records come from the AHVS table in the local ITIDB SQLite
 * database opened first in onCreate, and a marker is drawn for each row whose updatestatus is
 * 'no'. Location setup runs in this order: permission check in onCreate, GoogleApiClient built in
 * onMapReady or after the grant, updates requested in onConnected, and one fix taken in
 * onLocationChanged.
 */
package com.melbenix.AHVS;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MapsActivity extends AppCompatActivity
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {


    /**
     * Last device fix, written only by onLocationChanged; 0 until the first fix arrives, which the
     * collection button reads as "no location yet".
     */
    static double lat;
    static double lng;
    /**
     * Marker position rounded to six decimals, written by the map click and drag callbacks; a 0 in
     * either one means no marker is set.
     */
    static double plat;
    static double plng;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is ignored there.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    SupportMapFragment mapFrag;
    LocationManager locationManager;
    ConnectivityManager Manager;
    NetworkInfo wifi;
    NetworkInfo data;
    TextView tvpoint;
    Button datacollection;
    Button datasync;
    Button dataview;
    Button viewpoints;

    MapFragment mapFragment;

    public static final String URL1 = "http://203.0.113.3:8057/AssetC/webapi/resource/tlks/";
    static TextView tvtaluk;
    String talukn;
    private SQLiteDatabase db;

    Cursor cd;
    Cursor recordCursor;
    Cursor cm;
    Cursor ctl;

    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    static Location mLastLocation;
    Marker mCurrLocationMarker;

   /**
    * Static map handle set in onMapReady; display, the view-points button, the menu and
    * onLocationChanged all dereference it, so they need onMapReady to have run first.
    */
   static GoogleMap mGoogleMap;

    LatLngBounds Bounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Must run before anything else that touches db, since display and the view and
        // view-points handlers query it without checking.
        openDatabase();






     // Only shows a dialog when offline; onCreate carries on either way.
     checkINT_STATUS();
        Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        datacollection = findViewById(R.id.collection);
        dataview = findViewById(R.id.view);
        datasync = findViewById(R.id.sync);
        viewpoints = findViewById(R.id.btviewpoints);

        tvpoint = findViewById(R.id.tvpoint);
        tvtaluk = findViewById(R.id.tvtaluk);

        // Static fields outlive a recreated activity in the same process, so the marker position
        // is reset here to keep an old marker from passing the collection checks.
        plng = 0;
        plat = 0;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // From API 23 the fine-location grant is asked for at run time. Below that, the grant
        // comes with installation, so only the GPS provider state is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {

            if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                showGPSDisabledAlertToUser();
            }
        }


        // The layout must hold a MapFragment with id map or this cast throws. getMapAsync later
        // calls onMapReady on this activity.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

/////data collection //////////////////

        datacollection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Network state is read again on every click, because it may have changed since
                // onCreate.
                Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // The rectangle runs from the sw corner to the ne corner, and contains() tests
                // whether a point falls inside it.
                LatLng sw = new LatLng(11.58, 74.08);
                LatLng ne = new LatLng(18.48, 78.59);

                Bounds = new LatLngBounds(sw, ne);
                final LatLng lat_lng = new LatLng(lat, lng);
                final LatLng plat_plng = new LatLng(plat, plng);

// Checks run in this order: fix present, fix inside the box, offline, marker set, marker inside
// the box. When offline, UploadActivity opens without any marker check. Example: online, fix
// inside the box, plat = 0, so the "set a location" toast shows.
if(lat!=0.0 && lng!=0.0) {

    if (!Bounds.contains(lat_lng)) {
        Toast.makeText(MapsActivity.this, "Please wait your current location is not properly set....", Toast.LENGTH_LONG).show();
    } else if (!(wifi.isConnected()) && !(data != null && data.isConnected()) ) {
        Intent in = new Intent(MapsActivity.this, UploadActivity.class);
        startActivity(in);
    } else if (plat == 0 || plng == 0) {

        Toast.makeText(MapsActivity.this, "Please set a location to be captured on Map ....", Toast.LENGTH_LONG).show();

    } else if (!Bounds.contains(plat_plng)) {
        Toast.makeText(MapsActivity.this, "You have set marker out of Karnataka boundary....Please set a proper marker location on map......", Toast.LENGTH_LONG).show();
    } else {
        Intent in = new Intent(MapsActivity.this, UploadActivity.class);
        startActivity(in);
    }
}else {
    Toast.makeText(MapsActivity.this, "Please wait location is not available....", Toast.LENGTH_LONG).show();
}
            }
        });

            /////data view //////////////////

        dataview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The query is used only to count unsynced rows; ViewActivity opens only when at
                // least one row exists.
                String query1 = "SELECT * FROM AHVS WHERE updatestatus='no';";

                recordCursor = db.rawQuery(query1, null);

                if (recordCursor.getCount() == 0) {
                    Toast.makeText(MapsActivity.this, "There are no records collected to display ....", Toast.LENGTH_LONG).show();
                } else {
                    Intent in = new Intent(MapsActivity.this, ViewActivity.class);
                    startActivity(in);
                }
                // The cursor is closed on both branches, after the count has been read.
                recordCursor.close();
            }
        });

                /////data sync //////////////////

        datasync.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Same online test as the collection button: Wi-Fi connected, or a mobile network
                // present and connected.
                if (!(wifi.isConnected()) && !(data != null && data.isConnected())) {
                    Toast.makeText(MapsActivity.this, "Please Enable your internet to Synchronize data....", Toast.LENGTH_LONG).show();
                } else {

                    Intent in = new Intent(MapsActivity.this, SyncActivity.class);
                    startActivity(in);

                }


            }
        });

        /////view collected points //////////////////
        viewpoints.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same rows as display(), but the map is not cleared first, so these markers are
                // added to whatever is already on the map.
                final String SELECT_SQLd = "SELECT * FROM AHVS where updatestatus ='no';";

                cd = db.rawQuery(SELECT_SQLd, null);

                if (cd.getCount() != 0) {

                    cd.moveToFirst();

                    while (!(cd.isAfterLast())) {

                        Double lt;
                        Double lg;
                        // With SELECT * the indexes follow the CREATE_SQL column order: 11
                        // gps_lat, 12 gps_lon, 13 latitude, 14 longitude. The stored
                        // latitude/longitude pair wins unless either one is 0. Example: latitude
                        // 12.97 with longitude 0 falls back to the gps_lat/gps_lon pair.
                        if (cd.getDouble(13) != 0 && cd.getDouble(14) != 0) {
                            lt = cd.getDouble(13);
                            lg = cd.getDouble(14);

                        } else {

                            lt = cd.getDouble(11);
                            lg = cd.getDouble(12);
                        }
                        LatLng ll = new LatLng(lt, lg);

                        MarkerOptions maop = new MarkerOptions();
                        maop.position(ll);
                        maop.draggable(false);
                        maop.icon(BitmapDescriptorFactory.fromResource(R.mipmap.gpoint));
                        // Needs mGoogleMap set by onMapReady; a click before the map is ready has
                        // no map to draw on.
                        mGoogleMap.addMarker(maop);
                        cd.moveToNext();

                    }

                } else {
                    if (cd.getCount() == 0) {

                        Toast.makeText(MapsActivity.this, "No points collected to show on the map", Toast.LENGTH_LONG).show();
                    }
                }

                cd.close();
            }
        });

            }


        @Override
        public boolean onCreateOptionsMenu (Menu menu){
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            // Handle action bar item clicks here.
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement

            if (id == R.id.action_map) {
                // Toggles the map type: normal becomes hybrid, and any other type, satellite
                // included, becomes normal.
                int type = mGoogleMap.getMapType();
                ;
                if (type == mGoogleMap.MAP_TYPE_NORMAL) {
                    mGoogleMap.setMapType(mGoogleMap.MAP_TYPE_HYBRID);

                } else {
                    mGoogleMap.setMapType(mGoogleMap.MAP_TYPE_NORMAL);
                }
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onPause () {
            super.onPause();

            //stop location updates when Activity is no longer active
            if (mGoogleApiClient != null) {
                // Uses this activity as the listener, matching the requestLocationUpdates call in
                // onConnected, so the same registration is removed.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }

        @Override
    public void onMapReady(GoogleMap googleMap) {

            // Stored before display(), which draws through this static field.
            mGoogleMap = googleMap;
            // This first draw runs whether or not the permission is held; the later calls clear
            // the map and redraw the same markers.
            display();
        //Initialize Google Play Services
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On API 23+ without the grant, no client is built and my-location stays off here;
            // onRequestPermissionsResult builds the client after a grant and turns my-location on
            // if the map is ready.
            if (ContextCompat.checkSelfPermission(this,
                                                  Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                    // Every pass through here builds and connects a fresh client, so a repeat
                    // onMapReady replaces mGoogleApiClient.
                    buildGoogleApiClient();
                mGoogleMap.setMyLocationEnabled(true);

                display();

            }
        } else {
            buildGoogleApiClient();
            mGoogleMap.setMyLocationEnabled(true);
            display();
        }

        // Each tap replaces whatever the map shows with a single draggable marker at the tapped
        // point and stores its rounded position in plat/plng.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.draggable(true);
                // The title uses the unrounded coordinates, while plat/plng and tvpoint use the
                // rounded ones.
                markerOptions.title(latLng.latitude + " : " + latLng.longitude);

                // clear() also removes the record markers drawn by display(), so after a tap only
                // the new marker remains.
                mGoogleMap.clear();
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                mGoogleMap.addMarker(markerOptions);

                // "#.######" keeps at most six decimals, so 12.9715987 becomes "12.971599". Six
                // decimals of latitude is about 0.11 m. The US symbols write a decimal point in any
                // device locale, so Double.valueOf can read the text back.
                DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
                String dx = df.format(latLng.latitude);
                plat = Double.valueOf(dx);

                DecimalFormat df1 = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
                String dx1 = df1.format(latLng.longitude);
                plng = Double.valueOf(dx1);
                tvpoint.setText(plat + ":" + plng);
                // The drag listener is registered again on every tap and replaces the previous
                // one. Its three callbacks do the same rounding, so plat/plng follow the marker
                // for the whole drag, not just at its end.
                mGoogleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragStart (Marker marker){

                        LatLng latlng = marker.getPosition();

                        DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
                        String dx = df.format(latlng.latitude);
                        plat = Double.valueOf(dx);

                        DecimalFormat df1 = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
                        String dx1 = df1.format(latlng.longitude);
                        plng = Double.valueOf(dx1);

                        // Raw coordinates for the title, rounded ones for tvpoint, as in the tap
                        // handler.
                        marker.setTitle(latlng.latitude + " : " + latlng.longitude);

                        tvpoint.setText(plat + ":" + plng);
                    }

                    @Override
                    public void onMarkerDrag (Marker marker){

                        LatLng latlng = marker.getPosition();
                        DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
                        String dx = df.format(latlng.latitude);
                        plat = Double.valueOf(dx);

                        DecimalFormat df1 = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
                        String dx1 = df1.format(latlng.longitude);
                        plng = Double.valueOf(dx1);

                        marker.setTitle(latlng.latitude + " : " + latlng.longitude);

                        tvpoint.setText(plat + ":" + plng);
                    }

                    @Override
                    public void onMarkerDragEnd (Marker marker){

                        LatLng latlng = marker.getPosition();

                        DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
                        String dx = df.format(latlng.latitude);
                        plat = Double.valueOf(dx);

                        DecimalFormat df1 = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
                        String dx1 = df1.format(latlng.longitude);
                        plng = Double.valueOf(dx1);

                        marker.setTitle(latlng.latitude + " : " + latlng.longitude);

                        tvpoint.setText(plat + ":" + plng);

                    }
                });

            }


        });

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Asks for a fix every 1000 ms, and no faster than that, at balanced power priority.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // The permission is checked again because requestLocationUpdates needs the fine-location
        // grant; without it no updates are requested and lat/lng stay 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Fixes are delivered to onLocationChanged through this activity, which is the
            // LocationListener.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Empty: after a suspension no more updates arrive, and lat/lng keep their last values.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Empty: a failed connection leaves lat/lng at 0 if no fix ever came, so the collection button
     * keeps showing its "location is not available" toast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {

        mLastLocation = location;
            if (mCurrLocationMarker != null) {
                mCurrLocationMarker.remove();
            }
            // These statics are what the collection button checks against the bounding box.
            lat = location.getLatitude();
           lng = location.getLongitude();
            LatLng latLng = new LatLng(lat, lng);
            // Centres on the fix first, then animates to zoom level 15.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            if (mGoogleApiClient != null) {
                // Updates are removed after the first fix, so lat/lng hold one fix per connection
                // rather than following the device.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }

    }

    /**
     * Uses the support AlertDialog without a custom theme, unlike the framework dialog in
     * showEnableInternetAlert.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MapsActivity.this);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                                // Runs right after the settings screen is launched, not when it
                                // returns, so onMapReady runs again, redraws the markers and may
                                // build another client.
                                mapFragment.getMapAsync(MapsActivity.this);
                            }
                            });
        // Cancel only closes the dialog; location stays off and lat/lng stay 0.
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * connect() returns before the connection is made; onConnected or onConnectionFailed follows
     * on this activity.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }


    /**
     * Both branches make the same request, so whether a rationale is due does not change what
     * happens. Returns false while the grant is missing, with the answer arriving in
     * onRequestPermissionsResult. Returns true when the grant is held, after also checking the GPS
     * provider.
     */
    public boolean checkLocationPermission () {

            // Ask for permission
            if (ContextCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    ActivityCompat.requestPermissions(this,
                                                      new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                      MY_PERMISSIONS_REQUEST_LOCATION);
                } else {
                    ActivityCompat.requestPermissions(this,
                                                      new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                      MY_PERMISSIONS_REQUEST_LOCATION);
                }

                return false;
            } else {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGPSDisabledAlertToUser();
                }

                return true;
            }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only MY_PERMISSIONS_REQUEST_LOCATION is handled; other codes fall through the switch
        // without effect.
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty grantResults array, as when the request is interrupted, takes the
                // denial branch just like an explicit refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                                                          Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {



                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showGPSDisabledAlertToUser();
                        }
                        // Skips building a client if onMapReady already built one, so two clients
                        // are not both connected from this path.
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        // setMyLocationEnabled needs the location grant, which is why it sits
                        // inside the permission check. A map that is not ready yet gets it in
                        // onMapReady.
                        if (mGoogleMap != null) {
                            mGoogleMap.setMyLocationEnabled(true);
                        }

                    }
                } else {

              Toast.makeText(MapsActivity.this, "permission denied", Toast.LENGTH_LONG).show();

                }
            }
            break;
        }
    }



    protected void openDatabase() {

        // Creates the ITIDB file on first use and opens the existing one afterwards; MODE_PRIVATE
        // limits it to this app.
        db = openOrCreateDatabase(
                "ITIDB",
                Context.MODE_PRIVATE,
                null
        );



        // Column order matters: display and the view-points handler read columns 11 to 14 by
        // index, so inserting or moving a column before longitude shifts them. IF NOT EXISTS also
        // means an existing table is never altered by a change to this text.
        final String CREATE_SQL
                = "CREATE TABLE IF NOT EXISTS AHVS (id INTEGER PRIMARY KEY   AUTOINCREMENT, " +
                "phone_id  VARCHAR, " +
                "survey_no VARCHAR, " +
                "district  VARCHAR, " +
                "taluk  VARCHAR, " +
                "village_name  VARCHAR, " +
                "area_in_acres VARCHAR, " +
                "fodder_plot_name  VARCHAR, " +
                "fodder_crop_variety VARCHAR, " +
                "crop_growth_stage VARCHAR, " +
                "crop_cover VARCHAR, " +
                "gps_lat DOUBLE, " +
                "gps_lon DOUBLE, " +
                "latitude DOUBLE, " +
                "longitude DOUBLE, " +
                "date_of_sowing DATE, " +
                "date_time DATETIME, " +
                "locality VARCHAR , " +
                "pincode INTEGER, " +
                "remarks VARCHAR, " +
                "photo1 BLOB, " +
                "photo2 BLOB, " +
                "updatestatus VARCHAR);";

        db.execSQL(CREATE_SQL);

        // Logs the number of unsynced rows; the cursor is closed straight away.
        String query = "SELECT * FROM AHVS WHERE updatestatus='no';";
        cm = db.rawQuery(query, null);
        Log.d("texxxxx", String.valueOf(cm.getCount()));
        cm.close();
    }



    /**
     * These locals shadow the fields of the same names, so this check leaves the fields unset;
     * onCreate assigns them next.
     */
    private void checkINT_STATUS () {

        ConnectivityManager Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (!(wifi.isConnected()) && !(data != null && data.isConnected()) ) {

            showEnableInternetAlert();
        }

    }

    /**
     * Uses the framework android.app.AlertDialog with a Material light theme wrapper, not the
     * support dialog imported for this class.
     */
    private void showEnableInternetAlert () {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        alertDialogBuilder.setTitle("INTERNET DISABLED!");

        alertDialogBuilder
                .setMessage("Do you want to enable your internet..??")
                .setCancelable(false)
                .setNegativeButton("Cancel",
                                   new DialogInterface.OnClickListener() {

                                       public void onClick (DialogInterface dialog, int which){
                                           // Declining to go online also clears any marker
                                           // position, so the collection button will ask for a new
                                           // marker.
                                           plng=0;
                                           plat=0;
                                           dialog.dismiss();

                                       }
                                   })
                .setPositiveButton("ENABLE",
                                   new DialogInterface.OnClickListener() {
                                       public void onClick (DialogInterface dialog,
                                               int id){
                                           Intent callInternetSettingIntent = new Intent(
                                                   android.provider.Settings.ACTION_SETTINGS);
                                           startActivity(callInternetSettingIntent);
                                       }
                                   }

                                  );

        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Clears the map and draws a non-draggable marker for each row with updatestatus 'no'; needs
     * both db and mGoogleMap set. With no rows, isAfterLast is already true after moveToFirst and
     * the loop is skipped, leaving an empty map.
     */
    public void display () {

        final String SELECT_SQLd = "SELECT * FROM AHVS where updatestatus ='no';";

        cd = db.rawQuery(SELECT_SQLd, null);
        mGoogleMap.clear();
        if (cd != null) {

            cd.moveToFirst();


            while (!(cd.isAfterLast())) {

                Double lt;
                Double lg;
                // Same choice as the view-points handler: the stored latitude/longitude pair
                // unless either one is 0, otherwise gps_lat/gps_lon.
                if (cd.getDouble(13) != 0 && cd.getDouble(14) != 0) {
                    lt = cd.getDouble(13);
                    lg = cd.getDouble(14);

                } else {

                    lt = cd.getDouble(11);
                    lg = cd.getDouble(12);
                }
                LatLng ll = new LatLng(lt, lg);

                MarkerOptions maop = new MarkerOptions();
                maop.position(ll);
                maop.draggable(false);
                maop.icon(BitmapDescriptorFactory.fromResource(R.mipmap.gpoint));
                mGoogleMap.addMarker(maop);
                cd.moveToNext();

            }



            // Closed inside the null check, which is also the only path that opened a usable
            // cursor.
            cd.close();
        }


    }


}
