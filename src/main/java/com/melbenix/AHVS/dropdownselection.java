/*
 * Collects a division, district and taluk through three chained spinners, downloads the colleges
 * of the chosen taluk into the local ITI table, and opens MapsActivity. Choosing a division swaps
 * in a hard-coded district list. Choosing a district fetches a comma-separated taluk list from the
 * server, which fills the taluk spinner. The download button sends the college request only while
 * ITI is empty, and each returned college becomes a row marked updatestatus 'no'. The selections
 * live in static fields shared by the listeners and URL builders, and the response handlers write
 * the first pending taluk straight into MapsActivity.tvtaluk.
 */
package com.melbenix.AHVS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dropdownselection extends AppCompatActivity {

    /**
     * Both button handlers reuse this query string and the cursor c, and each closes c before
     * returning.
     */
    String SELECT_SQL;
    SQLiteDatabase db;
    Cursor c;
    Spinner spdiv, spdist, sptaluk;
    String str;
    JSONObject jsonObject = null;
    private ArrayList<String> taluk_list = null;
    private ArrayList<String> colleges = null;
    private ArrayList<String> colleges_cat = null;
    private ArrayList<String> colleges_id = null;
    private ArrayList<String> taluk_name = null;
    /**
     * These are static, so the last selections outlive this activity instance; the spinner
     * listeners set them and the request URLs read them.
     */
    static String dist, tal, div;
    /**
     * College endpoint; the base address comes from the system property ahvs.server, with a
     * built-in fallback, and getColleges appends dist, tal and div separated by commas.
     */
    public static final String URL2 = System.getProperty("ahvs.server", "http://203.0.113.10:8087") + "/AssetC/webapi/resource/clgs/";
    /**
     * Taluk endpoint; getData appends dist and div separated by a comma.
     */
    public static final String URL1 = System.getProperty("ahvs.server", "http://203.0.113.10:8087") + "/AssetC/webapi/resource/tlks/";
    /**
     * Index 0 is a placeholder, and the spinner position is used directly as an index into this
     * array.
     */
    final String[] division = {"--Select--","Bengaluru","Hubli","Kalaburgi","Mysuru"};
    /**
     * There is one district array per division, and each starts with the same placeholder so
     * spinner positions line up with array indexes.
     */
    final String[] distBang = {"--Select--","Bengaluru_Rural","Bengaluru_Urban","Chikkaballapura","Chitradurga","Davanagere","Kolar","Ramanagara","Shivamogga","Tumakuru"};
    final String[] distHubli = {"--Select--","Bagalakote","Belagavi","Dharwad","Gadag","Haveri","Uttara_Kannada","Vijayapura"};
    final String[] distKal = {"--Select--","Ballari","Bidar","Kalaburgi","Koppal","Raichur","Yadgir"};
    final String[] distMysure = {"--Select--","Chamarajanagar","Chikkamagaluru","Dakshina_Kannada","Hassan","Kodagu","Mandya","Mysuru","Udupi"};
    /**
     * This holds the taluk column of the first row still marked 'no'; set_taluk fills it and it is
     * copied to MapsActivity's label.
     */
    static String talukn;
    /**
     * These are read again before each request in getData and getColleges, so the values taken in
     * onCreate are only the first snapshot.
     */
    NetworkInfo wifi, data;
    Button btdownload, skip;
    ConnectivityManager Manager;
    Cursor ct;
    /**
     * The App Indexing client is built in onCreate, connected in onStart and disconnected in
     * onStop.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropdownselection);
        Log.d("UUUU",URL1);
        // This only shows a dialog when offline; the screen setup below runs either way.
        checkINT_STATUS();

        // The database must be open before any button is pressed, because both handlers query ITI.
        openDatabase();
        // The lists are created before any request can be sent, since the response handlers clear
        // and refill them.
        taluk_list = new ArrayList<String>();
        colleges = new ArrayList<String>();
        colleges_cat = new ArrayList<String>();
        colleges_id = new ArrayList<String>();
        taluk_name = new ArrayList<String>();

        spdiv = findViewById(R.id.spdiv);
        spdist = findViewById(R.id.spdist);
        sptaluk = findViewById(R.id.sptal);
        btdownload = findViewById(R.id.btdownload);
        skip = findViewById(R.id.skip);

        // Manager is kept in a field so getData and getColleges can read the network state again
        // later.
        Manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        btdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run division, then district, then taluk, and the first one that fails
                // picks the toast shown.
                if (div != null && !div.trim().equals("") && div != "--Select--") {
                    if (dist != null && !dist.trim().equals("") && dist != "--Select--") {
                        if (tal != null && !tal.trim().equals("") && tal != "--Select--") {
                            // ITI is used as a pending-work check: any row left from an earlier
                            // download blocks a new one.
                            SELECT_SQL = "SELECT * FROM ITI";
                            c = db.rawQuery(SELECT_SQL, null);
                            if (c.getCount() == 0) {
                                Log.d("json","------------------json--------");
                                // getColleges only queues the request, so MapsActivity starts at
                                // once and the rows and taluk label arrive when the response is
                                // handled.
                                getColleges();
                                Intent i = new Intent(dropdownselection.this, MapsActivity.class);
                                startActivity(i);
                            } else {
                                // With rows already present nothing is downloaded; OK opens the
                                // map with the existing rows, and cancel keeps the user on this
                                // screen.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dropdownselection.this);
                                alertDialogBuilder.setMessage("Please complete the Data Collection for previous Taluk and then download new Taluk data");
                                alertDialogBuilder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent i = new Intent(dropdownselection.this, MapsActivity.class);
                                                startActivity(i);
                                            }
                                        });

                                alertDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                            // Only the row count was needed, so the cursor is closed in both
                            // branches.
                            c.close();
                        }
                        else{
                            Toast.makeText(dropdownselection.this, "Please select proper Taluk...", Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        Toast.makeText(dropdownselection.this, "Please select proper District...", Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(dropdownselection.this, "Please select proper Division...", Toast.LENGTH_LONG).show();

                }
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping is allowed only when at least one ITI row exists from an earlier
                // download.
                SELECT_SQL = "SELECT * FROM ITI";
                c = db.rawQuery(SELECT_SQL, null);
                if(c.getCount()==0){
                    Toast.makeText(dropdownselection.this, "Please download required data", Toast.LENGTH_LONG).show();
                }
                else {
                    Intent i = new Intent(dropdownselection.this, MapsActivity.class);
                    startActivity(i);
                }
                c.close();
            }
        });

        // Spinners report their initial selection, so div becomes the placeholder first, and
        // division() then matches no branch.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, division);
        dataAdapter.setDropDownViewResource(R.layout.custom_spinner_text);
        spdiv.setAdapter(dataAdapter);
        spdiv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The adapter was built from this same array, so position 2, for example, gives
                // division[2].
                div = division[position];
                Log.d("resss",div);
                division();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // It is built here so onStart, which runs after onCreate, can connect it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Opens or creates the private ITIDB database and makes sure the ITI table exists. The column
     * order matters: id is index 0, unid 1 and taluk 2, which set_taluk reads by position.
     */
    public void openDatabase() {
        db = openOrCreateDatabase("ITIDB", MODE_PRIVATE, null);
        String sqls = "CREATE TABLE IF NOT EXISTS ITI " +
                "(id INTEGER PRIMARY KEY   AUTOINCREMENT," +
                " unid VARCHAR," +
                " taluk VARCHAR," +
                " clg_cat VARCHAR," +
                " clg_name VARCHAR," +
                " gps_lat DOUBLE," +
                " gps_lon DOUBLE," +
                " latitude DOUBLE," +
                " longitude DOUBLE," +
                " sdate DATETIME," +
                " locality VARCHAR," +
                " town_or_village VARCHAR," +
                " pincode INTEGER," +
                " remarks VARCHAR," +
                " photo1 BLOB," +
                " photo2 BLOB," +
                " updatestatus VARCHAR);";
        // IF NOT EXISTS keeps the existing table and its rows when this runs again on a later
        // onCreate.
        db.execSQL(sqls);

    }

    /**
     * Points the district spinner at the district array for div and installs a matching listener.
     * The new listener replaces the old one, so dist is always read from the array that backs the
     * current adapter. A div that matches no branch, such as the placeholder, leaves the district
     * spinner as it was.
     */
    public void division() {
        if(div=="Bengaluru"){
            ArrayAdapter<String> adapter_B = new ArrayAdapter<String>
                    (this, android.R.layout.simple_list_item_1, distBang);
            adapter_B.setDropDownViewResource(R.layout.custom_spinner_text);
            spdist.setAdapter(adapter_B);
            spdist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // getData runs for every district selection, position 0 included.
                    dist = distBang[position];
                    getData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        else if(div=="Hubli"){
            ArrayAdapter<String> adapter_H = new ArrayAdapter<String>
                    (this, android.R.layout.simple_list_item_1, distHubli);
            adapter_H.setDropDownViewResource(R.layout.custom_spinner_text);
            spdist.setAdapter(adapter_H);
            spdist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    dist = distHubli[position];
                    getData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }
        else if(div=="Kalaburgi"){
            ArrayAdapter<String> adapter_K = new ArrayAdapter<String>
                    (this, android.R.layout.simple_list_item_1, distKal);
            adapter_K.setDropDownViewResource(R.layout.custom_spinner_text);
            spdist.setAdapter(adapter_K);
            spdist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    dist = distKal[position];
                    getData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        else if(div=="Mysuru"){
            ArrayAdapter<String> adapter_M = new ArrayAdapter<String>
                    (this, android.R.layout.simple_list_item_1, distMysure);
            adapter_M.setDropDownViewResource(R.layout.custom_spinner_text);
            spdist.setAdapter(adapter_M);
            spdist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    dist = distMysure[position];
                    getData();
                    Log.d("dist",dist);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void getData() {
        // The network state is read again here, as it can change after onCreate. A device without
        // a mobile radio has no mobile network info.
        wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // The request goes ahead if either Wi-Fi or mobile data is connected.
        if (!wifi.isConnected() && (data == null || !data.isConnected())) {
            Toast.makeText(this, "Please Enable your INTERNET connection....", Toast.LENGTH_LONG).show();
        } else {
            // The list is reset to just the placeholder before the request, and the response
            // handler resets it again before filling it.
            taluk_list.clear();
            taluk_list.add(0, "--Select--");
            // For example, dist "D" and div "V" request URL1 followed by "D,V".
            StringRequest stringRequest = new StringRequest( URL1+dist+","+div,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            taluk_list.clear();
                            taluk_list.add(0, "--Select--");
                            Log.d("resss1", response);
                            str = response;
                            // Each literal "null" in the body becomes a space, then the body is
                            // split on commas and field 0 is skipped. So "x,A,B" gives the list
                            // "--Select--", "A", "B".
                            str = str.replace("null", " ");
                            String s[] = str.split(",");
                            for(int i=1; i<s.length; i++) {
                                taluk_list.add(s[i]);
                                // loadtaluk runs once per added entry, so the last call leaves an
                                // adapter over the full list; a body with no comma adds nothing
                                // and the taluk spinner is not rebuilt.
                                loadtaluk();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("errr", String.valueOf(error));
                        }
                    });

            // Each call builds a new request queue.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Downloads the colleges of the selected taluk and hands them to insertColleges. For example,
     * dist "D", tal "T" and div "V" request URL2 followed by "D,T,V". Unlike getData, a failed
     * request also shows a toast.
     */
    private void getColleges() {

        wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (!wifi.isConnected() && (data == null || !data.isConnected())) {
            Toast.makeText(this, "Please Enable your INTERNET connection....", Toast.LENGTH_LONG).show();
        } else {
            Log.d("entered", "entered");
            StringRequest stringRequest = new StringRequest(URL2+dist+","+tal+","+div,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("resss1", response);
                            Log.d("entered", response);
                            // The lists hold this answer alone, so earlier answers are not
                            // inserted again.
                            colleges.clear();
                            colleges_cat.clear();
                            colleges_id.clear();
                            taluk_name.clear();
                            try {
                                // The body must be a JSON array of objects with name_address,
                                // college_cat, unid and taluk. A missing key makes getString
                                // throw, which skips insertColleges, so no row from this response
                                // is stored.
                                JSONArray array = new JSONArray(response);

                                for( int i = 0; i<array.length(); i++){
                                    Log.d("entered", String.valueOf(array.length()));
                                    jsonObject = array.getJSONObject(i);
                                    // The four lists grow together, so index i in each one
                                    // describes the same college.
                                    colleges.add(jsonObject.getString("name_address"));
                                    colleges_cat.add(jsonObject.getString("college_cat"));
                                    colleges_id.add(jsonObject.getString("unid"));
                                    taluk_name.add(jsonObject.getString("taluk"));

                                }
                                insertColleges();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // This runs after the insert, or after a parse failure, in which case
                            // the label gets the earlier talukn, possibly null.
                            MapsActivity.tvtaluk.setText(talukn);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("errr", String.valueOf(error));
                            Toast.makeText(dropdownselection.this, "Error in downloading data from server... please try again", Toast.LENGTH_LONG).show();
                        }
                    });

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
    }

    public void insertColleges() {
        // The four lists are read by the same index, so they must stay the same length. They hold
        // the entries of the latest response.
        for (int i = 0; i < colleges.size(); i++) {
            Log.d("resss", colleges.get(i) + "----" + colleges_cat.get(i)+ "----" + taluk_name.get(i));
            Log.d("resss", colleges.get(i) + "----" + colleges_cat.get(i));
            // Every downloaded row starts with updatestatus 'no', which set_taluk looks for. The
            // bound values follow the column list here, not the table's declared order.
            String sql1 = "INSERT INTO ITI(unid,taluk,clg_name,clg_cat,updatestatus) VALUES(?,?,?,?,'no');";
            db.execSQL(sql1, new Object[]{colleges_id.get(i), taluk_name.get(i), colleges.get(i), colleges_cat.get(i)});
            // set_taluk runs after every insert, so from the first row on, talukn is the taluk of
            // the oldest row still marked 'no'.
            set_taluk();
        }
    }
    /**
     * Reads the first ITI row whose updatestatus is 'no' and takes column 2, the taluk. With no
     * such row, talukn keeps its previous value and that value is written to the label.
     */
    public void set_taluk(){
        String searchquery = "SELECT * FROM ITI WHERE updatestatus='no';";
        ct = db.rawQuery(searchquery, null);
        ct.moveToFirst();
        if(!ct.isAfterLast()){
            talukn = ct.getString(2);
        }
        ct.close();
        MapsActivity.tvtaluk.setText(talukn);
    }

    /**
     * Each call installs a new adapter over taluk_list and replaces the listener, so tal always
     * comes from the list as it now stands.
     */
    private void loadtaluk() {
        sptaluk.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, taluk_list));
        sptaluk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // taluk_list is cleared and refilled by getData, so the position is read against
                // its current contents.
                tal = taluk_list.get(position);
                Log.d("tal------------",tal);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * This uses local copies of the connectivity objects and, when neither Wi-Fi nor mobile data
     * is connected, only shows the alert.
     */
    private void checkINT_STATUS() {                                //check INTERNET STATUS
        ConnectivityManager Manager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (!wifi.isConnected() && (data == null || !data.isConnected())) {
            showEnableInternetAlert();
        }
    }

    private void showEnableInternetAlert() {
        // The dialog has a fixed Material light alert theme, whatever the activity's own theme is.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_Material_Light_Dialog_Alert));

        alertDialogBuilder.setTitle("INTERNET DISABLED!");
        // setCancelable(false) means back or an outside tap does not close it, so the user must
        // pick a button.
        alertDialogBuilder.setMessage("Please enable INTERNET to download data").setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This opens the general system settings screen, and this activity stays
                        // underneath.
                        Intent callInternetSettingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        startActivity(callInternetSettingIntent);
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * The indexing view starts only after the client has connected here.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        Action viewAction = Action.newAction(Action.TYPE_VIEW,"dropdownselection Page", Uri.parse("http://host/path"),Uri.parse("android-app://com.melbenix.itidatacollector/http/host/path"));
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(Action.TYPE_VIEW,"dropdownselection Page", Uri.parse("http://host/path"),Uri.parse("android-app://com.melbenix.itidatacollector/http/host/path"));
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
