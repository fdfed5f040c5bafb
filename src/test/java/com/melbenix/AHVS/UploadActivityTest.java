/*
 * Robolectric tests of the collection form. openForm follows the map route: it opens the map,
 * reports a fix, optionally taps a point, presses collect and builds UploadActivity from the
 * resulting intent. choose, type, sowingDate and photo drive single widgets, and fillAndSubmit
 * fills every field and submits; SyncActivityTest reuses it to create records. The tests check the
 * order of the validation toasts, every column of the saved AHVS row and the source of phone_id.
 * MapsActivity's fix is static, so @Before clears it.
 */
package com.melbenix.AHVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Collect a record. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    @Before
    public void noFixYet() {
        Device.noFixYet();
    }

    /** Log in is behind us: the map screen with a device fix, a picked point, then the collect button. */
    static UploadActivity openForm(boolean online, double plat, double plng) {
        // Connectivity is set before the map opens, because the collect rules and the form's
        // submit rules depend on it.
        Device.online(online);
        Device.grantLocation();
        MapsActivity maps = MapsActivityTest.openMap();
        // The fix 12.97,77.59 passes the map's fix checks and is saved as gps_lat/gps_lon.
        Device.fix(12.97, 77.59);
        // A plat of 0 means no tap. Offline, the form opens without a picked point.
        if (plat != 0) {
            MapsActivity.mGoogleMap.performClick(new LatLng(plat, plng));
        }
        maps.findViewById(R.id.collection).performClick();
        // Device.next skips intents without a component, so this is the app's next screen.
        Intent form = Device.next(maps);
        assertEquals(UploadActivity.class.getName(), form.getComponent().getClassName());
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, form).setup().get();
        Device.idle();
        return upload;
    }

    /**
     * The match uses equals against each adapter item. The idle call lets selection handlers run:
     * for example, choosing Dharwad refills the taluk spinner with 6 entries.
     */
    static void choose(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                Device.idle();
                return;
            }
        }
        // Fails with the missing item's text when the spinner does not offer it.
        throw new AssertionError(item + " is not offered");
    }

    static void type(Activity screen, int fieldId, String text) {
        ((EditText) screen.findViewById(fieldId)).setText(text);
    }

    /**
     * The month is zero-based. (2026, 5, 14) is saved as "14/6/2026" and (2026, 0, 5) is shown as
     * "5/1/2026": one is added to the month, and no zero padding is used.
     */
    static void sowingDate(UploadActivity upload, int year, int month, int day) {
        upload.findViewById(R.id.tvdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    static void photo(UploadActivity upload, int imageId, int resultCode) {
        upload.findViewById(imageId).performClick();
        // The camera intent is read from the shadow and never really launched. The result carries
        // an 8x6 bitmap under "data".
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // With RESULT_CANCELED, the photo stays unset, as the submit check in a later test shows.
        shadowOf(upload).receiveResult(camera, resultCode, result);
    }

    /** Fills every field of the form and submits it. */
    static void fillAndSubmit(UploadActivity upload, String village) {
        // Fields are filled in the same order as the form's submit checks.
        choose(upload, R.id.spdist, "Dharwad");
        choose(upload, R.id.sptal, "Hubballi");
        choose(upload, R.id.spcrop, "Napier");
        sowingDate(upload, 2026, 5, 14);
        choose(upload, R.id.spgrowt, "Tillering");
        choose(upload, R.id.spground, "41-60%");
        type(upload, R.id.etvillage, village);
        type(upload, R.id.etsurveyno, "42/1");
        type(upload, R.id.etarea, "2.5");
        type(upload, R.id.etfoddername, "North plot");
        type(upload, R.id.editText_locality, "Unkal");
        type(upload, R.id.editText_pin, "580031");
        // The padded remark is saved trimmed as "good stand".
        type(upload, R.id.edit_remrk, " good stand ");
        photo(upload, R.id.imageView, Activity.RESULT_OK);
        upload.findViewById(R.id.btsubmit).performClick();
    }

    @Test
    public void aFilledFormSavesOneUnsyncedRecordAndCloses() {
        UploadActivity upload = openForm(true, 12.5, 76.5);
        // With READ_PHONE_STATE granted and a device id set, phone_id holds this id.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("356938035643809");

        Spinner districts = upload.findViewById(R.id.spdist);
        // 31 districts are offered before any choice is made.
        assertEquals(31, districts.getCount());
        choose(upload, R.id.spdist, "Dharwad");
        assertEquals(6, ((Spinner) upload.findViewById(R.id.sptal)).getCount());
        fillAndSubmit(upload, "Unkal");

        assertEquals("Yours values are saved to the local database..", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());
        // Saving also clears the map's markers.
        assertEquals(0, MapsActivity.mGoogleMap.getMarkers().size());
        Cursor row = Device.db().rawQuery("SELECT phone_id,survey_no,district,taluk,village_name,area_in_acres,"
                + "fodder_plot_name,fodder_crop_variety,crop_growth_stage,crop_cover,gps_lat,gps_lon,latitude,"
                + "longitude,date_of_sowing,locality,pincode,remarks,photo2,updatestatus,photo1 FROM AHVS", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // The first 20 columns are compared by value. photo2 holds the string "null" because only
        // imageView got a photo.
        String[] expected = {"356938035643809", "42/1", "Dharwad", "Hubballi", "Unkal", "2.5", "North plot", "Napier",
                "Tillering", "41-60%", "12.97", "77.59", "12.5", "76.5", "14/6/2026", "Unkal", "580031", "good stand",
                "null", "no"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(row.getColumnName(i), expected[i], row.getString(i));
        }
        // photo1 is column 20, beyond the expected array, so it is only checked to be non-empty.
        assertFalse(row.getString(20).isEmpty());
        row.close();
    }

    private static String submit(UploadActivity upload) {
        // The reset makes a null return mean that no toast was shown.
        ShadowToast.reset();
        upload.findViewById(R.id.btsubmit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submitChecksEachChoiceInOrderAndThePickerShowsTheDate() {
        // The checks run in the order district, taluk, crop, date, growth stage, cover and photo,
        // and each missing one blocks the save with its own toast.
        UploadActivity upload = openForm(true, 12.5, 76.5);
        TextView date = upload.findViewById(R.id.tvdate);
        assertEquals("DD/MM/YYYY", date.getText().toString());

        assertEquals("Please select proper District..", submit(upload));
        choose(upload, R.id.spdist, "Dharwad");
        assertEquals("Please select proper Taluk name..", submit(upload));
        choose(upload, R.id.sptal, "Hubballi");
        assertEquals("Please select proper Fodder Crop Variety..", submit(upload));
        choose(upload, R.id.spcrop, "Sorghum");
        assertEquals("Please select proper Date....", submit(upload));

        // The picker opens on today's date.
        upload.findViewById(R.id.tvdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getDatePicker().getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getDatePicker().getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        sowingDate(upload, 2026, 0, 5);
        assertEquals("5/1/2026", date.getText().toString());

        assertEquals("Please select proper  Crop growth stage..", submit(upload));
        choose(upload, R.id.spgrowt, "Sowing");
        assertEquals("Please select proper crop cover on ground..", submit(upload));
        choose(upload, R.id.spground, ">80%");
        // A cancelled camera result leaves the photo missing, so submit refuses and the form stays
        // open.
        photo(upload, R.id.imageView, Activity.RESULT_CANCELED);
        assertEquals("One photo should be compulsorily captured...", submit(upload));
        assertFalse(upload.isFinishing());
    }

    @Test
    public void openedOfflineItNeedsAPointOnceOnlineElseSavesWithoutOneUnderTheWifiAddress() {
        // Opened offline with no picked point. Going online before submit makes the form ask for a
        // point.
        UploadActivity upload = openForm(false, 0, 0);
        Device.online(true);
        fillAndSubmit(upload, "Unkal");
        assertEquals("Please set a location to be captured on Map....", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());

        Device.online(false);
        // The same filled fields are submitted again offline. The row is saved with latitude and
        // longitude 0, and phone_id holds the Wi-Fi MAC address.
        upload.findViewById(R.id.btsubmit).performClick();
        assertTrue(upload.isFinishing());
        Cursor row = Device.db().rawQuery("SELECT phone_id,latitude,longitude,village_name FROM AHVS", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) Device.app()
                .getSystemService(Context.WIFI_SERVICE);
        assertEquals(wifi.getConnectionInfo().getMacAddress(), row.getString(0));
        assertEquals(0.0, row.getDouble(1), 0);
        assertEquals(0.0, row.getDouble(2), 0);
        assertEquals("Unkal", row.getString(3));
        row.close();

        // The form is opened again after a row exists, and AHVSDROPDOWN still holds 177 rows.
        Robolectric.setupActivity(UploadActivity.class);
        assertEquals("the asset is read only into an empty table", 177,
                DatabaseUtils.queryNumEntries(Device.db(), "AHVSDROPDOWN"));
    }

    @Test
    public void aWifiOnlyDeviceOfflineOpensTheMapAndSavesARecord() {
        // A Wi-Fi-only device that is offline still opens the map. Sync toasts, while collect with
        // no tapped point opens the form and saves.
        Device.wifiOnly(false);
        Device.grantLocation();
        MapsActivity maps = MapsActivityTest.openMap();
        Device.fix(12.97, 77.59);
        maps.findViewById(R.id.sync).performClick();
        assertEquals("Please Enable your internet to Synchronize data....", ShadowToast.getTextOfLatestToast());

        maps.findViewById(R.id.collection).performClick();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, Device.next(maps)).setup().get();
        fillAndSubmit(upload, "Unkal");
        assertTrue(upload.isFinishing());
    }
}
