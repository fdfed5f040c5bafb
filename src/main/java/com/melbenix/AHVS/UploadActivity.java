/*
 * Collects one fodder-plot survey record through a form and stores it as a row in a local SQLite
 * table, marked as not yet uploaded. On create it opens the database, fills the district/taluk
 * lookup table from a bundled CSV when that table is empty, loads the district spinner from it,
 * and rebuilds the taluk spinner each time a district is picked. Camera results become Base64 JPEG
 * text and the date dialog fills the sowing-date label. The submit button then checks the fields
 * in a fixed order before loc_check decides whether a map point is required and saveRecord writes
 * the row and closes the screen. Coordinates are read from static fields of MapsActivity, so that
 * screen must have set them first.
 */
package com.melbenix.AHVS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UploadActivity extends Activity {
    private GoogleApiClient client;
    /**
     * c is reused for the district query and for every taluk query. c1 is opened in openDatabase
     * only so onCreate can count the lookup rows, and onCreate closes it.
     */
    private Cursor c, c1;
    private SQLiteDatabase db;
    private TextView sowingdate;
    /**
     * Today's date, captured once in onCreate; the date dialog opens on these values.
     */
    private int year, month, day;
    private DatePicker datePicker;
    private Calendar calendar;
    //DropDown Fields
    private ArrayList<String> district_list = new ArrayList<>();
    /**
     * Both lists hold "--Select--" at index 0 ahead of the database rows, so a spinner position is
     * used directly as a list index.
     */
    private ArrayList<String> taluk_list = new ArrayList<>();
    /**
     * Each array starts with "--Select--" so that position 0 means no choice. The matching
     * listener copies array[position] into its str_ field.
     */
    final String[] foddercropvariety = {"--Select--", "Sorghum", "African Tall", "Napier", "other Crop"};
    final String[] cropgrouthstage = {"--Select--", "Sowing", "Tillering", "Vegetative", "Flowering", "Maturity", "others"};
    final String[] cropcoverground = {"--Select--", "0-20%", "21-40%", "41-60%", "61-80%", ">80%"};

    Spinner spdist, sptal, spcrop, spgrouth, spground;
    EditText remarks, locality, town, pin, village_name, survey_no, are_in_acres, fodder_name;
    Button submit;
    ImageView img1, img2;
    /**
     * These are copied from the views only when submit is pressed, and saveRecord binds them into
     * the insert.
     */
    String str_dist, str_tal, str_variety, str_calend, str_growth, str_ground, pincode, local, townn, phone_id, remar;
    /**
     * sphoto1 and sphoto2 hold Base64 JPEG text set in onActivityResult. A null sphoto1 blocks
     * submit, while a missing sphoto2 is stored as the text "null".
     */
    String village, survey, area, fodder, sphoto1, sphoto2;
    String phone_mac, phone_imei;
    ConnectivityManager Manager;
    /**
     * Refreshed on each submit press and read by loc_check to decide whether a map point is
     * required.
     */
    NetworkInfo wifi, data;
    /**
     * The request code tells onActivityResult which image slot a camera result fills.
     */
    static final int CAMERA_REQUEST_CODE1 = 1888, CAMERA_REQUEST_CODE2 = 100;
    WifiManager m_wm;
    CalendarView calend;
    TelephonyManager mngr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        // Must run first, because it creates both tables and opens c1, which is counted a few
        // lines below.
        openDatabase();
        // Only shows the enable-internet dialog when neither wifi nor mobile data is connected;
        // the setup below continues either way.
        checkINT_STATUS();
        Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        spdist = findViewById(R.id.spdist);
        sptal = findViewById(R.id.sptal);
        spcrop = findViewById(R.id.spcrop);
        spgrouth = findViewById(R.id.spgrowt);
        spground = findViewById(R.id.spground);
        village_name = findViewById(R.id.etvillage);
        survey_no = findViewById(R.id.etsurveyno);
        are_in_acres = findViewById(R.id.etarea);
        fodder_name = findViewById(R.id.etfoddername);

        remarks = findViewById(R.id.edit_remrk);
        locality = findViewById(R.id.editText_locality);
        town = findViewById(R.id.editText_town);
        pin = findViewById(R.id.editText_pin);
        sowingdate = findViewById(R.id.tvdate);
        img1 = findViewById(R.id.imageView);
        img2 = findViewById(R.id.imageView2);
        submit = findViewById(R.id.btsubmit);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Submit treats this exact placeholder text as "no date chosen", so it must match the
        // check in the submit handler.
        sowingdate.setText("DD/MM/YYYY");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkPermission();
        }
        // Seeds the lookup table only while it is empty, so the CSV is loaded once per database
        // and later launches read the stored rows.
        if (c1.getCount() == 0) {
            List<String[]> list = new ArrayList<>();
            try {
                InputStreamReader csvStreamReader = new InputStreamReader(this.getAssets().open("district_taluk1.csv"));
                CSVReader reader = new CSVReader(csvStreamReader);
                String[] nextLine;
                while ((nextLine = reader.readNext()) != null) {
                    list.add(nextLine);
                }
                reader.close();
            } catch (IOException e) {
                // On a read failure the loop below still inserts any rows collected before the
                // failure.
                e.printStackTrace();
            }
            for (int i = 0; i < list.size(); i++) {
                String insert = "INSERT INTO AHVSDROPDOWN (district,taluk)VALUES(?,?);";
                // Only the first two columns of each CSV row are used, as district and taluk.
                db.execSQL(insert, new Object[]{list.get(i)[0], list.get(i)[1]});
            }
        }
        c1.close();
        // The table holds one row per district-taluk pair, so DISTINCT collapses a district that
        // has many taluks into one entry.
        String searchQuery = "SELECT DISTINCT district FROM AHVSDROPDOWN;";
        c = db.rawQuery(searchQuery, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and only the placeholder remains.
        c.moveToFirst();
        district_list.add(0, "--Select--");
        while (!c.isAfterLast()) {
            Log.d("enteres", c.getString(0));
            district_list.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, district_list);
        adapter.setDropDownViewResource(R.layout.custom_spinner_text);
        spdist.setAdapter(adapter);
        // Picking the placeholder queries taluks for a district literally named "--Select--",
        // which finds none, so the taluk spinner then offers only its own placeholder.
        spdist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                str_dist = district_list.get(position);
                Log.d("district", str_dist);
                // The list is rebuilt in place and loadtaluk then sets a fresh adapter over it, so
                // the taluk spinner always reflects the current district.
                taluk_list.clear();
                String SELECT_SQL = "SELECT DISTINCT taluk FROM AHVSDROPDOWN WHERE district=?;";
                c = db.rawQuery(SELECT_SQL, new String[]{str_dist});
                c.moveToFirst();
                taluk_list.add(0, "--Select--");
                while (!c.isAfterLast()) {
                    Log.d("taluk", c.getString(0));
                    taluk_list.add(c.getString(0));
                    c.moveToNext();
                }
                c.close();
                loadtaluk();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sptal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Valid as an index because the taluk adapter is built over this same list.
                str_tal = taluk_list.get(position);
                Log.d("resss", str_tal);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter<String> dataAdaptercrop = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, foddercropvariety);
        dataAdaptercrop.setDropDownViewResource(R.layout.custom_spinner_text);
        spcrop.setAdapter(dataAdaptercrop);
        spcrop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                str_variety = foddercropvariety[position];
                Log.d("resss", str_variety);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter<String> dataAdaptergrowth = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, cropgrouthstage);
        dataAdaptergrowth.setDropDownViewResource(R.layout.custom_spinner_text);
        spgrouth.setAdapter(dataAdaptergrowth);
        spgrouth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                str_growth = cropgrouthstage[position];
                Log.d("resss", str_growth);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter<String> dataAdapterground = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, cropcoverground);
        dataAdapterground.setDropDownViewResource(R.layout.custom_spinner_text);
        spground.setAdapter(dataAdapterground);
        spground.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                str_ground = cropcoverground[position];
                Log.d("resss", str_ground);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network state is read again here so loc_check sees the state at press time
                // rather than the state from onCreate.
                wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A permission prompt answers asynchronously, so the device id below is read only
                // if the permission is already granted at this moment.
                checkPermission();
                mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // Without the permission, phone_imei keeps its earlier value (null on the first
                // press) and a request is issued on Android M and later.
                if (ContextCompat.checkSelfPermission(UploadActivity.this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    phone_imei = mngr.getDeviceId();
                } else {
                    // No explanation needed, we can request the permission.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                    }
                }
                m_wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                phone_mac = m_wm.getConnectionInfo().getMacAddress();
                remar = remarks.getText().toString().trim();
                local = locality.getText().toString().trim();
                townn = town.getText().toString().trim();
                pincode = pin.getText().toString().trim();
                village = village_name.getText().toString().trim();
                survey = survey_no.getText().toString().trim();
                area = are_in_acres.getText().toString().trim();
                fodder = fodder_name.getText().toString().trim();
                str_calend = sowingdate.getText().toString().trim();
                // This is only a warning and does not stop the checks below; saveRecord then falls
                // back to phone_mac as it stands.
                if ((phone_imei == null || phone_imei.trim().equals("")) && (phone_mac == null || phone_mac.trim().equals("")))
                    Toast.makeText(UploadActivity.this, "Your phone unique id is not available..insert a SIM properly or enable wifi ..", Toast.LENGTH_LONG).show();
                // Checks run in order: district, taluk, crop variety, date, growth stage, ground
                // cover, first photo. The first failure shows its toast and ends the press, and
                // loc_check runs only when all pass. The text fields are not checked.
                if (str_dist == null || str_dist.trim().equals("") || str_dist == "--Select--") {
                    Toast.makeText(UploadActivity.this, "Please select proper District..", Toast.LENGTH_LONG).show();
                } else if (str_tal == null || str_tal.trim().equals("") || str_tal == "--Select--") {
                    Toast.makeText(UploadActivity.this, "Please select proper Taluk name..", Toast.LENGTH_LONG).show();
                } else if (str_variety == null || str_variety.trim().equals("") || str_variety == "--Select--") {
                    Toast.makeText(UploadActivity.this, "Please select proper Fodder Crop Variety..", Toast.LENGTH_LONG).show();
                } else if (str_calend == null || str_calend.equals("") || str_calend.equals("DD/MM/YYYY")) {
                    Toast.makeText(UploadActivity.this, "Please select proper Date....", Toast.LENGTH_LONG).show();
                } else if (str_growth == null || str_growth.trim().equals("") || str_growth == "--Select--") {
                    Toast.makeText(UploadActivity.this, "Please select proper  Crop growth stage..", Toast.LENGTH_LONG).show();
                } else if (str_ground == null || str_ground.trim().equals("") || str_ground == "--Select--") {
                    Toast.makeText(UploadActivity.this, "Please select proper crop cover on ground..", Toast.LENGTH_LONG).show();
                } else if (sphoto1 == null) {
                    Toast.makeText(UploadActivity.this, "One photo should be compulsorily captured...", Toast.LENGTH_LONG).show();
                } else {
                    loc_check();
                }
            }
        });
        // Built here so that onStart and onStop, which run after onCreate, can connect and
        // disconnect it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both image views start the same capture intent; only the request code differs,
                // and it routes the result to slot 1 or slot 2.
                Intent cameraInten = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraInten, CAMERA_REQUEST_CODE1);
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cameraInten = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraInten, CAMERA_REQUEST_CODE2);
            }
        });
    }

    /**
     * Shared by checkPermission and the submit handler; onRequestPermissionsResult matches on it.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 99;

    /**
     * Requests READ_PHONE_STATE only when it is not granted and the system reports no rationale to
     * show. When a rationale is expected, nothing is requested and no explanation is displayed
     * here.
     */
    private void checkPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(UploadActivity.this, android.Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(UploadActivity.this, android.Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(UploadActivity.this,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        }
    }

    /**
     * The outcome is not stored; the submit handler checks the permission again on its next press.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Permission Denied ... do nothing
                } ;return;
            }
        }
    }

    /**
     * When online, the map point in MapsActivity.plat and plng must be set, so either value at 0.0
     * shows a toast and nothing is saved. For example, plat 12.9 with plng 0.0 is rejected. When
     * offline, both are reset to 0.0 and the record is saved without a map point.
     */
    public void loc_check() {
        if ((wifi.isConnected() || (data != null && data.isConnected()))) {
            if (MapsActivity.plat == 0.0 || MapsActivity.plng == 0.0)
                Toast.makeText(this, "Please set a location to be captured on Map....", Toast.LENGTH_LONG).show();
            else saveRecord();
        } else {
            MapsActivity.plat = 0.0;
            MapsActivity.plng = 0.0;
            saveRecord();
        }
    }

    /**
     * A new adapter resets the taluk spinner's selection to its first item, the placeholder.
     */
    public void loadtaluk() {
        Log.d("pcode", String.valueOf(taluk_list));
        ArrayAdapter<String> adapterpcode = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, taluk_list);
        adapterpcode.setDropDownViewResource(R.layout.custom_spinner_text);
        sptal.setAdapter(adapterpcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED means the capture was cancelled, and the intent may be null then. Any
        // other code reads the "data" extra, which is the small bitmap the camera returns when no
        // output file is given.
        if (resultCode == RESULT_CANCELED) {
        } else {
            // Both branches follow the same steps. The bitmap is compressed to JPEG at quality 25
            // of 100, which keeps the stored text short. It is then Base64-encoded with DEFAULT
            // flags, which insert line breaks into the text.
            if (requestCode == CAMERA_REQUEST_CODE1) {
                Bitmap photo1 = (Bitmap) data.getExtras().get("data");
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    photo1.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                    byte[] b = baos.toByteArray();
                    // A new capture for the same slot overwrites the earlier photo text and
                    // preview.
                    sphoto1 = Base64.encodeToString(b, Base64.DEFAULT);
                    img1.setImageBitmap(photo1);
                } catch (NullPointerException e) {
                    Toast.makeText(UploadActivity.this, "null", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(UploadActivity.this, "out of memory", Toast.LENGTH_LONG).show();
                }
            }

            if (requestCode == CAMERA_REQUEST_CODE2) {

                // Same steps as slot 1, but this photo is optional at submit.
                Bitmap photo2 = (Bitmap) data.getExtras().get("data");
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    photo2.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                    byte[] b = baos.toByteArray();
                    sphoto2 = Base64.encodeToString(b, Base64.DEFAULT);
                    img2.setImageBitmap(photo2);
                } catch (NullPointerException e) {
                    Toast.makeText(UploadActivity.this, "null", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(UploadActivity.this, "out of memory", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens or creates the ITIDB database. AHVS holds one row per saved survey, with an
     * updatestatus column, and AHVSDROPDOWN holds the district/taluk pairs. IF NOT EXISTS lets
     * this run on every start without touching existing rows.
     */
    protected void openDatabase() {
        db = openOrCreateDatabase("ITIDB", MODE_PRIVATE, null);
        String sqls = "CREATE TABLE IF NOT EXISTS AHVS (id INTEGER PRIMARY KEY   AUTOINCREMENT, phone_id  VARCHAR, survey_no VARCHAR, district  VARCHAR, taluk  VARCHAR, village_name  VARCHAR, area_in_acres VARCHAR, fodder_plot_name  VARCHAR, fodder_crop_variety VARCHAR, crop_growth_stage VARCHAR, crop_cover VARCHAR, gps_lat DOUBLE, gps_lon DOUBLE, latitude DOUBLE, longitude DOUBLE, date_of_sowing DATE, date_time DATETIME, locality VARCHAR , pincode INTEGER, remarks VARCHAR, photo1 BLOB, photo2 BLOB, updatestatus VARCHAR);";
        db.execSQL(sqls);
        String sqls1 = "CREATE TABLE IF NOT EXISTS AHVSDROPDOWN (district VARCHAR,taluk VARCHAR);";
        db.execSQL(sqls1);
        // Left open on purpose: onCreate reads its row count to decide on seeding and then closes
        // it.
        c1 = db.rawQuery("SELECT * FROM AHVSDROPDOWN;", null);
    }

    /**
     * Uses local variables that shadow the fields, so the fields are not updated here; its only
     * effect is the dialog.
     */
    private void checkINT_STATUS() {
        ConnectivityManager Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi.isConnected() || (data != null && data.isConnected())) {
        } else {
            showEnableInternetAlert();
        }
    }

    private void showEnableInternetAlert() {
        // setCancelable(false) means the back key cannot close the dialog; only one of the two
        // buttons can.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        alertDialogBuilder.setTitle("INTERNET DISABLED!");
        alertDialogBuilder
                .setMessage("Do you want to enable your internet..??")
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel clears any map point held in MapsActivity before dismissing.
                        MapsActivity.plng = 0.0;
                        MapsActivity.plat = 0.0;
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the general settings screen rather than a network-specific one.
                        // The dialog is not dismissed here, so it is still showing on return.
                        Intent callInternetSettingIntent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(callInternetSettingIntent);
                    }
                });
        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Writes one AHVS row from the values collected at submit, then resets the form and closes the
     * screen. Callers must have passed every check in the submit handler, because sphoto1 and the
     * text fields are used without null checks.
     */
    protected void saveRecord() {
        Double lat, lng;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        // Stores the literal text "null" for a missing second photo, so the photo2 column is never
        // SQL NULL from this path.
        if (sphoto2 == null)
            sphoto2 = "null";
        // The device's last known fix goes to gps_lat/gps_lon, while MapsActivity.plat/plng (the
        // map point that loc_check requires) go to latitude/longitude.
        lat = MapsActivity.mLastLocation.getLatitude();
        lng = MapsActivity.mLastLocation.getLongitude();
        // Uses the device id when it is non-blank and falls back to the MAC address otherwise.
        if (phone_imei == null || phone_imei.trim().equals(""))
            phone_id = phone_mac;
        else
            phone_id = phone_imei;
        // Twenty-one placeholders match the twenty-one arguments in column order, and updatestatus
        // is fixed to 'no' so the row counts as pending. Coordinates are bound as strings, and
        // date_of_sowing is stored as the day/month/year text showDate built.
        String sql1 = "INSERT INTO AHVS(phone_id,survey_no,district,taluk,village_name,area_in_acres,fodder_plot_name,fodder_crop_variety,crop_growth_stage,crop_cover,gps_lat,gps_lon,latitude,longitude,date_of_sowing,date_time,locality ,pincode,remarks,photo1,photo2,updatestatus) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'no');";
        db.execSQL(sql1, new Object[]{phone_id, survey, str_dist, str_tal, village, area, fodder, str_variety, str_growth, str_ground, String.valueOf(lat), String.valueOf(lng), String.valueOf(MapsActivity.plat), String.valueOf(MapsActivity.plng), str_calend, currentDateandTime, local.trim(), pincode, remar.trim(), sphoto1.trim(), sphoto2.trim()});
        Log.d("VALUES", sql1);
        Toast.makeText(this, "Yours values are saved to the local database..", Toast.LENGTH_LONG).show();
        // Clears the markers on MapsActivity's shared map so the next record starts without the
        // old point.
        MapsActivity.mGoogleMap.clear();
        img1.setImageResource(R.drawable.camera_hint);
        img2.setImageResource(R.drawable.camera_hint);
        remarks.setText("");
        locality.setText("");
        pin.setText("");
        spdist.setSelection(0);
        sptal.setSelection(0);
        spcrop.setSelection(0);
        spgrouth.setSelection(0);
        spground.setSelection(0);
        village_name.setText("");
        survey_no.setText("");
        are_in_acres.setText("");
        fodder_name.setText("");
        // Closing the activity also runs onDestroy, which closes the database after this insert.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        // Must be built the same as the Action ended in onStop, so that start and end refer to the
        // same view.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "dropdownselection Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.melbenix.AHVS/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "dropdownselection Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.melbenix.AHVS/http/host/path")
        );
        // Ends the view before disconnecting, since end needs the connected client.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in openDatabase; no query may run on db after this.
        db.close();
    }

    /**
     * Takes a View so it can serve as a click handler. The id 999 is the one onCreateDialog
     * recognises.
     */
    public void setDate(View view) {
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the date picker on the date captured in onCreate; any other id yields no dialog.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month,
                    day);
        }
        return null;
    }

    /**
     * DatePicker months are zero-based, hence the +1. For example, picking the 7th of the third
     * month gives month 2, which is passed on as 3.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int month, int dayOfMonth) {
            showDate(year, month+1, dayOfMonth);
        }
    };

    /**
     * No zero padding is added, so the label reads like "7/3/" followed by the year. This text is
     * what saveRecord stores as the sowing date.
     */
    private void showDate(int year, int month, int day) {
        sowingdate.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
    }
}
