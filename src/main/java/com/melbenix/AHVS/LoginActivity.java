/*
 * Shows a login form whose button opens MapsActivity only when the user name and password both
 * equal fixed strings, clearing the password field on success and showing a toast otherwise.
 * Before the form is wired up, onCreate asks the location service whether the GPS provider is on.
 * If it is off, a non-cancellable dialog offers two ways out: finish this activity or open the
 * system location settings.
 */
package com.melbenix.AHVS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class LoginActivity extends Activity {
    EditText u_name,pass;
    Button login;
@Override
 protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The GPS check runs only from onCreate, so coming back from the settings screen does not
        // repeat it.
        checkGPS_STATUS();
            u_name = findViewById(R.id.uname);
            pass = findViewById(R.id.pass);

            login = findViewById(R.id.login);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Both comparisons are exact and case-sensitive, so text with extra spaces or
                  // different letter case fails and lands in the toast branch.
                  if(u_name.getText().toString().equals("AHVS") && pass.getText().toString().equals("12345") ){
                      Intent in = new Intent(LoginActivity.this, MapsActivity.class);
                      startActivity(in);
                      // Only the password is cleared, so the user name is still filled in when the
                      // user comes back to this screen.
                      pass.getText().clear();
                  } else {
                      Toast.makeText(LoginActivity.this, "Please enter the proper credentials", Toast.LENGTH_LONG).show();
                  }
                }
            });
    }
        /**
         * Reads the GPS provider state once and shows the alert only when it is off; it does not
         * listen for later changes.
         */
        private void checkGPS_STATUS () {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isGPSEnabled) {
                // turn on GPS
                showEnableGpsAlert();
            }

        }

        private void showEnableGpsAlert () {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
            alertDialogBuilder.setTitle("GPS DISABLED!");

            // setCancelable(false) stops Back or an outside tap from closing the dialog, so the
            // user must pick one of the two buttons.
            alertDialogBuilder
                    .setMessage("Please enable GPS/Location service")
                    .setCancelable(false)
                    .setNegativeButton("Close app",
                                       new DialogInterface.OnClickListener() {

                                           public void onClick (DialogInterface dialog, int which){

                                               dialog.dismiss();
                                               // finish closes only this login activity; the dialog
                                               // is dismissed first so it is not left attached to a
                                               // finishing window.
                                               finish();

                                           }
                                       })
                    .setPositiveButton("ENABLE",
                                       new DialogInterface.OnClickListener() {
                                           public void onClick (DialogInterface dialog,
                                                   int id){
                                               Intent callGPSSettingIntent = new Intent(
                                                       Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                               // The dialog closes on the click and nothing here
                                               // checks GPS again after the settings screen
                                               // returns.
                                               startActivity(callGPSSettingIntent);
                                           }
                                       }

                                      );

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
}
