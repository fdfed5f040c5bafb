/*
 * Uploads the rows of the local SQLite table AHVS whose updatestatus is 'no' to a remote HTTP
 * endpoint as one JSON array, then marks those rows 'yes' and deletes them. onCreate opens the
 * database and shows the pending count. The sync button starts PostClass, whose background step
 * builds the JSON through getResults and posts it. On HTTP 200, onPostExecute calls DeleteSync.
 * DeleteSync walks the cursor c2 that getResults left open, so getResults must run before it, and
 * it posts again while pending rows remain. The fields responsecode, responsestring and c2 are
 * written on the background thread and read afterwards on the UI thread.
 */
package com.melbenix.AHVS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncActivity extends Activity {
	ImageButton sync;
	static String json;
	String jsonparams;
	/**
	 * Stays 0 when no response status was read; onPostExecute deletes rows only when this equals
	 * HTTP_OK.
	 */
	int responsecode;
	String responsestring;
	StringBuilder responseOutput;
	private SQLiteDatabase db;
	private String SELECT_SQL = "SELECT * FROM AHVS";
	/**
	 * Filled by getResults during the post and reread by DeleteSync, so exactly the rows that were
	 * serialized are the ones marked as sent.
	 */
	private Cursor c2;
	private Cursor c3;
	Cursor s;
	/**
	 * Pending-row cursor opened in openDatabase; the click handler uses its count to decide
	 * whether to post.
	 */
	private Cursor cs;
	String responsebody;
	TextView nt1;
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		// openDatabase must run before SetValues, which queries db.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);

		openDatabase();

		sync = findViewById(R.id.sync);

		nt1 = findViewById(R.id.nt1);

		SetValues();

		sync.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The connectivity check only raises an alert, and the decision to post below
				// rests on the count of cs.
				checkINT_STATUS();
				if (cs.getCount() != 0) {
					cs.close();
					new PostClass().execute();

					Toast.makeText(getApplicationContext(),
									"Synchronizing Collected Data with Remote Server. Please wait...",
									Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"No records in your local memory...",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// checking internet
	private void checkINT_STATUS() {
		ConnectivityManager Manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo data = Manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isConnected = false;
		// Mobile network info is null-checked because getNetworkInfo returns null for a network
		// type the device does not support.
		if (wifi.isConnected() || (data != null && data.isConnected())){
			isConnected = true;
		}
		if (!isConnected) {
			showEnableInternetAlert();
		}
	}

	/**
	 * Shows an alert asking to enable internet; the ENABLE button opens the
	 * data roaming settings.
	 */
	private void showEnableInternetAlert() {
		// The dialog cannot be dismissed by touching outside it, so the user must choose either
		// Cancel or ENABLE.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						android.R.style.Theme_Material_Light_Dialog_Alert));
		// Setting Dialog Title
		alertDialogBuilder.setTitle("INTERNET DISABLED!");

		// Setting Dialog Message
		alertDialogBuilder
				.setMessage("Please enable INTERNET")
				.setCancelable(false)
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Cancel closes the whole sync screen, not just the dialog.
								finish();
							}
						})
				.setPositiveButton("ENABLE",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent callInternetSettingIntent = new Intent(
										Settings.ACTION_DATA_ROAMING_SETTINGS);
								startActivity(callInternetSettingIntent);

							}
						});

		// Showing Alert Message
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	public void SetValues() {
		// Shows the number of unsent rows in nt1; for example, three rows with updatestatus 'no'
		// display "3".
		String searchQuery = "SELECT  * FROM AHVS WHERE updatestatus='no'";
		s = db.rawQuery(searchQuery, null);
		nt1.setText(String.valueOf(s.getCount()));
		s.close();
	}

	protected void openDatabase() {
		// Opens or creates the app-private database ITIDB.
		db = openOrCreateDatabase("ITIDB", MODE_PRIVATE, null);
		cs = db.rawQuery(
				"SELECT  * FROM AHVS WHERE updatestatus = 'no';", null);
	}

	/**
	 * Turns each pending row into a JSONObject keyed by column name with every value read as a
	 * string, so a row with id 5 and a null name becomes {"id":"5","name":""}. A column whose put
	 * throws is logged and left out. The cursor c2 stays open for DeleteSync.
	 */
	public JSONArray getResults() {
		String searchQuery = "SELECT  * FROM AHVS WHERE updatestatus = 'no';";
		c2 = db.rawQuery(searchQuery, null);
		JSONArray resultSet = new JSONArray();

		// On an empty result, isAfterLast is already true, so the method returns an empty array
		// "[]".
		c2.moveToFirst();
		while (!c2.isAfterLast()) {
			int totalColumn = c2.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				if (c2.getColumnName(i) != null) {
					try {
						if (c2.getString(i) != null) {
							Log.d("TAG_NAME", c2.getString(i));
							rowObject.put(c2.getColumnName(i), c2.getString(i));


						} else {
							rowObject.put(c2.getColumnName(i), "");
						}
					} catch (Exception e) {
						Log.d("TAG_NAME", e.getMessage());

					}
				}
			}
			resultSet.put(rowObject);
			c2.moveToNext();
		}

		Log.d("TAG_NAME", resultSet.toString());

		return resultSet;
	}

	/**
	 * Runs the upload off the UI thread. doInBackground calls getResults there, and onPostExecute
	 * then reacts on the UI thread.
	 */
	class PostClass extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// A code left from an earlier post must not count for this one.
			responsecode = 0;
			try {

				// The server base address is read from the system property ahvs.server, with a
				// built-in default, and the endpoint path is appended to it.
				URL url = new URL(System.getProperty("ahvs.server", "http://203.0.113.10:8087")
						+ "/AH/webapi/myresource/add");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();

				JSONArray resultSet = getResults();

				json = resultSet.toString();

				jsonparams = json;

				Log.d("compose json",
						"json....................................entered2");

				Log.d("Enetered", json);

				String apiSecret = "YOUR_API_SECRET";
				// The authorization header carries the Base64 of the secret's UTF-8 bytes. NO_WRAP
				// keeps a line break out of the header value.
				String authorization = Base64.encodeToString(apiSecret.getBytes("UTF-8"),
						Base64.NO_WRAP);

				// setDoOutput is required before getOutputStream to send a request body.
				connection.setDoOutput(true);
				connection.setDoInput(true);

				connection.setRequestMethod("POST");
				connection.setRequestProperty("User-Agent", "GYUserAgentAndroid");
				connection
						.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("authorization", authorization);

				connection.setUseCaches(false);

				DataOutputStream dStream = new DataOutputStream(
						connection.getOutputStream());
				// The request body is the UTF-8 bytes of the JSON array text.
				dStream.write(String.valueOf(jsonparams).getBytes("UTF-8"));
				dStream.flush();
				dStream.close();

				// For error statuses (400 and above) HttpURLConnection throws IOException here, so
				// responsecode is never assigned and stays 0.
				BufferedReader br = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));

				responsestring = connection.getResponseMessage();
				responsecode = connection.getResponseCode();

				responseOutput = new StringBuilder();

				String line = "";
				while ((line = br.readLine()) != null) {
					responseOutput.append(line);
				}
				br.close();

				responsebody = responseOutput.toString();

			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				Log.d("TAGGG1", "MalformedURLException: " + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("TAGGG1", "Exception: " + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			Log.d("rssss", String.valueOf(responsestring));

			// Only status 200 counts as success; a 201, for example, still shows the error dialog.
			if (responsecode == HttpURLConnection.HTTP_OK) {
				DeleteSync();
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						SyncActivity.this);
				alertDialogBuilder
						.setMessage("Error in synchronising data to server... please try again");
				// action for Yes option
				alertDialogBuilder.setPositiveButton("Try again",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A new task is created because an AsyncTask instance can be
								// executed only once.
								new PostClass().execute();
								Toast.makeText(
										getApplicationContext(),
										"Synching Collected Data with Remote Server. Please wait...",
										Toast.LENGTH_LONG).show();
							}
						});
				// action for No option
				alertDialogBuilder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				// Creating the AlertDialog Box
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show User an AlertDialog
				alertDialog.show();
			}

		}
	}

	/**
	 * Marks each row held in c2 as 'yes', taking column 0 as its id, then deletes every 'yes' row.
	 * It then re-queries for rows still 'no', such as rows added during the upload, and posts them
	 * in another round. Only when none remain does it report success.
	 */
	public void DeleteSync() {

		c2.moveToFirst();
		while (!c2.isAfterLast()) {
			String id = c2.getString(0);

			String update = "UPDATE AHVS SET updatestatus='yes' WHERE id=?;";
			// The id is passed as a bound argument instead of being concatenated into the SQL.
			db.execSQL(update, new Object[]{id});
			c2.moveToNext();
		}
		c2.close();
		// This removes all rows marked 'yes', including rows marked in earlier rounds.
		String query1 = "DELETE FROM AHVS WHERE updatestatus='yes';";
		db.execSQL(query1);
		String query11 = "SELECT * FROM AHVS WHERE updatestatus='no';";
		c3 = db.rawQuery(query11, null);
		if (c3.getCount() != 0) {
			c3.close();
			new PostClass().execute();

		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					SyncActivity.this);
			alertDialogBuilder
					.setMessage("All points synchronised to server successfully... ");
			// action for Yes option
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			// Creating the AlertDialog Box
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show User an AlertDialog
			alertDialog.show();

		}
		// Refreshes the on-screen pending count after each round.
		SetValues();
	}
}
